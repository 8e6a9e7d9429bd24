/*
 * Static helpers that show common UI feedback from any Context: opening the dialer, short and long
 * toasts, confirm dialogs with or without a cancel button, and a list-selection dialog. Each
 * helper that takes a message accepts either a literal string or a string resource id, and uses
 * the string when both are given. The dialogs share title and button text resources.
 */
package com.melvolor.watershopclient.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.melvolor.watershopclient.R;

/**
 * 弹出框处理类
 */
public final class Behaviors {
    /**
     * 点击后拨打电话
     *
     * @param context
     * @param phoneNum 需要拨打的电话号码
     */
    public static void callPhone(Context context, String phoneNum) {
        // A null or empty number does nothing. DIAL only opens the dialer with the number filled
        // in; it does not place the call.
        if (!TextUtils.isEmpty(phoneNum)) {
            Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + phoneNum));
            context.startActivity(phoneIntent);
        }
    }

    /**
     * 弹出toast提示消息
     *
     * @param context
     * @param msg     提示消息
     */
    public static void toastMessage(final Context context, String msg, Integer msgResId) {
        // When both msg and msgResId are null, no toast is shown.
        if (msg != null)
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        else if (msgResId != null)
            Toast.makeText(context, msgResId, Toast.LENGTH_SHORT).show();
    }

    public static void toastLongMessage(final Context context, String msg, Integer msgResId) {
        if (msg != null)
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        else if (msgResId != null)
            Toast.makeText(context, msgResId, Toast.LENGTH_LONG).show();
    }

    /**
     * 弹出警告提示框
     *
     * @param context
     * @param msg     提示消息
     */
    public static void confirmMessage(final Context context, String msg, Integer msgResId,
                                      DialogInterface.OnClickListener callback) {
        // Shows the same dialog with no cancel listener.
        confirmMessage(context, msg, msgResId, callback, null);
    }

    /**
     * 弹出警告提示框
     *
     * @param context
     * @param msg     提示消息
     */
    public static void confirmMessage(final Context context, String msg, Integer msgResId,
                                      DialogInterface.OnClickListener confirmCallback,
                                      DialogInterface.OnCancelListener cancelCallback) {
        AlertDialog.Builder ab = new AlertDialog.Builder(context);
        // When neither text source is given, the builder is dropped, so no dialog appears at all.
        if (msg != null)
            ab.setMessage(msg);
        else if (msgResId != null)
            ab.setMessage(msgResId);
        else
            ab = null;

        if (ab != null) {
            ab.setTitle(R.string.text_common_alert);

            //设置取消监听
            ab.setNegativeButton(R.string.text_common_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int i) {
                    // Uses cancel() rather than dismiss(), so the negative button also fires
                    // cancelCallback, the same as the back key or an outside tap.
                    dialog.cancel();
                }
            });

            //设置确认监听
            ab.setPositiveButton(R.string.text_common_confirm, confirmCallback);

            //设置cancel监听
            ab.setOnCancelListener(cancelCallback);

            //显示alertDialog
            AlertDialog ad = ab.create();
            ad.show();
        }
    }

    /**
     * 弹出只有确认按钮的提示框
     * @param context
     * @param msg
     * @param msgResId
     * @param confirmCallback
     * @param cancelCallback
     */
    public static void confirmNoMessage(final Context context, String msg, Integer msgResId,
                                      DialogInterface.OnClickListener confirmCallback,
                                      DialogInterface.OnCancelListener cancelCallback) {
        // Chooses its text the same way as confirmMessage, but the only button is confirm.
        AlertDialog.Builder ab = new AlertDialog.Builder(context);
        if (msg != null)
            ab.setMessage(msg);
        else if (msgResId != null)
            ab.setMessage(msgResId);
        else
            ab = null;

        if (ab != null) {
            ab.setTitle(R.string.text_common_alert);

            //设置确认监听
            ab.setPositiveButton(R.string.text_common_confirm, confirmCallback);

            //设置cancel监听
            ab.setOnCancelListener(cancelCallback);

            //显示alertDialog
            AlertDialog ad = ab.create();
            // Because the back key and outside taps cannot cancel this dialog, user input alone
            // does not fire cancelCallback here.
            ad.setCancelable(false); //设置不能通过返回键取消弹出框
            ad.setCanceledOnTouchOutside(false);
            ad.show();
        }
    }

    /**
     * 通过list列表弹出选择项提示框
     *
     * @param context
     * @param title             弹出提示框标题
     * @param items             选择项list
     * @param onSelectedCallback 选择监听
     */
    public static void chooseFromList(Context context, String title, final String[] items,
                                      Integer itemsResId, DialogInterface.OnClickListener onSelectedCallback) {
        AlertDialog.Builder ab = new AlertDialog.Builder(context);
        ab.setTitle(title);

        // The array takes priority over the resource id. With neither, the dialog shows only the
        // title and the cancel button.
        if (items != null)
            ab.setItems(items, onSelectedCallback);
        else if (itemsResId != null)
            ab.setItems(itemsResId, onSelectedCallback);

        //设置取消监听
        ab.setNegativeButton(R.string.text_common_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                // Closes the dialog without calling onSelectedCallback.
                dialog.cancel();
            }
        });

        //显示alertDialog
        AlertDialog ad = ab.create();
        ad.show();
    }
}
