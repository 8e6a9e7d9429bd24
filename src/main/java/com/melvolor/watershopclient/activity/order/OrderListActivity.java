/*
 * Shows the signed-in user's orders in a list and starts the order-level actions that the
 * adapter's rows can trigger. Each onResume posts a one-page query for every order and either
 * fills the RecyclerView or shows the empty-state layout. Tapping a row opens the order detail
 * screen, and an OK result from it closes this screen with OK too. updateOrderInfoStatus posts a
 * new status and then opens the detail screen. setGoodsToShopCartService empties the server cart,
 * adds each item of an order back, and closes with OK once every add has succeeded.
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
import android.widget.RelativeLayout;

import com.melvolor.watershopclient.constant.Constants;
import com.melvolor.watershopclient.R;
import com.melvolor.watershopclient.adapter.OrderListAdapter;
import com.melvolor.watershopclient.model.OrderInfo;
import com.melvolor.watershopclient.model.OrderItem;
import com.melvolor.watershopclient.model.OrderListQuery;
import com.melvolor.watershopclient.model.OrderQuery;
import com.melvolor.watershopclient.response.OrderInfoListReturn;
import com.melvolor.watershopclient.response.OrderInfoReturn;
import com.melvolor.watershopclient.response.Return;
import com.melvolor.watershopclient.utils.GsonUtil;
import com.melvolor.watershopclient.utils.OkHttpClientManager;
import com.melvolor.watershopclient.utils.SharedPreferencesUtil;
import com.melvolor.watershopclient.utils.ToastUtil;
import com.squareup.okhttp.Request;

import java.util.List;

public class OrderListActivity extends AppCompatActivity implements View.OnClickListener {
    private LinearLayout llClose;
    private RecyclerView orderListRecyclerView;
    /**
     * Created on the first non-empty load and then reused, so later loads only swap its data
     * instead of re-binding the RecyclerView.
     */
    private OrderListAdapter adapter;
    private List<OrderInfo> orderInfoList;
    /**
     * Items of the order being copied into the cart. The add callbacks read this field, so a
     * second call to setGoodsToShopCartService replaces the list they count against.
     */
    private List<OrderItem> orderItemInfo;
    /**
     * Number of cart adds that returned code 100. It is reset to 0 before each copy and compared
     * with orderItemInfo.size() to detect the last one.
     */
    private int doNum;
    private ProgressDialog pd;
    private RelativeLayout rlNoOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is used only for the detail screen started from a row tap, so an OK from
        // that screen is passed up and this list closes.
        if (resultCode == RESULT_OK && requestCode == 0) {
            setResult(RESULT_OK);
            finish();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Loading here instead of in onCreate makes the list refetch whenever the user returns,
        // including after leaving the detail screen without a result.
        initData();
    }

    private void initData() {
        initLoadDialog();
        OrderListQuery listQuery = new OrderListQuery();
        listQuery.setOrderStatus(0);
        listQuery.setPageNo(1);
        // Page 1 with a page size of 10000 loads the whole list in one request, so the screen does
        // no paging.
        listQuery.setPageSize(10000);
        Log.e("111", "我的订单body：" + GsonUtil.toJson(listQuery));
        Log.e("111", "我的订单url：" + "http://api.shop.example/Order/Get");
        // The session token from SharedPreferences goes in the query string, and the JSON query
        // goes in the body.
        OkHttpClientManager.postAsyn(Constants.API_GET_All_ORDER + "?token=" + SharedPreferencesUtil.getUserInfoToken(OrderListActivity.this), GsonUtil.toJson(listQuery), new OkHttpClientManager.ResultCallback<OrderInfoListReturn>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.e("111", "订单error:" + e.toString());
                // A network failure shows the same empty-state layout as an empty result, so the
                // user cannot tell the two apart.
                orderListRecyclerView.setVisibility(View.GONE);
                rlNoOrder.setVisibility(View.VISIBLE);
                dissmisDialog();
            }

            @Override
            public void onResponse(final OrderInfoListReturn response) {
                Log.e("111", "订单error:" + response.getCode());
                // Only code 100 counts as success. Any other code falls to the else branch and
                // shows the empty state.
                if (response.getCode() == 100) {
                    orderInfoList = response.getOrderInfo();
                    // A null list is handled like an empty one, which keeps the later size check
                    // and the adapter away from null.
                    if (orderInfoList != null && orderInfoList.size() > 0) {
                        orderListRecyclerView.setVisibility(View.VISIBLE);
                        rlNoOrder.setVisibility(View.GONE);
                        if (adapter == null) {
                            adapter = new OrderListAdapter(OrderListActivity.this, orderInfoList);
                            orderListRecyclerView.setLayoutManager(new LinearLayoutManager(OrderListActivity.this));
                            orderListRecyclerView.setAdapter(adapter);
                            adapter.setOnItemClickListener(new OrderListAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    OrderInfo orderInfo = response.getOrderInfo().get(position);
                                    Intent intent = new Intent(OrderListActivity.this, OrderWatchActivity.class);
                                    intent.putExtra("orderInfoId", orderInfo.getId());
                                    startActivityForResult(intent, 0);
                                }
                            });
                        } else {
                            // On a reload the same adapter is cleared and refilled, so its row
                            // click listener stays attached.
                            adapter.clear();
                            adapter.addData(orderInfoList);
                        }
                        // The dialog is dismissed on every path through this callback, so the
                        // progress dialog never stays up after a response or error.
                        dissmisDialog();
                    } else {
                        dissmisDialog();
                        orderListRecyclerView.setVisibility(View.GONE);
                        rlNoOrder.setVisibility(View.VISIBLE);
                    }
                } else {
                    orderListRecyclerView.setVisibility(View.GONE);
                    rlNoOrder.setVisibility(View.VISIBLE);
                    dissmisDialog();
                }
            }
        });
    }

    private void initView() {
        llClose = (LinearLayout) findViewById(R.id.ll_menu_close);
        orderListRecyclerView = (RecyclerView) findViewById(R.id.order_list_recyclerView);
        rlNoOrder = (RelativeLayout) findViewById(R.id.rl_no_order);
        llClose.setOnClickListener(this);
    }

    /**
     * Each call makes and shows a new dialog and replaces pd, so dissmisDialog only closes the
     * most recent one.
     */
    private void initLoadDialog() {
        pd = new ProgressDialog(this);
        pd.setMessage("正在加载中...");
        pd.setCancelable(true);//可以用“返回键”取消
        pd.show();
    }

    private void dissmisDialog() {
        // The guard makes the call harmless when the dialog was already cancelled with the back
        // key or never created.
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
        }
    }

    /**
     * Posts the order's id with the new status. Status 9 and 10 pick different toast texts, and
     * any other status gets no toast on success or on a server rejection.
     */
    public void updateOrderInfoStatus(final OrderInfo orderInfo, final int status) {
        OrderQuery query = new OrderQuery();
        query.setId(orderInfo.getId());
        query.setOrderStatus(status);
        Log.e("111", "OrderList------更新订单状态：" + "http://api.shop.example/Order/State");
        Log.e("111", "OrderList------更新订单状态:" + GsonUtil.toJson(query));
        OkHttpClientManager.postAsyn(Constants.API_UPDATE_ORDERINFO_STATUS + "?token=" + SharedPreferencesUtil.getUserInfoToken(OrderListActivity.this), GsonUtil.toJson(query), new OkHttpClientManager.ResultCallback<OrderInfoReturn>() {
            @Override
            public void onError(Request request, Exception e) {
                // On a network error every status other than 9 gets the second message, so status
                // 10 and unknown values share it.
                ToastUtil.showShort(OrderListActivity.this, status == 9 ? "订单取消失败" : "订单确认失败");
            }

            @Override
            public void onResponse(OrderInfoReturn response) {
                Log.e("111", "OrderList------更新订单状态:" + response.getCode());
                if (response.getCode() == 100) {
                    if (status == 9) {
                        ToastUtil.showShort(OrderListActivity.this, "订单已取消");
                    } else if (status == 10) {
                        ToastUtil.showShort(OrderListActivity.this, "订单已完成");
                    }
                    // After a successful update the detail screen opens without a request code, so
                    // its result does not reach onActivityResult and does not close this list.
                    Intent intent = new Intent(OrderListActivity.this, OrderWatchActivity.class);
                    intent.putExtra("orderInfoId", orderInfo.getId());
                    startActivity(intent);
                } else {
                    if (status == 9) {
                        ToastUtil.showShort(OrderListActivity.this, "订单取消失败");
                    } else if (status == 10) {
                        ToastUtil.showShort(OrderListActivity.this, "订单确认失败");
                    }
                }
            }
        });
    }

    /**
     * The copy runs in two stages: first the server cart is emptied, then one add request is sent
     * per order item from the success callback.
     */
    public void setGoodsToShopCartService(OrderInfo orderInfo) {
        orderItemInfo = orderInfo.getOrderItemInfo();
        doNum = 0;
        // The clear request sends an empty JSON object, because only the token in the query string
        // identifies the cart.
        OkHttpClientManager.postAsyn(Constants.API_CLEAN_SERVER_SHOPPING_CART + "?token=" + SharedPreferencesUtil.getUserInfoToken(OrderListActivity.this), "{}", new OkHttpClientManager.ResultCallback<Return>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showShort(OrderListActivity.this, Constants.NETWORK_ERROR_MSG);
            }

            @Override
            public void onResponse(Return response) {
                if (response.getCode() == 100) {
                    // A null or empty item list stops after the clear, so the screen neither
                    // finishes nor shows a message.
                    if (orderItemInfo != null && orderItemInfo.size() > 0) {
                        for (OrderItem orderItem : orderItemInfo) {
                            // The adds run asynchronously and at the same time, so their
                            // completion order is not fixed. Only the count in doNum tells when
                            // all have returned.
                            setOrderItemToShopCart(orderItem);
                        }
                    }
                }
            }
        });
    }

    private void setOrderItemToShopCart(OrderItem orderItem) {
        // The SKU, SKU code and quantity go in the query string, and the body is an empty JSON
        // object.
        OkHttpClientManager.postAsyn(Constants.API_SET_GOODS_TO_SHOPPING_CART
                + String.format("?token=%s&skuId=%s&skuCode=%s&count=%s", SharedPreferencesUtil.getUserInfoToken(OrderListActivity.this), orderItem.getSKU(), orderItem.getSkuCode(), orderItem.getQuantity()), "{}", new OkHttpClientManager.ResultCallback<Return>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.e("111", "OrderListActivity-----添加产品至购物车失败：" + e.toString());
                ToastUtil.showShort(OrderListActivity.this, Constants.NETWORK_ERROR_MSG);
            }

            @Override
            public void onResponse(Return response) {
                if (response.getCode() == 100) {
                    doNum++;
                    // For example, with three items the third successful callback brings doNum to
                    // 3, which matches size() and finishes with OK. One failed add leaves doNum
                    // short, so the screen stays open.
                    if (doNum == orderItemInfo.size()) {
                        setResult(RESULT_OK);
                        finish();
                    }
                } else {
                    // The server's message is shown when present, and the generic network text is
                    // used when it is empty or null.
                    ToastUtil.showShort(OrderListActivity.this, TextUtils.isEmpty(response.getMessage()) ? Constants.NETWORK_ERROR_MSG : response.getMessage());
                }
            }
        });
    }
}
