/*
 * Fullscreen splash that either opens MainActivity or installs an update. It asks for four
 * permissions through TedPermission and, whether they are granted or not, fetches the site
 * settings. When the server's Android version is higher than this app's versionName, a dialog
 * offers the update, and the user cannot skip it when the force flag is 1. Accepting shows a
 * progress dialog, then binds and starts updateAPPService, which reports back through
 * OnProgressListener once the connection registers this activity. Paths that do not install end in
 * initIntent, which opens MainActivity after a short delay and finishes the splash.
 */
package com.melvolor.watershopclient.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;

import com.melvolor.watershopclient.constant.Constants;
import com.melvolor.watershopclient.MainActivity;
import com.melvolor.watershopclient.R;
import com.melvolor.watershopclient.model.SettingInfo;
import com.melvolor.watershopclient.response.SettingInfoReturn;
import com.melvolor.watershopclient.service.OnProgressListener;
import com.melvolor.watershopclient.service.updateAPPService;
import com.melvolor.watershopclient.utils.OkHttpClientManager;
import com.melvolor.watershopclient.utils.ToastUtil;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.squareup.okhttp.Request;

import java.io.File;
import java.util.ArrayList;

public class SplashActivity extends AppCompatActivity implements OnProgressListener {
    private static final String APK_FILE_NAME = "WaterShopClient.apk";

    private updateAPPService m_service;
    private ProgressDialog m_pDialog;

    //处理消息
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //跳转到主界面
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
            finish();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //加载布局
        setContentView(R.layout.activity_splash);

        checkPermission();
    }

    /**
     * Both the granted and the denied callback call initConfigSetting, so refusing permissions
     * does not stop startup; the denied dialog offers a close button and a shortcut to the app's
     * settings.
     */
    private void checkPermission() {
        new TedPermission(this)
                .setPermissionListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        Log.e("111", "权限通过");
                        initConfigSetting();
                    }

                    @Override
                    public void onPermissionDenied(ArrayList<String> arrayList) {
                        Log.e("111", "权限拒绝");

                        initConfigSetting();
                    }
                })
                .setDeniedMessage(R.string.permission_all)
                .setDeniedCloseButtonText("拒绝")
                .setGotoSettingButtonText("去设置")
                .setPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .check();
    }

    /**
     * The thread only posts a message delayed by 400 ms, so the splash stays visible for about
     * that long before the handler opens MainActivity.
     */
    private void initIntent() {
        //延迟处理跳转
        new Thread(new Runnable() {
            @Override
            public void run() {
                //发送消息
                Message msg = Message.obtain();
                handler.sendMessageDelayed(msg, 400);
            }
        }).start();
    }

    /**
     * Only code 100 with non-null settings reaches the version check; a network error, any other
     * code or missing settings go straight to initIntent.
     */
    private void initConfigSetting() {
        //初始化配置
        OkHttpClientManager.getAsyn(Constants.API_GET_SETTINGS, new OkHttpClientManager.ResultCallback<SettingInfoReturn>() {
            @Override
            public void onError(Request request, Exception e) {
                //读取信息错误的时候直接跳转到主界面
                initIntent();
            }

            @Override
            public void onResponse(final SettingInfoReturn response) {
                if (response.getCode() == 100) {
                    final SettingInfo settingInfo = response.getSiteSettingInfo();
                    if (settingInfo != null) {
                        // currentVersion stays 0.0 if the package lookup fails, so any server
                        // version above zero then counts as newer. Versions are compared as
                        // numbers, e.g. a versionName of "1.2" parses to 1.2, and a server value
                        // of 1.3 shows the dialog.
                        double currentVersion = 0.0;

                        try {
                            currentVersion = Double.parseDouble(SplashActivity.this.getPackageManager().getPackageInfo(SplashActivity.this.getPackageName(), 0).versionName);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        double netVersion = settingInfo.getUserAndroidVersions();

                        if (netVersion > currentVersion) {
                            // A force flag of 1 builds a non-cancelable dialog with only a confirm
                            // button; any other value adds a cancel button that continues to the
                            // main screen.
                            if (settingInfo.getUserForceUpdate() == 1) {
                                Log.e("111", "强制升级");

                                AlertDialog.Builder dialog = new AlertDialog.Builder(SplashActivity.this);
                                dialog.setTitle("提示");
                                dialog.setIcon(R.mipmap.ic_launcher);
                                dialog.setMessage("检测到有最新版本，请前往更新");
                                dialog.setCancelable(false);
                                dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The service is bound so the connection can register this
                                        // activity for progress callbacks, and also started so it
                                        // keeps running on its own; the download URL and file name
                                        // are passed as intent extras.
                                        showProgressDialog();

                                        Intent intent = new Intent(SplashActivity.this, updateAPPService.class);

                                        intent.putExtra(updateAPPService.PARAM_NAME_DOWNLOAD_URL, settingInfo.getUserUpdateUrl());
                                        intent.putExtra(updateAPPService.PARAM_NAME_APK_FILENAME, APK_FILE_NAME);

                                        bindService(intent, m_serviceConn, Service.BIND_AUTO_CREATE);

                                        startService(intent);
                                    }
                                });
                                dialog.show();

                            } else {
                                AlertDialog.Builder dialog = new AlertDialog.Builder(SplashActivity.this);
                                dialog.setTitle("提示");
                                dialog.setIcon(R.mipmap.ic_launcher);
                                dialog.setMessage("检测到有最新版本，请前往更新");
                                dialog.setCancelable(false);
                                dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        showProgressDialog();

                                        Intent intent = new Intent(SplashActivity.this, updateAPPService.class);

                                        intent.putExtra(updateAPPService.PARAM_NAME_DOWNLOAD_URL, settingInfo.getUserUpdateUrl());
                                        intent.putExtra(updateAPPService.PARAM_NAME_APK_FILENAME, APK_FILE_NAME);

                                        bindService(intent, m_serviceConn, Service.BIND_AUTO_CREATE);

                                        startService(intent);
                                    }
                                });
                                dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        initIntent();
                                    }
                                });
                                dialog.show();
                            }
                        } else {
                            initIntent();
                        }
                    } else {
                        initIntent();
                    }
                } else {
                    initIntent();
                }
            }
        });
    }

    /**
     * 显示Dialog
     */
    private void showProgressDialog() {
        // The dialog cannot be cancelled, and outside taps are ignored, so it stays up until
        // onProgressFinished cancels it.
        m_pDialog = new ProgressDialog(this);

        m_pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        m_pDialog.setTitle("软件更新");
        m_pDialog.setProgress(100);
        m_pDialog.setIndeterminate(false);
        m_pDialog.setCancelable(false);
        //屏蔽界面点击
        m_pDialog.setCanceledOnTouchOutside(false);

        m_pDialog.show();
    }

    @Override
    public void onProgress(int progress) {
        // The null check skips progress calls that arrive after onProgressFinished has cleared the
        // dialog.
        if (m_pDialog != null) {
            //设置进度加载
            m_pDialog.setProgress(progress);
        }
    }

    @Override
    public void onProgressFinished(File file, int iStatusCode) {
        // Unbinds only while a service reference is held, since onServiceDisconnected may already
        // have cleared it; a status of 0 with a file installs the file, and anything else shows a
        // failure toast and continues to the main screen.
        if (m_service != null) {
            unbindService(m_serviceConn);
            m_service = null;
        }

        m_pDialog.cancel();
        m_pDialog = null;

        if (iStatusCode == 0 && file != null) {
            InstallApk(file);
        } else {
            ToastUtil.showShort(this, "下载失败");
            initIntent();
        }
    }

    /**
     * Hands the downloaded file to the system installer through ACTION_VIEW with the APK MIME
     * type, and finishes the splash instead of opening MainActivity.
     */
    private void InstallApk(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");

        startActivity(intent);

        finish();
    }

    private final ServiceConnection m_serviceConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Casting the binder gives the service instance, and registering this activity as its
            // listener is what routes onProgress and onProgressFinished here.
            m_service = ((updateAPPService.updateAPPMsgBinder) service).getService();

            //设置进度回调接口
            m_service.setOnProgressListener(SplashActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            m_service = null;
        }
    };
}
