package com.gun0912.tedpermission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

/**
 * Stand-in for the TedPermission library (not served by the registry): checks the given
 * permissions and reports them granted, or the list of those denied. When some are denied and a
 * denied message is set, a notice with a close button and a button to the app's settings page is
 * shown over the activity; the listener is answered at once either way, so the caller never waits
 * on the notice.
 */
public class TedPermission {
    private Context context;
    private PermissionListener listener;
    private String[] permissions = new String[0];
    private int deniedMessageId;
    private String deniedCloseButtonText;
    private String gotoSettingButtonText;

    public TedPermission(Context context) {
        this.context = context;
    }

    public TedPermission setPermissionListener(PermissionListener listener) {
        this.listener = listener;
        return this;
    }

    public TedPermission setDeniedMessage(int stringRes) {
        this.deniedMessageId = stringRes;
        return this;
    }

    public TedPermission setDeniedCloseButtonText(String text) {
        this.deniedCloseButtonText = text;
        return this;
    }

    public TedPermission setGotoSettingButtonText(String text) {
        this.gotoSettingButtonText = text;
        return this;
    }

    public TedPermission setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void check() {
        ArrayList<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            listener.onPermissionGranted();
            return;
        }
        showDeniedNotice();
        listener.onPermissionDenied(denied);
    }

    // 提示权限被拒绝，可去设置页打开
    private void showDeniedNotice() {
        if (deniedMessageId == 0 || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(deniedMessageId)
                .setNegativeButton(deniedCloseButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        if (gotoSettingButtonText != null) {
            builder.setPositiveButton(gotoSettingButtonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.parse("package:" + context.getPackageName()));
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // 没有设置页时只关闭提示
                    }
                }
            });
        }
        builder.show();
    }
}
