package com.melvolor.watershopclient.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.melvolor.watershopclient.R;
import com.melvolor.watershopclient.activity.order.PayOrderWatchActivity;
import com.melvolor.watershopclient.constant.Constants;
import com.melvolor.watershopclient.model.ChargeDetail;
import com.melvolor.watershopclient.model.OrderQuery;
import com.melvolor.watershopclient.response.PayReturn;
import com.melvolor.watershopclient.utils.GsonUtil;
import com.melvolor.watershopclient.utils.OkHttpClientManager;
import com.melvolor.watershopclient.utils.SharedPreferencesUtil;
import com.melvolor.watershopclient.utils.ToastUtil;
import com.squareup.okhttp.Request;

import java.text.NumberFormat;
import java.util.Map;

/**
 * 钱包充值支付（支付宝）
 */
public class PayWalletOrderActivity extends AppCompatActivity implements View.OnClickListener {
    private static final int SDK_PAY_FLAG = 1;
    private static final int ORDER_TYPE_CHARGE = 1;//订单类型：充值
    private static final int PAYMENT_TYPE_ALIPAY = 1;//支付方式：支付宝

    private LinearLayout llClose;
    private TextView tvPayPrice;
    private Button btnPay;
    private ProgressDialog pd;
    private ChargeDetail chargeDetail;

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    dissmisDialog();
                    Map<String, String> result = (Map<String, String>) msg.obj;
                    String resultStatus = result.get("resultStatus");
                    Log.e("111", "PayWalletOrderActivity-----支付宝结果：" + resultStatus);
                    Intent intent = new Intent(PayWalletOrderActivity.this, PayOrderWatchActivity.class);
                    intent.putExtra("payType", "aliPay");
                    intent.putExtra("payResultStatus", resultStatus);
                    startActivity(intent);
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_wallet_order);
        llClose = (LinearLayout) findViewById(R.id.ll_menu_close);
        tvPayPrice = (TextView) findViewById(R.id.tv_pay_price);
        btnPay = (Button) findViewById(R.id.btn_pay);
        llClose.setOnClickListener(this);
        btnPay.setOnClickListener(this);

        chargeDetail = (ChargeDetail) getIntent().getSerializableExtra("chargeDetail");
        if (chargeDetail == null) {
            ToastUtil.showShort(this, "充值订单有误");
            finish();
            return;
        }
        NumberFormat nf = NumberFormat.getCurrencyInstance();
        nf.setMaximumFractionDigits(2);
        tvPayPrice.setText(nf.format(chargeDetail.getChargeAmount()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_menu_close:
                finish();
                break;
            case R.id.btn_pay:
                payByAli();
                break;
        }
    }

    /**
     * 支付宝支付：先向服务端取得支付参数，再调起支付宝
     */
    private void payByAli() {
        initPayDialog();
        OrderQuery orderQuery = new OrderQuery();
        orderQuery.setId(chargeDetail.getId());
        orderQuery.setOrderType(ORDER_TYPE_CHARGE);
        orderQuery.setPaymentType(PAYMENT_TYPE_ALIPAY);
        Log.e("111", "PayWalletOrderActivity-----充值支付：" + GsonUtil.toJson(orderQuery));
        OkHttpClientManager.postAsyn(Constants.API_PAY_ORDERINFO + "?token=" + SharedPreferencesUtil.getUserInfoToken(this), GsonUtil.toJson(orderQuery), new OkHttpClientManager.ResultCallback<PayReturn>() {
            @Override
            public void onError(Request request, Exception e) {
                dissmisDialog();
                ToastUtil.showShort(PayWalletOrderActivity.this, "支付失败，请重试");
            }

            @Override
            public void onResponse(PayReturn response) {
                if (response.getCode() == 100 && response.getPayment() != null) {
                    final String payData = response.getPayment().getPayData();
                    //支付宝支付必须在子线程中调用
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(PayWalletOrderActivity.this);
                            Map<String, String> result = alipay.payV2(payData, true);
                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        }
                    }).start();
                } else {
                    dissmisDialog();
                    ToastUtil.showShort(PayWalletOrderActivity.this, "支付失败，请重试");
                }
            }
        });
    }

    private void initPayDialog() {
        pd = new ProgressDialog(this);
        pd.setMessage("正在支付...");
        pd.setCancelable(false);
        pd.show();
    }

    private void dissmisDialog() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }
}
