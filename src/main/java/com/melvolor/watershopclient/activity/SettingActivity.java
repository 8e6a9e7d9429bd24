/*
 * Settings screen with three tappable rows: the title row closes it, the change row opens
 * ChangePwdActivity, and the logout row asks for confirmation. Confirming clears the web cookies,
 * removes the "login", "user" and "user_token" preference entries, and closes the screen.
 */
package com.melvolor.watershopclient.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.RelativeLayout;

import com.melvolor.watershopclient.R;
import com.melvolor.watershopclient.utils.SharedPreferencesUtil;

/**
 * 设置界面
 */
public class SettingActivity extends AppCompatActivity implements View.OnClickListener {
    private RelativeLayout rlExit;
    private RelativeLayout rlChangePwd;
    private RelativeLayout rlTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
    }

    private void initView() {
        rlExit = (RelativeLayout) findViewById(R.id.rl_setting_logout);
        rlChangePwd = (RelativeLayout) findViewById(R.id.rl_setting_change);
        rlTitle = (RelativeLayout) findViewById(R.id.rl_title);

        rlExit.setOnClickListener(this);
        rlChangePwd.setOnClickListener(this);
        rlTitle.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_title:
                finish();
                break;
            case R.id.rl_setting_change:
                startActivity(new Intent(this, ChangePwdActivity.class));
                break;
            case R.id.rl_setting_logout:
                showExitDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Cancel has no listener and only dismisses the dialog, so the user is logged out only after
     * confirming.
     */
    private void showExitDialog() {
        new AlertDialog.Builder(this)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        //注销用户
                        CookieSyncManager.createInstance(SettingActivity.this);
                        CookieManager.getInstance().removeAllCookie();

                        //删除用户数据
                        SharedPreferencesUtil.removeDataSharedPreferences(SettingActivity.this, "login");
                        SharedPreferencesUtil.removeDataSharedPreferences(SettingActivity.this, "user");
                        SharedPreferencesUtil.removeDataSharedPreferences(SettingActivity.this, "user_token");

                        finish();
                    }
                }).setMessage("是否需要注销当前用户？").show();
    }
}
