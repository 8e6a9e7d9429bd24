/*
 * Lists orders in a RecyclerView and maps each order's status code to a label, button text and set
 * of action panels. onBindViewHolder fills the row and then stores the order in its
 * OrderViewHolder through bindData. The holder's single onClick handles every action button based
 * on that stored order's status. Status changes, reordering and comment screens are handed to the
 * hosting OrderListActivity, which is why the constructor needs that exact activity. clear and
 * addData edit the backing list in place and send one notification per item, and taps on a row's
 * detail area go to an optional OnItemClickListener.
 */
package com.melvolor.watershopclient.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvolor.watershopclient.R;
import com.melvolor.watershopclient.activity.order.OrderCommentActivity;
import com.melvolor.watershopclient.activity.order.OrderListActivity;
import com.melvolor.watershopclient.activity.order.PayOrderFromWacthActivity;
import com.melvolor.watershopclient.activity.order.WacthOrderCommentActivity;
import com.melvolor.watershopclient.model.OrderInfo;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class OrderListAdapter extends RecyclerView.Adapter<OrderListAdapter.OrderViewHolder> {
    /**
     * Typed as OrderListActivity rather than Context because the click handlers call
     * updateOrderInfoStatus and setGoodsToShopCartService on it.
     */
    private OrderListActivity mContext;
    /**
     * This is the caller's own list; clear and addData mutate it, so the caller sees the same
     * changes.
     */
    private List<OrderInfo> dataList;
    private LayoutInflater mInflater;
    private OnItemClickListener mOnItemClickListener;

    public OrderListAdapter(Context mContext, List<OrderInfo> infoList){
        // With this cast, any Context other than an OrderListActivity fails here with
        // ClassCastException instead of later on a click.
        this.mContext = (OrderListActivity)mContext;
        this.dataList = infoList;
        mInflater = LayoutInflater.from(mContext);
    }

    public void clear() {
        if (dataList != null && dataList.size() > 0) {
            // Removes from the front one item at a time; because earlier items are already gone,
            // indexOf finds each item at 0, so every notification is notifyItemRemoved(0). Three
            // orders give three removals at 0 and leave an empty list.
            for (Iterator<OrderInfo> iterator = dataList.iterator(); iterator.hasNext(); ) {
                OrderInfo t = iterator.next();
                int position = dataList.indexOf(t);
                iterator.remove();
                notifyItemRemoved(position);
            }
        }
    }

    public void addData(List<OrderInfo> datas) {
        // Prepends the whole batch above the existing rows, keeping its given order.
        addData(0, datas);
    }

    public void addData(int position, List<OrderInfo> list) {
        if (list != null && list.size() > 0) {
            // Reversing first and then inserting every item at the same index restores the
            // original order: [A,B,C] becomes [C,B,A], and inserting C, B, then A at 0 yields
            // [A,B,C]. The caller's list is left reversed.
            Collections.reverse(list);
            for (OrderInfo t : list) {
                // Each insert gets its own notifyItemInserted at the same index, so the adapter's
                // count matches the list after every step.
                dataList.add(position, t);
                notifyItemInserted(position);
            }
        }
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view =  mInflater.inflate(R.layout.item_order_list,parent,false);
        return new OrderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final OrderListAdapter.OrderViewHolder holder, final int position) {
        OrderInfo orderInfo = dataList.get(position);
        holder.tvOrderNum.setText("订单号："+orderInfo.getId());
        holder.tvOrderUserName.setText(orderInfo.getShipTo());
        holder.tvOrderUserMobile.setText(orderInfo.getCellPhone());
        holder.tvOrderAddress.setText(orderInfo.getAddress());
        //商品名称
        if(orderInfo.getOrderItemInfo() != null && orderInfo.getOrderItemInfo().size() > 0){
            // Sums up the order by its first product name, cut to at most six characters, plus the
            // number of items in the list; an eight-character name with three items shows the
            // first six characters followed by the count 3.
            String productName = orderInfo.getOrderItemInfo().get(0).getProductName();
            if(productName.length() > 6)
                productName = productName.substring(0,6);
            holder.tvOrderGoods.setText(productName+"等共"+orderInfo.getOrderItemInfo().size()+"种商品");
        }else{
            holder.tvOrderGoods.setText("没有相关产品");
        }

        //商品总价格
        holder.tvOrderPrice.setText("共计："+orderInfo.getProductTotalAmount()+"元");

        // The appointment time's T between date and time becomes a space, and a null time shows as
        // an empty string.
        String appointmentTime = orderInfo.getAppointmentTime() == null ? "" : orderInfo.getAppointmentTime().replace("T", " ");
        // A value of at least 19 characters, such as yyyy-MM-dd HH:mm:ss, is cut to its first 16,
        // yyyy-MM-dd HH:mm, which drops the seconds.
        if(appointmentTime.length()>=19){
            appointmentTime = appointmentTime.substring(0,16);
        }
        // Every listed case sets the status text and the visibility of all four action panels,
        // because holders are recycled and would otherwise keep the previous order's layout. A
        // status code not listed here changes no panel.
        switch (orderInfo.getOrderStatus()){
            //待付款
            case 1:
                holder.tvOrderClose.setVisibility(View.VISIBLE);
                holder.tvOrderStatus.setText("待付款");
                // In status 1 the shared tvOrderCancel button becomes the pay button; onClick
                // checks the status again to choose between paying and cancelling.
                holder.tvOrderCancel.setText("去支付");
                holder.tvOrderCancel.setBackgroundResource(R.drawable.btn_order_blue_selector);
                holder.tvOrderCancel.setTextColor(mContext.getResources().getColorStateList(R.color.btn_order_blue_text_selector));
                holder.rlCancel.setVisibility(View.VISIBLE);
                holder.rlWaitDelivery.setVisibility(View.GONE);
                holder.rlDone.setVisibility(View.GONE);
                holder.rlOrderClose.setVisibility(View.GONE);
                // Statuses 1 and 2 write the time to tvOrderAppointTime1 and statuses 3 and 4 to
                // tvOrderAppointTime2; the other statuses don't set either.
                holder.tvOrderAppointTime1.setText("预约送达时间："+appointmentTime);
                break;
            //待抢单
            case 2:
                holder.tvOrderClose.setVisibility(View.GONE);
                holder.tvOrderStatus.setText("待抢单");
                // Status 2 sets its own text colour and background on the same button, replacing
                // what status 1 may have left on a recycled holder.
                holder.tvOrderCancel.setText("取消订单");
                holder.tvOrderCancel.setTextColor(mContext.getResources().getColorStateList(R.color.btn_order_cancel_text_selector));
                holder.tvOrderCancel.setBackgroundResource(R.drawable.btn_order_cancel_selector);
                holder.rlCancel.setVisibility(View.VISIBLE);
                holder.rlWaitDelivery.setVisibility(View.GONE);
                holder.rlDone.setVisibility(View.GONE);
                holder.rlOrderClose.setVisibility(View.GONE);
                holder.tvOrderAppointTime1.setText("预约送达时间："+appointmentTime);
                break;
            //订单配送状态
            case 3:
                holder.tvOrderStatus.setText("待发货");
                holder.rlWaitDelivery.setVisibility(View.VISIBLE);
                // Statuses 3 and 4 share the delivery panel and differ only in the
                // confirm-delivery button: hidden at 3, shown at 4, where tapping it can move the
                // order to status 10.
                holder.tvOrderWaitPay.setVisibility(View.GONE);
                holder.rlCancel.setVisibility(View.GONE);
                holder.rlDone.setVisibility(View.GONE);
                holder.rlOrderClose.setVisibility(View.GONE);
                holder.tvOrderAppointTime2.setText("预约送达时间："+appointmentTime);
                break;
            case 4:
                holder.tvOrderStatus.setText("待收货");
                holder.rlWaitDelivery.setVisibility(View.VISIBLE);
                holder.tvOrderWaitPay.setVisibility(View.VISIBLE);
                holder.rlCancel.setVisibility(View.GONE);
                holder.rlDone.setVisibility(View.GONE);
                holder.rlOrderClose.setVisibility(View.GONE);
                holder.tvOrderAppointTime2.setText("预约送达时间："+appointmentTime);
                break;
            //已完成
            case 10:
                holder.tvOrderStatus.setText("已完成");
                holder.rlWaitDelivery.setVisibility(View.GONE);
                holder.rlCancel.setVisibility(View.GONE);
                holder.rlOrderClose.setVisibility(View.GONE);
                holder.rlDone.setVisibility(View.VISIBLE);
                // isComment 0 means no comment yet; any other value turns the button into a view
                // action, and onClick makes the same check to choose the screen.
                if(orderInfo.getIsComment() == 0){
                    holder.tvOrderComment.setText("去评价");
                }else{
                    holder.tvOrderComment.setText("查看评价");
                }
                break;
            //已取消
            case 8:
                holder.rlWaitDelivery.setVisibility(View.GONE);
                holder.rlCancel.setVisibility(View.GONE);
                holder.rlDone.setVisibility(View.GONE);
                // Statuses 8 and 9 show the same closed panel and differ only in the label.
                holder.rlOrderClose.setVisibility(View.VISIBLE);
                holder.tvOrderStatus.setText("已取消");
                break;
           //已关闭
            case 9:
                holder.rlWaitDelivery.setVisibility(View.GONE);
                holder.rlCancel.setVisibility(View.GONE);
                holder.rlDone.setVisibility(View.GONE);
                holder.rlOrderClose.setVisibility(View.VISIBLE);
                holder.tvOrderStatus.setText("已关闭");
                break;
        }
        // Reports the row's adapter position at the time of the tap, since insertions may have
        // moved the row after it was bound.
        holder.rlOrderDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // If the row was removed and layout is still pending, getAdapterPosition
                    // returns RecyclerView.NO_POSITION, and the listener gets that value
                    // unchanged.
                    mOnItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });

        // Must run on every bind: the holder's onClick reads this stored order, so skipping it
        // would let a recycled row act on the order it showed before.
        holder.bindData(orderInfo);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    /**
     * Gets taps on a row's detail area, along with the row's adapter position at the moment of the
     * tap.
     */
    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    /**
     * One holder per visible row. It is the click listener for its five action buttons, so all
     * their handling sits in one onClick that switches on the view id.
     */
    public class OrderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{


        /**
         * The order last bound to this holder by bindData; every action in onClick works on it.
         */
        private OrderInfo orderInfo;


        private TextView tvOrderNum;
        private TextView tvOrderStatus;
        private TextView tvOrderUserName;
        private TextView tvOrderUserMobile;
        private TextView tvOrderAddress;
        private TextView tvOrderGoods;
        private TextView tvOrderPrice;
        private TextView tvOrderAppointTime1;
        private TextView tvOrderCancel;
        private TextView tvOrderClose;
        private TextView tvOrderAppointTime2;
        private TextView tvOrderWaitPay;
        private TextView tvOrderAgain;
        private TextView tvOrderComment;



        private RelativeLayout rlCancel;
        private RelativeLayout rlWaitDelivery;
        private RelativeLayout rlDone;
        private RelativeLayout rlOrderDetail;
        private RelativeLayout rlOrderClose;


        public OrderViewHolder(View root) {
            super(root);
            tvOrderNum = (TextView) root.findViewById(R.id.tv_order_number);
            tvOrderStatus = (TextView) root.findViewById(R.id.tv_order_status);

            tvOrderUserName = (TextView) root.findViewById(R.id.tv_order_user_name);
            tvOrderUserMobile = (TextView) root.findViewById(R.id.tv_order_user_mobile);
            tvOrderAddress = (TextView) root.findViewById(R.id.tv_order_address);

            tvOrderGoods = (TextView) root.findViewById(R.id.tv_order_goods);
            tvOrderPrice = (TextView) root.findViewById(R.id.tv_order_price);
            tvOrderAppointTime1 = (TextView) root.findViewById(R.id.tv_order_appoint_time);

            tvOrderCancel = (TextView) root.findViewById(R.id.tv_order_cancel);
            // Listeners are set once here rather than on each bind; they survive recycling, and
            // only the stored order changes.
            tvOrderCancel.setOnClickListener(this);
            tvOrderClose = (TextView) root.findViewById(R.id.tv_order_close);
            tvOrderClose.setOnClickListener(this);



            tvOrderAppointTime2 = (TextView) root.findViewById(R.id.tv_order_appoint_time2);

            tvOrderWaitPay = (TextView) root.findViewById(R.id.tv_order_WaitPay);
            tvOrderWaitPay.setOnClickListener(this);

            tvOrderAgain = (TextView) root.findViewById(R.id.tv_order_again);
            tvOrderAgain.setOnClickListener(this);

            tvOrderComment = (TextView) root.findViewById(R.id.tv_order_comment);
            tvOrderComment.setOnClickListener(this);

            rlCancel = (RelativeLayout) root.findViewById(R.id.rl_order_wait_assign);
            rlWaitDelivery = (RelativeLayout) root.findViewById(R.id.rl_order_wait_delivery);
            rlDone = (RelativeLayout) root.findViewById(R.id.rl_order_done);
            rlOrderDetail = (RelativeLayout) root.findViewById(R.id.rl_order_detail);
            rlOrderClose = (RelativeLayout) root.findViewById(R.id.rl_order_close);

        }

        public void bindData(OrderInfo item){
            this.orderInfo = item;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                //待付款此时点击去支付按钮，跳转到支付页面
                case R.id.tv_order_cancel:
                    // Status 1 opens PayOrderFromWacthActivity with the whole order under the
                    // extra "orderInfo", which requires OrderInfo to be Serializable or
                    // Parcelable. Status 2 asks before cancelling, and any other status does
                    // nothing.
                    if(orderInfo.getOrderStatus() == 1){
                        Intent intent = new Intent(mContext, PayOrderFromWacthActivity.class);
                        intent.putExtra("orderInfo", orderInfo);
                        mContext.startActivity(intent);
                    //待抢单时点击取消按钮，弹出对话框，更改订单状态
                    }else if(orderInfo.getOrderStatus() == 2){
                        new AlertDialog.Builder(mContext)
                                .setTitle("提示")
                                .setMessage("确定要取消订单吗？")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Cancelling a waiting order sends status 9 to the
                                        // activity, the same code the close button sends.
                                        mContext.updateOrderInfoStatus(orderInfo,9);
                                    }
                                }).setNegativeButton("取消",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //取消
                                dialog.dismiss();
                            }
                        }).show();
                    }

                    break;
                //点击关闭订单按钮，弹出对话框，关闭该订单
                case R.id.tv_order_close:
                    //弹出对话框，关闭订单
                    new AlertDialog.Builder(mContext)
                            .setTitle("提示")
                            .setMessage("确定要关闭订单吗？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mContext.updateOrderInfoStatus(orderInfo,9);
                                }
                            }).setNegativeButton("取消",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //取消
                            dialog.dismiss();
                        }
                    }).show();

                    break;
                // Confirming delivery sends status 10, the completed state that shows the comment
                // panel on the next bind.
                case R.id.tv_order_WaitPay:
                    //弹出对话框
                    new AlertDialog.Builder(mContext)
                            .setTitle("提示")
                            .setMessage("确定订单是否送达？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mContext.updateOrderInfoStatus(orderInfo,10);
                                }
                            }).setNegativeButton("取消",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //取消
                            dialog.dismiss();
                        }
                    }).show();
                    break;
                case R.id.tv_order_again:
                    // Reordering passes the whole order to the activity, which makes the cart
                    // call; no dialog is shown first.
                    mContext.setGoodsToShopCartService(orderInfo);
                     break;
                case R.id.tv_order_comment:
                    if(orderInfo.getIsComment() == 0){
                        Intent intentToComment = new Intent(mContext, OrderCommentActivity.class);
                        intentToComment.putExtra("orderId", orderInfo.getId());
                        // Both comment screens start with request code 1 and the order id under
                        // "orderId", so OrderListActivity's onActivityResult gets either one under
                        // the same code.
                        mContext.startActivityForResult(intentToComment,1);
                    }else{
                        Intent intentToComment = new Intent(mContext, WacthOrderCommentActivity.class);
                        intentToComment.putExtra("orderId",orderInfo.getId());
                        mContext.startActivityForResult(intentToComment,1);
                    }
                    break;
            }
        }
    }
}
