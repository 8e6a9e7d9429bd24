/*
 * Shows the items of one order as rows in a RecyclerView, reading them from a SparseArray by
 * index. The constructor builds one currency formatter and one inflater, and every row shares
 * them. onBindViewHolder passes the item at each position to ViewHolder.bindData, which fills in
 * the name, line total and count and hides the add and remove icons.
 */
package com.melvolor.watershopclient.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvolor.watershopclient.R;
import com.melvolor.watershopclient.model.OrderItem;

import java.text.NumberFormat;

public class OrderDetailFromWatchAdapter extends RecyclerView.Adapter<OrderDetailFromWatchAdapter.ViewHolder>{
    private Context mContext;
    private SparseArray<OrderItem> dataList;
    private LayoutInflater mInflater;
    private NumberFormat nf;

    /**
     * The SparseArray is kept as given, not copied, so the caller's later changes show only after
     * the adapter is notified.
     */
    public OrderDetailFromWatchAdapter(Context activity, SparseArray<OrderItem> dataList){
        mContext = activity;
        this.dataList = dataList;
        //设置货币格式
        nf = NumberFormat.getCurrencyInstance();
        // Rounds the formatted amount to at most two decimal places; the currency symbol and
        // grouping still follow the default locale.
        nf.setMaximumFractionDigits(2);
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
       View view = mInflater.inflate(R.layout.item_order_detail,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // valueAt walks the SparseArray by index, which follows ascending key order, so rows are
        // sorted by key rather than by insertion.
        OrderItem item = dataList.valueAt(position);
        holder.bindData(item);
    }

    @Override
    public int getItemCount() {

        // A null array gives zero rows, so onBindViewHolder is never reached for it.
        return (dataList == null) ? 0:dataList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        private OrderItem item;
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
        }

        public void bindData(OrderItem item){
            this.item = item;
            tvGoodsName.setText(item.getProductName());
            // Shows the line total, not the unit price: quantity 3 at sale price 2.5 gives 7.5,
            // formatted as a currency amount.
            tvPrice.setText(nf.format(item.getQuantity() * item.getSalePrice()));
            tvCount.setText("X"+String.valueOf(item.getQuantity()));
            // Both quantity icons are set GONE, so they take no space and the row offers no way to
            // change the count.
            ivAdd.setVisibility(View.GONE);
            ivRemove.setVisibility(View.GONE);
        }
    }
}
