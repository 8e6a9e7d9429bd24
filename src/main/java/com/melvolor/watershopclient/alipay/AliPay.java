/*
 * Runs an AliPay payment in two steps. pay stamps the query with the AliPay payment type and posts
 * it to the server. On code 100 with a payment object, it calls the SDK's PayTask.payV2 on a new
 * thread and posts the returned resultStatus to the main thread through a Handler. A failed
 * request, any other code or a missing payment object reports onPayFailed instead.
 */
package com.melvolor.watershopclient.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.melvolor.watershopclient.constant.Constants;
import com.melvolor.watershopclient.model.OrderQuery;
import com.melvolor.watershopclient.response.PayReturn;
import com.melvolor.watershopclient.utils.GsonUtil;
import com.melvolor.watershopclient.utils.OkHttpClientManager;
import com.melvolor.watershopclient.utils.SharedPreferencesUtil;
import com.squareup.okhttp.Request;

import java.util.Map;

/**
 * 支付宝支付：先向服务端取得支付参数，再在子线程调起支付宝，结果回到主线程
 */
public class AliPay {
    /**
     * Stored in the query's payment type by pay().
     */
    public static final int PAYMENT_TYPE_ALIPAY = 1;//支付方式：支付宝

    public interface OnPayListener {
        /** 支付宝返回的 resultStatus */
        void onPayResult(String resultStatus);

        /** 未取得支付参数 */
        void onPayFailed();
    }

    public static void pay(final Activity activity, OrderQuery orderQuery, final OnPayListener listener) {
        // This mutates the caller's query object, which the caller has already logged before this
        // call.
        orderQuery.setPaymentType(PAYMENT_TYPE_ALIPAY);
        OkHttpClientManager.postAsyn(Constants.API_PAY_ORDERINFO + "?token=" + SharedPreferencesUtil.getUserInfoToken(activity), GsonUtil.toJson(orderQuery), new OkHttpClientManager.ResultCallback<PayReturn>() {
            @Override
            public void onError(Request request, Exception e) {
                listener.onPayFailed();
            }

            @Override
            public void onResponse(PayReturn response) {
                if (response.getCode() == 100 && response.getPayment() != null) {
                    // The server's pay data string is handed to the SDK unchanged.
                    final String payData = response.getPayment().getPayData();
                    // The Handler is bound to the main looper before the thread starts, so the
                    // result is delivered on the UI thread.
                    final Handler handler = new Handler(Looper.getMainLooper());
                    //支付宝支付必须在子线程中调用
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // payV2 blocks until the user leaves the payment UI, hence the worker
                            // thread; true asks the SDK to show its loading indicator.
                            Map<String, String> result = new PayTask(activity).payV2(payData, true);
                            // If the result map has no "resultStatus" key, null is passed to the
                            // listener.
                            final String resultStatus = result.get("resultStatus");
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onPayResult(resultStatus);
                                }
                            });
                        }
                    }).start();
                } else {
                    listener.onPayFailed();
                }
            }
        });
    }
}
