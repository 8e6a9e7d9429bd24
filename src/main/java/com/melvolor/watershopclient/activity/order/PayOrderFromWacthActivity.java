/*
 * Pays an unpaid order passed in as the "orderInfo" extra, either from the account balance or
 * through AliPay, with an optional bonus deducted. onCreate shows the order's items and total. The
 * bonus row, shown only when a stored flag allows it, opens BonusUseActivity for a result, and
 * each result updates selectBonus and the displayed amounts. Both pay paths build an OrderQuery
 * from the order id and the chosen bonus. A response from either path goes to openPayResult, which
 * passes the status to PayOrderWatchActivity and closes this screen, while a failed request only
 * shows a toast.
 */
package com.melvolor.watershopclient.activity.order;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvolor.watershopclient.R;
import com.melvolor.watershopclient.alipay.AliPay;
import com.melvolor.watershopclient.activity.bonus.BonusUseActivity;
import com.melvolor.watershopclient.adapter.OrderReturnAdapter;
import com.melvolor.watershopclient.constant.Constants;
import com.melvolor.watershopclient.model.OrderInfo;
import com.melvolor.watershopclient.model.OrderQuery;
import com.melvolor.watershopclient.response.Bonus;
import com.melvolor.watershopclient.response.Return;
import com.melvolor.watershopclient.utils.GsonUtil;
import com.melvolor.watershopclient.utils.OkHttpClientManager;
import com.melvolor.watershopclient.utils.SharedPreferencesUtil;
import com.melvolor.watershopclient.utils.ToastUtil;
import com.squareup.okhttp.Request;

import java.math.BigDecimal;
import java.text.NumberFormat;

/**
 * 支付未付款的订单：余额支付或支付宝支付，可选红包抵扣
 */
public class PayOrderFromWacthActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request code for BonusUseActivity; onActivityResult reacts only to this code.
     */
    private static final int REQUEST_BONUS = 0;

    private LinearLayout llClose;
    private RecyclerView orderRecyclerView;
    private TextView tvOrderPrice;
    private RelativeLayout rlBonus;
    private TextView tvBonus;
    private TextView tvPayPrice;
    private RadioButton rbAccountPay;
    private RadioButton rbAliPay;
    private Button btnPay;
    private ProgressDialog pd;
    /**
     * One shared currency format, capped at two fraction digits, created before any amount is
     * shown.
     */
    private NumberFormat nf;

    private OrderInfo orderInfo;
    private Bonus selectBonus;//选中的红包，null为不使用


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_order_from_watch);
        nf = NumberFormat.getCurrencyInstance();
        nf.setMaximumFractionDigits(2);
        // initView runs before the null check, so the views exist even when the activity then
        // finishes; initData, which reads the order, is skipped in that case.
        orderInfo = (OrderInfo) getIntent().getSerializableExtra("orderInfo");
        initView();
        if (orderInfo == null) {
            ToastUtil.showShort(this, "订单信息有误");
            finish();
            return;
        }
        initData();
    }

    private void initView() {
        llClose = (LinearLayout) findViewById(R.id.ll_menu_close);
        orderRecyclerView = (RecyclerView) findViewById(R.id.order_recyclerView);
        tvOrderPrice = (TextView) findViewById(R.id.tv_order_price);
        rlBonus = (RelativeLayout) findViewById(R.id.rl_bonus);
        tvBonus = (TextView) findViewById(R.id.tv_bonus);
        tvPayPrice = (TextView) findViewById(R.id.tv_pay_price);
        rbAccountPay = (RadioButton) findViewById(R.id.rb_account_pay);
        rbAliPay = (RadioButton) findViewById(R.id.rb_ali_pay);
        btnPay = (Button) findViewById(R.id.btn_pay);
        llClose.setOnClickListener(this);
        rlBonus.setOnClickListener(this);
        btnPay.setOnClickListener(this);
    }

    private void initData() {
        //订单商品
        orderRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // OrderReturnAdapter keys items by list index, so the rows keep the order of
        // getOrderItemInfo().
        orderRecyclerView.setAdapter(new OrderReturnAdapter(this, orderInfo.getOrderItemInfo()));

        tvOrderPrice.setText(nf.format(orderInfo.getProductTotalAmount()));
        //网站设置允许红包支付时才显示红包
        if (SharedPreferencesUtil.getBoolean(this, "orderBonusPay")) {
            rlBonus.setVisibility(View.VISIBLE);
        } else {
            rlBonus.setVisibility(View.GONE);
        }
        // The first call runs with no bonus selected, so it shows the no-bonus text and the full
        // total.
        updatePrice();
    }

    /**
     * 应付金额 = 订单金额 - 红包金额（不小于0）
     */
    private double getPayAmount() {
        // BigDecimal.valueOf uses the double's decimal string, so the subtraction avoids binary
        // rounding: 10.1 minus 3.2 gives 6.9 here, where plain doubles give 6.8999999999999995.
        BigDecimal amount = BigDecimal.valueOf(orderInfo.getProductTotalAmount());
        if (selectBonus != null) {
            amount = amount.subtract(BigDecimal.valueOf(selectBonus.getPrice()));
        }
        // Clamps to zero when the bonus exceeds the total: a total of 5.00 with an 8.00 bonus
        // gives -3.00, which is shown as 0. This amount is for display only; the server receives
        // the bonus id, not this figure.
        if (amount.signum() < 0) {
            amount = BigDecimal.ZERO;
        }
        return amount.doubleValue();
    }

    private void updatePrice() {
        if (selectBonus != null) {
            // The bonus is shown as a negative amount by prefixing "-" to the formatted price.
            tvBonus.setText("-" + nf.format(selectBonus.getPrice()));
        } else {
            tvBonus.setText("不使用红包");
        }
        tvPayPrice.setText(nf.format(getPayAmount()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or any other request code leaves the current bonus and prices
        // unchanged.
        if (resultCode == RESULT_OK && requestCode == REQUEST_BONUS) {
            //没有返回红包即不使用红包
            if (data != null) {
                // getSerializableExtra returns null when the extra is absent, so a result without
                // a bonus also clears the selection.
                selectBonus = (Bonus) data.getSerializableExtra(BonusUseActivity.INTENT_BONUS);
            } else {
                selectBonus = null;
            }
            updatePrice();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_menu_close:
                finish();
                break;
            case R.id.rl_bonus:
                Intent intent = new Intent(this, BonusUseActivity.class);
                // The bonus picker gets the undiscounted order total together with the current
                // selection.
                intent.putExtra(BonusUseActivity.INTENT_MONEY, orderInfo.getProductTotalAmount());
                intent.putExtra(BonusUseActivity.INTENT_BONUS, selectBonus);
                startActivityForResult(intent, REQUEST_BONUS);
                break;
            case R.id.btn_pay:
                // AliPay is checked first; if neither radio button is checked, only a toast is
                // shown.
                if (rbAliPay.isChecked()) {
                    payByAli();
                } else if (rbAccountPay.isChecked()) {
                    payByAccount();
                } else {
                    ToastUtil.showShort(this, "请选择支付方式");
                }
                break;
        }
    }

    private OrderQuery createOrderQuery() {
        OrderQuery orderQuery = new OrderQuery();
        orderQuery.setId(orderInfo.getId());
        // The bonus id is set only when a bonus is chosen; otherwise the query carries the order
        // id alone.
        if (selectBonus != null) {
            orderQuery.setBonusId(selectBonus.getId());
        }
        return orderQuery;
    }

    /**
     * 余额支付
     */
    private void payByAccount() {
        initPayDialog();
        OrderQuery orderQuery = createOrderQuery();
        Log.e("111", "PayOrderFromWacthActivity-----余额支付：" + GsonUtil.toJson(orderQuery));
        // The query is sent as a JSON body, and the token goes in the URL.
        OkHttpClientManager.postAsyn(Constants.API_PAY_ORDERINFO_USE_CAPITAL + "?token=" + SharedPreferencesUtil.getUserInfoToken(this), GsonUtil.toJson(orderQuery), new OkHttpClientManager.ResultCallback<Return>() {
            @Override
            public void onError(Request request, Exception e) {
                dissmisDialog();
                ToastUtil.showShort(PayOrderFromWacthActivity.this, "支付失败，请重试");
            }

            @Override
            public void onResponse(Return response) {
                dissmisDialog();
                // Every server response goes to the result page, success or not, with the numeric
                // code turned into a string; code 100 becomes "100".
                openPayResult("accountPay", String.valueOf(response.getCode()));
            }
        });
    }

    /**
     * 支付宝支付：先向服务端取得支付参数，再调起支付宝
     */
    private void payByAli() {
        initPayDialog();
        OrderQuery orderQuery = createOrderQuery();
        // Order type 0 here, against 1 for a wallet top-up; AliPay.pay then adds the payment type.
        orderQuery.setOrderType(0);
        Log.e("111", "PayOrderFromWacthActivity-----支付宝支付：" + GsonUtil.toJson(orderQuery));
        AliPay.pay(this, orderQuery, new AliPay.OnPayListener() {
            @Override
            public void onPayResult(String resultStatus) {
                dissmisDialog();
                Log.e("111", "PayOrderFromWacthActivity-----支付宝结果：" + resultStatus);
                openPayResult("aliPay", resultStatus);
            }

            @Override
            public void onPayFailed() {
                dissmisDialog();
                ToastUtil.showShort(PayOrderFromWacthActivity.this, "支付失败，请重试");
            }
        });
    }

    /**
     * 打开支付结果页面
     */
    private void openPayResult(String payType, String payResultStatus) {
        Intent intent = new Intent(this, PayOrderWatchActivity.class);
        // The order is identified by its id here, whereas the top-up flow passes the whole
        // ChargeDetail.
        intent.putExtra("orderInfoId", orderInfo.getId());
        intent.putExtra("payType", payType);
        intent.putExtra("payResultStatus", payResultStatus);
        startActivity(intent);
        // Finishing here means Back from the result page skips this pay screen.
        finish();
    }

    private void initPayDialog() {
        pd = new ProgressDialog(this);
        pd.setMessage("正在支付...");
        // Not cancelable, so the user cannot leave the dialog while a payment is under way.
        pd.setCancelable(false);
        pd.show();
    }

    private void dissmisDialog() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }
}
