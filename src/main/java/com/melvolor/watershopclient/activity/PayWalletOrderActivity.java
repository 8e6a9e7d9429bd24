/*
 * Shows the amount of a wallet top-up order received from the previous screen and pays it through
 * AliPay. onCreate reads the ChargeDetail extra and formats its amount for display. The pay button
 * builds an OrderQuery marked as a top-up and hands it to AliPay.pay. A returned status opens
 * PayOrderWatchActivity with that status and the same ChargeDetail, while a failure only shows a
 * toast and leaves this screen open for another try.
 */
package com.melvolor.watershopclient.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvolor.watershopclient.R;
import com.melvolor.watershopclient.alipay.AliPay;
import com.melvolor.watershopclient.activity.order.PayOrderWatchActivity;
import com.melvolor.watershopclient.model.ChargeDetail;
import com.melvolor.watershopclient.model.OrderQuery;
import com.melvolor.watershopclient.utils.GsonUtil;
import com.melvolor.watershopclient.utils.ToastUtil;

import java.text.NumberFormat;

/**
 * 钱包充值支付（支付宝）
 */
public class PayWalletOrderActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Sent as the order type so the request names a top-up order; PayOrderFromWacthActivity sends
     * 0 for an ordinary order.
     */
    private static final int ORDER_TYPE_CHARGE = 1;//订单类型：充值

    private LinearLayout llClose;
    private TextView tvPayPrice;
    private Button btnPay;
    private ProgressDialog pd;
    /**
     * Set once in onCreate and read by the pay flow and the result intent, which is why onCreate
     * finishes early when it is missing.
     */
    private ChargeDetail chargeDetail;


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
        // Returning right after finish() keeps the code below from reading the amount of a null
        // ChargeDetail.
        if (chargeDetail == null) {
            ToastUtil.showShort(this, "充值订单有误");
            finish();
            return;
        }
        // Uses the device locale's currency format, capped at two fraction digits.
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
        // The dialog is not cancelable, so it stays up until one of the two listener methods
        // dismisses it.
        initPayDialog();
        OrderQuery orderQuery = new OrderQuery();
        orderQuery.setId(chargeDetail.getId());
        orderQuery.setOrderType(ORDER_TYPE_CHARGE);
        Log.e("111", "PayWalletOrderActivity-----充值支付：" + GsonUtil.toJson(orderQuery));
        // AliPay.pay sets the payment type on this query before posting it, and it delivers
        // onPayResult through a main-thread Handler, so the views can be touched there.
        AliPay.pay(this, orderQuery, new AliPay.OnPayListener() {
            @Override
            public void onPayResult(String resultStatus) {
                dissmisDialog();
                Log.e("111", "PayWalletOrderActivity-----支付宝结果：" + resultStatus);
                // The raw status string is passed on unread; deciding whether the payment
                // succeeded is left to PayOrderWatchActivity.
                Intent intent = new Intent(PayWalletOrderActivity.this, PayOrderWatchActivity.class);
                intent.putExtra("payType", "aliPay");
                intent.putExtra("payResultStatus", resultStatus);
                intent.putExtra("chargeDetail", chargeDetail);
                startActivity(intent);
                // Finishing here means Back from the result page does not return to this pay
                // screen.
                finish();
            }

            @Override
            public void onPayFailed() {
                dissmisDialog();
                ToastUtil.showShort(PayWalletOrderActivity.this, "支付失败，请重试");
            }
        });
    }

    private void initPayDialog() {
        // Each call creates a new dialog, and pd keeps only the latest one.
        pd = new ProgressDialog(this);
        pd.setMessage("正在支付...");
        pd.setCancelable(false);
        pd.show();
    }

    private void dissmisDialog() {
        // The guard allows this to be called even when no dialog was shown or it is already gone.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }
}
