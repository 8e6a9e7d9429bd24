package com.melvolor.watershopclient.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvolor.watershopclient.R;
import com.melvolor.watershopclient.model.OrderItem;

import java.text.NumberFormat;
import java.util.List;

/**
 * 订单中的商品明细（只读）：名称、小计、数量
 */
public class OrderReturnAdapter extends RecyclerView.Adapter<OrderReturnAdapter.ViewHolder> {
    private List<OrderItem> dataList;
    private LayoutInflater mInflater;
    private NumberFormat nf;

    public OrderReturnAdapter(Context context, List<OrderItem> dataList) {
        this.dataList = dataList;
        //设置货币格式
        nf = NumberFormat.getCurrencyInstance();
        nf.setMaximumFractionDigits(2);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_order_detail, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bindData(dataList.get(position));
    }

    @Override
    public int getItemCount() {
        return (dataList == null) ? 0 : dataList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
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

        public void bindData(OrderItem item) {
            tvGoodsName.setText(item.getProductName());
            tvPrice.setText(nf.format(item.getQuantity() * item.getSalePrice()));
            tvCount.setText("X" + String.valueOf(item.getQuantity()));
            // 只读，不显示加减按钮
            ivAdd.setVisibility(View.GONE);
            ivRemove.setVisibility(View.GONE);
        }
    }
}
