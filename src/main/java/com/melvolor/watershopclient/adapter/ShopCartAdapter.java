/*
 * Shows the shopping cart as RecyclerView rows, one per GoodsItem in a SparseArray, each with
 * name, line total and quantity. Rows are bound by index through valueAt, so the display follows
 * the array's key order. The plus and minus icons call MainActivity.add and remove with the bound
 * item. The adapter holds the array by reference and never notifies itself of changes.
 */
package com.melvolor.watershopclient.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvolor.watershopclient.MainActivity;
import com.melvolor.watershopclient.R;
import com.melvolor.watershopclient.model.GoodsItem;

import java.text.NumberFormat;

/**
 * 购物车列表，每行一种商品：名称、小计、数量，加减按钮交给MainActivity处理
 */
public class ShopCartAdapter extends RecyclerView.Adapter<ShopCartAdapter.ViewHolder> {
    private MainActivity mContext;
    /**
     * Held by reference; getItemCount treats null as an empty cart.
     */
    private SparseArray<GoodsItem> dataList;
    private LayoutInflater mInflater;
    private NumberFormat nf;

    public ShopCartAdapter(MainActivity activity, SparseArray<GoodsItem> dataList) {
        mContext = activity;
        this.dataList = dataList;
        //设置货币格式
        nf = NumberFormat.getCurrencyInstance();
        nf.setMaximumFractionDigits(2);
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows reuse the order detail layout, which also holds the plus and minus icons.
        View view = mInflater.inflate(R.layout.item_order_detail, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // SparseArray keeps its keys sorted, so valueAt(0) is the smallest key: with keys 7 and 3,
        // row 0 shows the item under key 3.
        GoodsItem item = dataList.valueAt(position);
        holder.bindData(item);
    }

    @Override
    public int getItemCount() {
        return (dataList == null) ? 0 : dataList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * The bound item is kept so a click acts on the item currently shown after the row is
         * recycled.
         */
        private GoodsItem item;
        private TextView tvGoodsName;
        private TextView tvPrice;
        private TextView tvCount;
        private ImageView ivAdd;
        private ImageView ivRemove;

        public ViewHolder(View itemView) {
            super(itemView);
            tvGoodsName = (TextView) itemView.findViewById(R.id.tv_goods_name);
            tvPrice = (TextView) itemView.findViewById(R.id.tv_price);
            tvCount = (TextView) itemView.findViewById(R.id.tv_acount);
            ivAdd = (ImageView) itemView.findViewById(R.id.iv_add);
            ivRemove = (ImageView) itemView.findViewById(R.id.iv_remove);
            ivAdd.setOnClickListener(this);
            ivRemove.setOnClickListener(this);
        }

        public void bindData(GoodsItem item) {
            this.item = item;
            tvGoodsName.setText(item.getProductName());
            // 小计 = 单价 × 数量
            double price = 0.0d;
            // The unit price is the first SKU's sale price, and it stays 0 when that entry is
            // null.
            if (item.getSKUInfo().get(0) != null) {
                price = item.getSKUInfo().get(0).getSalePrice();
            }
            // Line total is count times unit price: 3 in the cart at 12.5 gives 37.5, formatted
            // with at most two decimals.
            tvPrice.setText(nf.format(item.getProductInCart() * price));
            tvCount.setText("X" + String.valueOf(item.getProductInCart()));
            // Both icons are made visible on every bind, whatever the shared row layout sets.
            ivAdd.setVisibility(View.VISIBLE);
            ivRemove.setVisibility(View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_add:
                    mContext.add(item, true);
                    break;
                case R.id.iv_remove:
                    mContext.remove(item, true);
                    break;
                default:
                    break;
            }
        }
    }
}
