/*
 * Shows one order's details, loaded by the id passed in the launching Intent as "orderInfoId", and
 * offers actions that depend on the order's status. On create it shows a loading dialog and then
 * sends two independent asynchronous posts. One fetches the shop's details into shopDetail for the
 * contact-shop button. The other fetches the order, and its callback fills the views, picks the
 * status panel and closes the dialog. Clicks post status changes, open the payment or comment
 * screens, or reorder by clearing the server cart, re-adding each item and finishing once every
 * add succeeds.
 */
package com.melvolor.watershopclient.activity.order;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melvolor.watershopclient.constant.Constants;
import com.melvolor.watershopclient.R;
import com.melvolor.watershopclient.adapter.OrderReturnAdapter;
import com.melvolor.watershopclient.model.OrderInfo;
import com.melvolor.watershopclient.model.OrderItem;
import com.melvolor.watershopclient.model.OrderQuery;
import com.melvolor.watershopclient.model.ShopDetail;
import com.melvolor.watershopclient.response.OrderInfoReturn;
import com.melvolor.watershopclient.response.Return;
import com.melvolor.watershopclient.response.ShopDetailReturn;
import com.melvolor.watershopclient.utils.Behaviors;
import com.melvolor.watershopclient.utils.GsonUtil;
import com.melvolor.watershopclient.utils.OkHttpClientManager;
import com.melvolor.watershopclient.utils.SharedPreferencesUtil;
import com.melvolor.watershopclient.utils.ToastUtil;
import com.squareup.okhttp.Request;

import java.util.List;

/**
 * Registered as the single click listener for every action view, so onClick dispatches on the view
 * id. Most handlers read orderInfo, which only the order-detail callback assigns.
 */
public class OrderWatchActivity extends AppCompatActivity implements View.OnClickListener {
    private LinearLayout llClose;
    private TextView tvAppointmentTime, tvUserName, tvUserMobile, tvUserAddress,
            tvPayPrice, tvOrderNumber, tvPayType, tvPayTime, tvPayDeliveryText, tvOrderClose,
            tvOrderContactShop, tvUrgeOrder, tvOrderDone, tvOrderPayAgain, tvOrderAgain,
            tvOrderCancel, tvOrderComment, tvContactAfterSales;
    private RecyclerView orderRecyclerView;
    /**
     * The order callback makes at most one of these panels visible per response and never hides
     * any, so any other visibility comes from the layout.
     */
    private RelativeLayout rlWaitPay, rlPaySuccess, rlWaitDelivery, rlGoDelivery, rlDone, rlOrderClose;

    private TextView tvRedMoney, tvTitle;

    private ScrollView scrollView;
    /**
     * Read from the Intent with a default of 0, so a missing extra still sends both requests,
     * using id 0.
     */
    private long orderId;
    private OrderInfo orderInfo;
    private ProgressDialog pd;
    /**
     * Null until the shop request answers with code 100; it stays null after an error or any other
     * code.
     */
    private ShopDetail shopDetail;
    /**
     * Filled from orderInfo when reorder is tapped, and used by the add-to-cart callbacks to know
     * how many adds to expect. The local variable of the same name in the detail callback does not
     * touch this field.
     */
    private List<OrderItem> orderItemInfo;
    /**
     * Counts the successful add-to-cart responses for the current reorder; it is reset to 0 on
     * each tap.
     */
    private int doNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_watch);

        // Views must be bound before initData runs, because the network callbacks write straight
        // into them.
        initView();
        initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both comment screens are started with request code 1, so when either returns RESULT_OK
        // this screen closes instead of refreshing its comment label.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            finish();
        }
    }

    private void initView() {

        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvUserName = (TextView) findViewById(R.id.tv_user_name);
        tvUserMobile = (TextView) findViewById(R.id.tv_user_mobile);
        tvUserAddress = (TextView) findViewById(R.id.tv_user_address);
        tvAppointmentTime = (TextView) findViewById(R.id.tv_appointment_time);
        tvPayPrice = (TextView) findViewById(R.id.tv_pay_price);
        tvOrderNumber = (TextView) findViewById(R.id.tv_order_number);
        tvPayType = (TextView) findViewById(R.id.tv_order_pay_type);
        tvPayTime = (TextView) findViewById(R.id.tv_order_pay_time);
        tvPayDeliveryText = (TextView) findViewById(R.id.tv_pay_go_delivery_text);
        tvRedMoney = (TextView) findViewById(R.id.tv_red);
        tvOrderClose = (TextView) findViewById(R.id.tv_order_close_text);

        orderRecyclerView = (RecyclerView) findViewById(R.id.order_recyclerView);

        llClose = (LinearLayout) findViewById(R.id.ll_menu_close);

        rlWaitPay = (RelativeLayout) findViewById(R.id.rl_order_pay_fail);
        rlPaySuccess = (RelativeLayout) findViewById(R.id.rl_order_pay_success);
        rlWaitDelivery = (RelativeLayout) findViewById(R.id.rl_order_wait_delivery);
        rlGoDelivery = (RelativeLayout) findViewById(R.id.rl_order_go_delivery);
        rlDone = (RelativeLayout) findViewById(R.id.rl_order_done);
        rlOrderClose = (RelativeLayout) findViewById(R.id.rl_order_close);

        scrollView = (ScrollView) findViewById(R.id.sv_order);
        tvOrderContactShop = (TextView) findViewById(R.id.tv_order_contact_shop);
        tvUrgeOrder = (TextView) findViewById(R.id.tv_urge_order);
        tvOrderDone = (TextView) findViewById(R.id.tv_order_done);
        tvOrderPayAgain = (TextView) findViewById(R.id.tv_order_pay_again);
        tvOrderAgain = (TextView) findViewById(R.id.tv_order_again);
        tvOrderCancel = (TextView) findViewById(R.id.tv_order_cancel);
        tvContactAfterSales = (TextView) findViewById(R.id.tv_contact_after_sales);
        tvOrderComment = (TextView) findViewById(R.id.tv_order_comment);

        tvOrderContactShop.setOnClickListener(this);
        tvUrgeOrder.setOnClickListener(this);
        tvOrderDone.setOnClickListener(this);
        tvOrderPayAgain.setOnClickListener(this);
        tvOrderAgain.setOnClickListener(this);
        tvOrderCancel.setOnClickListener(this);
        tvContactAfterSales.setOnClickListener(this);
        tvOrderComment.setOnClickListener(this);
        llClose.setOnClickListener(this);
    }

    private void initData() {
        initLoadDialog();
        orderId = this.getIntent().getLongExtra("orderInfoId", 0);
        // The two requests run concurrently and may finish in either order. Nothing waits for the
        // shop request, so contact-shop can be tapped while shopDetail is still null.
        initShopInfo(orderId);
        getOrderDetailfromServer(orderId);
    }


    private void initShopInfo(long orderId){
        Log.e("111","OrderWatchActivity-------"+"商家信息"+ "http://api.shop-service.example/Order/Shop?orderId="+orderId);
        OkHttpClientManager.postAsyn(Constants.API_GET_SHOP_DETAIL + "?orderId="+orderId, "{}", new OkHttpClientManager.ResultCallback<ShopDetailReturn>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.e("111","OrderWatchActivity-------"+e.toString());
            }

            @Override
            public void onResponse(ShopDetailReturn response) {
                // A code of 100 is the only value any callback in this class treats as success.
                if (response.getCode() == 100) {
                    shopDetail = response.getShopInfo();
                }
            }
        });
    }

    private void getOrderDetailfromServer(long orderId) {
        OrderQuery query = new OrderQuery();
        query.setId(orderId);
        Log.e("111","OrderWatchActivity-------"+"订单详情"+ "http://api.shop-service.example/Order/Detail" + "?token=***");
        Log.e("111","OrderWatchActivity-------"+"订单body"+ GsonUtil.toJson(query));
        // The user token travels in the query string, and the body is the JSON form of an
        // OrderQuery carrying only the id.
        OkHttpClientManager.postAsyn(Constants.API_GET_ORDER_DETAIL + "?token=" + SharedPreferencesUtil.getUserInfoToken(OrderWatchActivity.this), GsonUtil.toJson(query), new OkHttpClientManager.ResultCallback<OrderInfoReturn>() {
            @Override
            public void onError(Request request, Exception e) {
                // On a network failure only the dialog is closed: no message is shown and the
                // content keeps its layout visibility.
                dissmisDialog();
            }

            @Override
            public void onResponse(OrderInfoReturn response) {
                if (response.getCode() == 100) {
                    // The content is revealed as soon as the server answers 100, even if orderInfo
                    // then turns out to be null.
                    scrollView.setVisibility(View.VISIBLE);
                    orderInfo = response.getOrderInfo();
                    if (orderInfo != null) {
                        tvRedMoney.setText("￥" + orderInfo.getDiscountAmount());
                        List<OrderItem> orderItemInfo = orderInfo.getOrderItemInfo();

                        // The adapter is attached only for a non-empty item list, so an order
                        // without items leaves the list with no adapter.
                        if (orderItemInfo != null && orderItemInfo.size() > 0) {
                            OrderReturnAdapter returnAdapter = new OrderReturnAdapter(OrderWatchActivity.this, orderItemInfo);

                            orderRecyclerView.setLayoutManager(new LinearLayoutManager(OrderWatchActivity.this));
                            orderRecyclerView.setAdapter(returnAdapter);
                        }

                        // Each listed status sets the title and reveals one panel. Any other value
                        // matches no case and leaves the title and panels untouched, while the
                        // fields below are still filled in.
                        switch (orderInfo.getOrderStatus()) {
                            case 1:
                                tvTitle.setText("等待支付");
                                rlWaitPay.setVisibility(View.VISIBLE);
                                break;
                            case 2:
                                tvTitle.setText("等待接单");
                                rlPaySuccess.setVisibility(View.VISIBLE);
                                break;
                            case 3:
                                tvTitle.setText("待发货");
                                rlWaitDelivery.setVisibility(View.VISIBLE);
                                break;
                            case 4:
                                tvTitle.setText("待收货");
                                rlGoDelivery.setVisibility(View.VISIBLE);
                                break;
                            // Statuses 8 and 9 share the close panel; only 8 overrides its text,
                            // so 9 keeps whatever text the layout supplies.
                            case 8:
                                tvTitle.setText("订单取消");
                                tvOrderClose.setText("订单已取消，已付金额将原路退回。");
                                rlOrderClose.setVisibility(View.VISIBLE);
                                break;
                            case 9:
                                tvTitle.setText("订单关闭");
                                rlOrderClose.setVisibility(View.VISIBLE);
                                break;
                            case 10:
                                tvTitle.setText("订单完成");
                                rlDone.setVisibility(View.VISIBLE);
                                // The button label follows getIsComment. A value of 0 gets the
                                // label for writing a comment, and any other value gets the label
                                // for viewing one, which matches the branch taken in onClick.
                                if (orderInfo.getIsComment() == 0) {
                                    tvOrderComment.setText("去评价");
                                } else {
                                    tvOrderComment.setText("查看评价");
                                }
                                break;
                        }
                        tvUserName.setText(orderInfo.getShipTo());
                        tvUserMobile.setText(orderInfo.getCellPhone());
                        tvUserAddress.setText(orderInfo.getAddress());
                        // Every "T" in the string is replaced by a space, so a server timestamp
                        // with a T between date and time reads as date, space, time. A null value
                        // leaves the view's layout text.
                        if (orderInfo.getAppointmentTime() != null) {
                            tvAppointmentTime.setText("预约送达时间：" + orderInfo.getAppointmentTime().replace("T", " "));
                        }
                        tvPayPrice.setText("实付      ￥" + orderInfo.getProductTotalAmount());
                        tvOrderNumber.setText("订单号：" + orderInfo.getId());
                        // Both null and empty payment names fall back to the "none yet" text.
                        if (!TextUtils.isEmpty(orderInfo.getPaymentTypeName())) {
                            tvPayType.setText("支付方式：" + orderInfo.getPaymentTypeName());
                        } else {
                            tvPayType.setText("支付方式：暂无");
                        }

                        if (orderInfo.getOrderDate() != null) {
                            tvPayTime.setText("下单时间：" + orderInfo.getOrderDate().replace("T", " "));
                        }
                        // Every branch of this callback closes the dialog, whether the order was
                        // shown, came back null or was rejected.
                        dissmisDialog();
                    } else {
                        dissmisDialog();
                    }
                } else {
                    dissmisDialog();
                    // The server's message is shown when present; otherwise the shared network
                    // error text is used.
                    ToastUtil.showShort(OrderWatchActivity.this, TextUtils.isEmpty(response.getMessage()) ? Constants.NETWORK_ERROR_MSG : response.getMessage());
                }
            }
        });
    }

    private void initLoadDialog() {
        pd = new ProgressDialog(this);
        pd.setMessage("正在加载中...");
        // Cancelable, so the user can dismiss the dialog while loading; the requests still
        // complete and update the views.
        pd.setCancelable(true);
        pd.show();
    }

    private void dissmisDialog() {
        // The check lets every callback call this without knowing whether the user or an earlier
        // callback already closed the dialog.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_menu_close:
                finish();
                break;
            case R.id.tv_order_cancel:
                // Cancel sends status 9 and confirm-received sends status 10. Both read orderInfo,
                // so the detail request must already have succeeded.
                updateOrderInfoStatus(orderInfo, 9);
                break;
            case R.id.tv_order_pay_again:
                // The whole OrderInfo travels as an extra, which requires it to be Parcelable or
                // Serializable. This screen finishes right away, so going back from payment does
                // not return here.
                Intent intent = new Intent(this, PayOrderFromWacthActivity.class);
                intent.putExtra("orderInfo", orderInfo);
                startActivity(intent);
                finish();
                break;
            case R.id.tv_urge_order:
                // Only a local toast is shown; no request is sent.
                ToastUtil.showShort(OrderWatchActivity.this, "催单成功");
                break;
            case R.id.tv_order_contact_shop:
                // A missing shopDetail and an empty mobile number both lead to the same no-phone
                // toast.
                if (shopDetail != null) {
                    if (!TextUtils.isEmpty(shopDetail.getMobile())) {
                        Behaviors.callPhone(OrderWatchActivity.this, shopDetail.getMobile());
                    } else {
                        ToastUtil.showShort(OrderWatchActivity.this, "暂无商家电话");
                    }
                } else {
                    ToastUtil.showShort(OrderWatchActivity.this, "暂无商家电话");
                }
                break;
            case R.id.tv_order_done:
                updateOrderInfoStatus(orderInfo, 10);
                break;
            case R.id.tv_order_again://再来一单
                // orderItemInfo and doNum are set before the clear request, because the add
                // callbacks compare doNum against this list's size.
                orderItemInfo = orderInfo.getOrderItemInfo();
                doNum = 0;
                //先清空购物车！
                OkHttpClientManager.postAsyn(Constants.API_CLEAN_SERVER_SHOPPING_CART + "?token=" + SharedPreferencesUtil.getUserInfoToken(this), "{}", new OkHttpClientManager.ResultCallback<Return>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        ToastUtil.showShort(OrderWatchActivity.this, Constants.NETWORK_ERROR_MSG);
                    }

                    @Override
                    public void onResponse(Return response) {
                        // Items are re-added only after the clear succeeds, and a non-100 clear
                        // response shows nothing. Each item gets its own request, so their
                        // responses can arrive in any order.
                        if (response.getCode() == 100) {
                            if (orderItemInfo != null && orderItemInfo.size() > 0) {
                                for (OrderItem orderItem : orderItemInfo) {
                                    setOrderItemToShopCart(orderItem);
                                }
                            }
                        }
                    }
                });

                break;
            case R.id.tv_contact_after_sales:
                // The after-sales number comes from a string resource, not from the order or shop
                // data.
                Behaviors.callPhone(OrderWatchActivity.this, getResources().getString(R.string.call_phone_num));
                break;
            case R.id.tv_order_comment:
                // Both branches pass the order id and use request code 1, so onActivityResult
                // treats a result from either screen the same way.
                if (orderInfo.getIsComment() == 0) {
                    Intent intentToComment = new Intent(OrderWatchActivity.this, OrderCommentActivity.class);
                    intentToComment.putExtra("orderId", orderInfo.getId());
                    startActivityForResult(intentToComment, 1);
                } else {
                    Intent intentToComment = new Intent(OrderWatchActivity.this, WacthOrderCommentActivity.class);
                    intentToComment.putExtra("orderId", orderInfo.getId());
                    startActivityForResult(intentToComment, 1);
                }
                break;
        }
    }

    /**
     * Posts an OrderQuery with the order id and the new status, then toasts and finishes on
     * success or stays open on failure. Messages are chosen only for 9 and 10. Any other status
     * finishes silently on success, shows nothing on a non-100 response, and is reported as a
     * confirmation failure by onError.
     */
    public void updateOrderInfoStatus(OrderInfo orderInfo, final int status) {
        OrderQuery query = new OrderQuery();
        query.setId(orderInfo.getId());
        query.setOrderStatus(status);
        Log.e("111","OrderList------"+"更新订单状态："+ "http://api.shop-service.example/Order/State" + "?token=***");
        Log.e("111","OrderList------"+"更新订单状态:"+ GsonUtil.toJson(query));
        OkHttpClientManager.postAsyn(Constants.API_UPDATE_ORDERINFO_STATUS + "?token=" + SharedPreferencesUtil.getUserInfoToken(OrderWatchActivity.this), GsonUtil.toJson(query), new OkHttpClientManager.ResultCallback<OrderInfoReturn>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showShort(OrderWatchActivity.this, status == 9 ? "订单取消失败" : "订单确认失败");
            }

            @Override
            public void onResponse(OrderInfoReturn response) {
                Log.e("111","OrderList------"+"更新订单状态:"+ response.getCode());
                if (response.getCode() == 100) {
                    if (status == 9) {
                        ToastUtil.showShort(OrderWatchActivity.this, "订单已取消");
                    } else if (status == 10) {
                        ToastUtil.showShort(OrderWatchActivity.this, "订单已完成");
                    }
                    OrderWatchActivity.this.finish();
                } else {
                    if (status == 9) {
                        ToastUtil.showShort(OrderWatchActivity.this, "订单取消失败");
                    } else if (status == 10) {
                        ToastUtil.showShort(OrderWatchActivity.this, "订单确认失败");
                    }
                }
            }
        });
    }

    /**
     * Adds one order line back to the cart. The token, SKU id, SKU code and quantity go in the
     * query string, and the body is an empty JSON object.
     */
    private void setOrderItemToShopCart(OrderItem orderItem) {
        Log.e("111", "再来一单：" + "http://api.shop-service.example/ShopPingCart/EditShoppingCarts" + String.format("?token=%s&skuId=%s&skuCode=%s&count=%s",
                "***", orderItem.getSKU(), orderItem.getSkuCode(), orderItem.getQuantity()));
        OkHttpClientManager.postAsyn(Constants.API_SET_GOODS_TO_SHOPPING_CART + String.format("?token=%s&skuId=%s&skuCode=%s&count=%s",
                SharedPreferencesUtil.getUserInfoToken(OrderWatchActivity.this), orderItem.getSKU(), orderItem.getSkuCode(), orderItem.getQuantity()),
                "{}", new OkHttpClientManager.ResultCallback<Return>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        ToastUtil.showShort(OrderWatchActivity.this, Constants.NETWORK_ERROR_MSG);
                    }

                    @Override
                    public void onResponse(Return response) {
                        if (response.getCode() == 100) {
                            // For example, with 3 items the third successful response makes doNum
                            // 3, and the screen finishes with RESULT_OK. If any add fails, doNum
                            // never reaches the size, so the screen stays open after the error
                            // toast.
                            doNum++;
                            if (doNum == orderItemInfo.size()) {
                                setResult(Activity.RESULT_OK);
                                finish();
                            }
                        } else {
                            ToastUtil.showShort(OrderWatchActivity.this, TextUtils.isEmpty(response.getMessage()) ? Constants.NETWORK_ERROR_MSG : response.getMessage());
                        }
                    }
                });
    }
}
