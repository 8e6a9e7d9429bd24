package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK (not served by the registry): billing can't be had here, so every
 * payment ends unpaid, as when the user leaves the Alipay screen: resultStatus "6001" with memo
 * "用户中途取消" and an empty result. It never answers paid. Call it off the main thread, like the
 * real client.
 */
public class PayTask {
    private static final String STATUS_USER_CANCEL = "6001";

    private Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", STATUS_USER_CANCEL);
        result.put("memo", "用户中途取消");
        result.put("result", "");
        return result;
    }
}
