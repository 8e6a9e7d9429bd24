/*
 * Shows the outcome of a payment together with the details of the order it paid for. onCreate
 * binds the views, then initData reads the order id, payment result code and payment type from the
 * launching Intent. It sets a status text, decides whether the pay-again button shows, and, when
 * an id is present, fires two asynchronous requests: one stores shop detail in shopDetail, the
 * other fills the views with the order detail. A progress dialog opened first is closed on every
 * outcome of the order detail request, or at once when no id was passed. Pay again hands the
 * loaded order, or a recharge detail, to another payment screen and closes this one.
 */
package com.melvolor.watershopclient.activity.order;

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
import android.widget.ScrollView;
import android.widget.TextView;

import com.melvolor.watershopclient.constant.Constants;
import com.melvolor.watershopclient.R;
import com.melvolor.watershopclient.activity.PayWalletOrderActivity;
import com.melvolor.watershopclient.adapter.OrderReturnAdapter;
import com.melvolor.watershopclient.model.OrderInfo;
import com.melvolor.watershopclient.model.OrderItem;
import com.melvolor.watershopclient.model.OrderQuery;
import com.melvolor.watershopclient.model.ShopDetail;
import com.melvolor.watershopclient.response.OrderInfoReturn;
import com.melvolor.watershopclient.response.Return;
import com.melvolor.watershopclient.response.ShopDetailReturn;
import com.melvolor.watershopclient.utils.GsonUtil;
import com.melvolor.watershopclient.utils.OkHttpClientManager;
import com.melvolor.watershopclient.utils.SharedPreferencesUtil;
import com.melvolor.watershopclient.utils.ToastUtil;
import com.squareup.okhttp.Request;

import java.util.List;

public class PayOrderWatchActivity extends AppCompatActivity implements View.OnClickListener {
    private ProgressDialog pd;
    private TextView tvUserName;
    private TextView tvUserMobile;
    private TextView tvUserAddress;
    private TextView tvAppointmentTime;
    private TextView tvPayPrice;
    private TextView tvOrderNumber;
    private TextView tvPayType;
    private TextView tvPayTime;
    private TextView tvPayStatus;
    private TextView tvRed;
    private TextView tvPayAgain;
    private RecyclerView orderRecyclerView;
    private LinearLayout llClose;
    private ShopDetail shopDetail;
    /**
     * Set only by a code 100 order detail reply and null until then; onClick passes whatever it
     * holds at tap time to the repayment screen.
     */
    private OrderInfo orderInfo;
    /**
     * Zero means the Intent carried no orderInfoId extra, and initData then sends no request at
     * all.
     */
    private long orderId;
    private String payStatus;
    private ScrollView scrollView;

    // 再来一单用到的商品信息 ------------------
    private int doNum;//记录完成购物车io操作的次数
    /**
     * Its size is the count doNum must reach before the cart callback returns RESULT_OK, so it has
     * to be set before any item is sent to the cart.
     */
    private List<OrderItem> orderItemInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_order_watch);
        // initView must run before initData, because initData writes to tvPayStatus and tvPayAgain
        // straight away.
        initView();
        initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 请求码为1且结果成功时关闭
        if (resultCode == RESULT_OK && requestCode == 1) {
            finish();
        }
    }

    private void initView() {
        tvUserName = (TextView) findViewById(R.id.tv_user_name);
        tvUserMobile = (TextView) findViewById(R.id.tv_user_mobile);
        tvUserAddress = (TextView) findViewById(R.id.tv_user_address);
        tvAppointmentTime = (TextView) findViewById(R.id.tv_appointment_time);
        tvPayPrice = (TextView) findViewById(R.id.tv_pay_price);
        tvOrderNumber = (TextView) findViewById(R.id.tv_order_number);
        tvPayType = (TextView) findViewById(R.id.tv_order_pay_type);
        tvPayTime = (TextView) findViewById(R.id.tv_order_pay_time);
        tvPayStatus = (TextView) findViewById(R.id.tv_pay_status);
        tvPayAgain = (TextView) findViewById(R.id.tv_order_pay_again);
        tvRed = (TextView) findViewById(R.id.tv_red);

        orderRecyclerView = (RecyclerView) findViewById(R.id.order_recyclerView);

        llClose = (LinearLayout) findViewById(R.id.ll_menu_close);
        scrollView = (ScrollView) findViewById(R.id.sv_order);
        // Both clickable views share this activity as listener; onClick tells them apart by view
        // id.
        llClose.setOnClickListener(this);
        tvPayAgain.setOnClickListener(this);
    }

    private void initData() {
        // The dialog is shown before the extras are read so that it is already up when the
        // requests start; every exit path below closes it.
        initLoadDialog();
        // Defaults to 0L when the extra is missing, which the check after the switch treats as no
        // order.
        orderId = getIntent().getLongExtra("orderInfoId", 0L);
        payStatus = getIntent().getStringExtra("payResultStatus");
        String payType = getIntent().getStringExtra("payType");
        // A null or empty payType, or a value matching none of the cases, leaves the status text
        // and pay-again button as the layout defines them.
        if (!TextUtils.isEmpty(payType)) {
            switch (payType) {
                case "aliPay":
                    // For aliPay, "9000" shows success and "8000" shows confirming, both hiding
                    // pay again; "6001" and every other value show failure with pay again visible.
                    if (TextUtils.equals(payStatus, "9000")) {
                        tvPayStatus.setText("支付成功");
                        tvPayAgain.setVisibility(View.GONE);
                    } else {
                        if (TextUtils.equals(payStatus, "8000")) {
                            tvPayStatus.setText("支付确认中");
                            tvPayAgain.setVisibility(View.GONE);
                        } else {
                            if (TextUtils.equals(payStatus, "6001")) {
                                tvPayStatus.setText("支付失败");
                                tvPayAgain.setVisibility(View.VISIBLE);
                            } else {
                                tvPayStatus.setText("支付失败");
                                tvPayAgain.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    break;
                case "WeiXin":
                    // For WeiXin, "0" shows success, while "-1" and "-2" show failure with pay
                    // again; any other value, including null, changes nothing.
                    if (TextUtils.equals(payStatus, "0")) {
                        tvPayStatus.setText("支付成功");
                        tvPayAgain.setVisibility(View.GONE);
                    } else {
                        if (TextUtils.equals(payStatus, "-1")) {
                            tvPayStatus.setText("支付失败");
                            tvPayAgain.setVisibility(View.VISIBLE);
                        } else {
                            if (TextUtils.equals(payStatus, "-2")) {
                                tvPayStatus.setText("支付失败");
                                tvPayAgain.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    break;
                case "accountPay":
                    // For accountPay, "100" shows success and "1" shows failure with pay again;
                    // other values leave the views untouched.
                    if (TextUtils.equals(payStatus, "100")) {
                        tvPayStatus.setText("支付成功");
                        tvPayAgain.setVisibility(View.GONE);
                    } else {
                        if (TextUtils.equals(payStatus, "1")) {
                            tvPayStatus.setText("支付失败");
                            tvPayAgain.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
            }
        }
        if (orderId == 0L) {
            dissmisDialog();
        } else {
            // Both calls return at once and their replies may arrive in either order; filling the
            // views does not depend on shopDetail.
            initShopInfo(orderId);
            getOrderDetailfromServer(orderId);
        }
    }

    private void initShopInfo(long orderId) {
        Log.e("111", "OrderWatchActivity-------商家信息" + "http://api.shop.example/Order/Shop" + "?orderId=" + orderId);
        OkHttpClientManager.postAsyn(Constants.API_GET_SHOP_DETAIL + "?orderId=" + orderId, "{}", new OkHttpClientManager.ResultCallback<ShopDetailReturn>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.e("111", "OrderWatchActivity-------" + e.toString());
            }

            @Override
            public void onResponse(ShopDetailReturn response) {
                // A code other than 100 leaves shopDetail unchanged, and a network error is only
                // logged.
                if (response.getCode() == 100) shopDetail = response.getShopInfo();
            }
        });
    }

    private void getOrderDetailfromServer(long orderId) {
        OrderQuery orderQuery = new OrderQuery();
        orderQuery.setId(orderId);
        Log.e("111", "OrderWatchActivity-------订单详情" + "http://api.shop.example/Order/Detail");
        Log.e("111", "OrderWatchActivity-------订单body" + GsonUtil.toJson(orderQuery));
        // The user token goes in the query string, while the JSON body is an OrderQuery with only
        // its id set.
        OkHttpClientManager.postAsyn(Constants.API_GET_ORDER_DETAIL + "?token=" + SharedPreferencesUtil.getUserInfoToken(this), GsonUtil.toJson(orderQuery), new OkHttpClientManager.ResultCallback<OrderInfoReturn>() {
            @Override
            public void onError(Request request, Exception e) {
                dissmisDialog();
            }

            @Override
            public void onResponse(OrderInfoReturn response) {
                if (response.getCode() == 100) {
                    // The order section is made visible only on a code 100 reply; failures dismiss
                    // the dialog without showing it.
                    scrollView.setVisibility(View.VISIBLE);
                    orderInfo = response.getOrderInfo();
                    if (orderInfo != null) {
                        tvRed.setText("￥"+orderInfo.getDiscountAmount());
                        final List<OrderItem> items = orderInfo.getOrderItemInfo();
                        // With a null or empty item list the RecyclerView gets no layout manager
                        // or adapter and shows nothing.
                        if (items != null && items.size() > 0) {
                            final OrderReturnAdapter adapter = new OrderReturnAdapter(PayOrderWatchActivity.this, items);
                            orderRecyclerView.setLayoutManager(new LinearLayoutManager(PayOrderWatchActivity.this));
                            orderRecyclerView.setAdapter(adapter);
                        }
                        tvUserName.setText(orderInfo.getShipTo());
                        tvUserMobile.setText(orderInfo.getCellPhone());
                        tvUserAddress.setText(orderInfo.getAddress());
                        if (orderInfo.getAppointmentTime() != null) {
                            // String.replace swaps every "T" in the value, so a date-time joined
                            // by T is shown with a space between date and time.
                            tvAppointmentTime.setText("预约送达时间：" + orderInfo.getAppointmentTime().replace("T", " "));
                        }
                        tvPayPrice.setText("实付    ￥" + orderInfo.getProductTotalAmount());
                        tvOrderNumber.setText("订单号：" + orderInfo.getId());
                        if (!TextUtils.isEmpty(orderInfo.getPaymentTypeName())) {
                            tvPayType.setText("支付方式：" + orderInfo.getPaymentTypeName());
                        } else {
                            tvPayType.setText("支付方式：暂无");
                        }
                        if (orderInfo.getOrderDate() != null) {
                            tvPayTime.setText("下单时间：" + orderInfo.getOrderDate().replace("T", " "));
                        }
                        // Each branch of this callback closes the dialog, so the spinner never
                        // stays up after a reply or an error.
                        dissmisDialog();
                    } else {
                        dissmisDialog();
                    }
                } else {
                    dissmisDialog();
                    // Falls back to the shared network error text when the server sends an empty
                    // message.
                    ToastUtil.showShort(PayOrderWatchActivity.this, TextUtils.isEmpty(response.getMessage()) ? Constants.NETWORK_ERROR_MSG : response.getMessage());
                }
            }
        });
    }

    private void initLoadDialog() {
        pd = new ProgressDialog(this);
        pd.setMessage("正在加载中...");
        // Being cancelable, back dismisses the dialog, but the requests keep running and still
        // update the views.
        pd.setCancelable(true);
        pd.show();
    }

    private void dissmisDialog() {
        // The guard makes repeated calls do nothing, which matters because the zero-id path and
        // several callbacks all call this.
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
            case R.id.tv_order_pay_again:
                // The default target is the order repayment screen, carrying the loaded orderInfo.
                Intent intent = new Intent(PayOrderWatchActivity.this, PayOrderFromWacthActivity.class);
                intent.putExtra("orderInfo", orderInfo);
                if (getIntent().hasExtra("chargeDetail")) {//充值订单重新支付
                    // For a recharge order the intent is replaced entirely, so only chargeDetail
                    // reaches the wallet payment screen and orderInfo is dropped.
                    intent = new Intent(PayOrderWatchActivity.this, PayWalletOrderActivity.class);
                    intent.putExtra("chargeDetail", getIntent().getSerializableExtra("chargeDetail"));
                }
                startActivity(intent);
                // This screen closes right after the launch, so back from the payment screen does
                // not return here.
                finish();
                break;
        }
    }

    /**
     * Posts a new status for the order and reports the result with a toast: 9 is shown as cancel
     * and 10 as completion. Any code 100 reply closes the screen, even for other statuses, which
     * get no toast; a failure with another status is silent, and network errors are ignored.
     */
    public void updateOrderInfoStatus(OrderInfo orderInfo, int status) {
        OrderQuery orderQuery = new OrderQuery();
        orderQuery.setId(orderInfo.getId());
        orderQuery.setOrderStatus(status);
        Log.e("111", "OrderList------更新订单状态：" + "http://api.shop.example/Order/State");
        Log.e("111", "OrderList------更新订单状态:" + GsonUtil.toJson(orderQuery));
        OkHttpClientManager.postAsyn(Constants.API_UPDATE_ORDERINFO_STATUS + "?token=" + SharedPreferencesUtil.getUserInfoToken(this), GsonUtil.toJson(orderQuery), new OkHttpClientManager.ResultCallback<OrderInfoReturn>() {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(OrderInfoReturn response) {
                Log.e("111", "OrderList------更新订单状态:" + (response.getCode()));
                if (response.getCode() == 100) {
                    if (status == 9) {
                        ToastUtil.showShort(PayOrderWatchActivity.this, "订单已取消");
                    } else if (status == 10) {
                        ToastUtil.showShort(PayOrderWatchActivity.this, "订单已完成");
                    }
                    finish();
                } else {
                    if (status == 9) {
                        ToastUtil.showShort(PayOrderWatchActivity.this, "订单取消失败");
                    } else if (status == 10) {
                        ToastUtil.showShort(PayOrderWatchActivity.this, "订单确认失败");
                    }
                }
            }
        });
    }

    // 调用购物车接口把商品加入购物车
    private void setOrderItemToShopCart(OrderItem orderItem) {
        Log.e("111", "再来一单：" + "http://api.shop.example/ShopPingCart/EditShoppingCarts" + String.format("?skuId=%s&skuCode=%s&count=%s",
                orderItem.getSKU(),orderItem.getSkuCode(), orderItem.getQuantity()));
        // String.format fills each %s with the string form of its argument, e.g. a quantity of 2
        // becomes count=2, and the body sent is an empty JSON object.
        OkHttpClientManager.postAsyn(Constants.API_SET_GOODS_TO_SHOPPING_CART + String.format("?token=%s&skuId=%s&skuCode=%s&count=%s", SharedPreferencesUtil.getUserInfoToken(this),
                orderItem.getSKU(),orderItem.getSkuCode(), orderItem.getQuantity()), "{}", new OkHttpClientManager
                .ResultCallback<Return>() {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(Return response) {
                // Error replies and network failures do not increment doNum, so if any item fails
                // the count never reaches the list size and the screen stays open.
                if (response.getCode() == 100) {
                    doNum++;
                    // 所有商品都加入购物车后才返回
                    if (doNum == orderItemInfo.size()) {
                        // With three items, the third successful reply makes doNum 3, equal to the
                        // size, and only then does the screen return RESULT_OK and close.
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            }

        });
    }
}
