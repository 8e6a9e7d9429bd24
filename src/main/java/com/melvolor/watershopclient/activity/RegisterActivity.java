/*
 * Registers a new account by phone number in two stages, each gated by server checks made through
 * OkHttpClientManager. Getting an SMS code first checks the typed picture code against a captcha
 * image loaded for this device id, then asks the server to text the phone, then starts a
 * one-minute countdown that keeps the code button disabled. Registering checks the phone and
 * passwords locally, verifies the SMS code on the server, and only then posts the user JSON; on
 * success it stores the member info, token and a login flag and opens the user info screen. The
 * device id is shared by the captcha image, the picture-code check and the registration request,
 * so it must not change while the screen is open.
 */
package com.melvolor.watershopclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melvolor.watershopclient.constant.Constants;
import com.melvolor.watershopclient.R;
import com.melvolor.watershopclient.model.User;
import com.melvolor.watershopclient.response.RegisterReturn;
import com.melvolor.watershopclient.response.Return;
import com.melvolor.watershopclient.utils.GsonUtil;
import com.melvolor.watershopclient.utils.OkHttpClientManager;
import com.melvolor.watershopclient.utils.SharedPreferencesUtil;
import com.melvolor.watershopclient.utils.ToastUtil;
import com.squareup.okhttp.Request;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText etPhone; //手机号
    private EditText etIvCode; //验证码
    private ImageView ivCode; //图片验证码
    private EditText etSmsCode; //短信验证码
    private EditText etRegPass; //密码
    private EditText etRegAgainPass; //二次密码
    private EditText etInviteCode; //邀请码

    private Button btnGetCode; //获取验证码按钮
    private Button btnRegister; //注册按钮

    private LinearLayout llClose; //关闭按钮

    //当前手机号
    private String mPhone;
    //时间
    private static final int TIME_SECOND = 1000;
    /**
     * Together with TIME_SECOND this sets the resend countdown: 60000 ms in total, ticking every
     * 1000 ms.
     */
    private static final int ONE_MINUTE = 60000;
    //手机唯一标识符
    private String tmDeviceId;

    /**
     * Both bounds are inclusive, so doRegister accepts 6 to 16 characters; a 5-character or a
     * 17-character password is rejected.
     */
    private static final int PASS_MAX_LENGTH = 16;
    private static final int PASS_MIN_LENGTH = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initView();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        etPhone = (EditText) findViewById(R.id.et_reg_phone);
        etIvCode = (EditText) findViewById(R.id.et_confirm_code);
        etSmsCode = (EditText) findViewById(R.id.et_getcode);
        etRegPass = (EditText) findViewById(R.id.et_reg_pass);
        etRegAgainPass = (EditText) findViewById(R.id.et_reg_passagain);
        etInviteCode = (EditText) findViewById(R.id.et_reg_invite_code);

        btnGetCode = (Button) findViewById(R.id.btn_getcode);
        btnRegister = (Button) findViewById(R.id.btn_reg);

        llClose = (LinearLayout) findViewById(R.id.ll_menu_close);

        llClose.setOnClickListener(this);
        btnGetCode.setOnClickListener(this);
        btnRegister.setOnClickListener(this);

        //获取唯一标识
        try {
            // Reading the device id can throw, for example without the phone-state permission that
            // SplashActivity asks for; any exception is printed and the fallback below fills the
            // id.
            TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
            tmDeviceId = tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //如果获取的唯一表示为空，依然生成一
        if (TextUtils.isEmpty(tmDeviceId)) {
            // The fallback appends fifteen random digits, each 0 to 9 from Math.random() * 10 cut
            // to an int; the id lives only in this field, so a recreated screen gets a new id and
            // needs a fresh captcha.
            for (int i = 0; i < 15; i++) {
                tmDeviceId += String.valueOf((int) (Math.random() * 10));
            }
        }

        ivCode = (ImageView) findViewById(R.id.iv_showCode);

        ivCode.setOnClickListener(this);

        // The captcha is requested for this device id with disk and memory caching both off, so
        // Glide fetches a new image rather than reusing one cached for the same URL.
        Glide.with(this)
                .load(Constants.API_GET_PIC_CODE + "?deviceId=" + tmDeviceId)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(ivCode);
    }

        @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_menu_close:
                finish();
                break;
            // Tapping the picture reloads the same URL; because caching is off, this fetches a new
            // captcha for the same device id.
            case R.id.iv_showCode:
                Glide.with(this)
                        .load(Constants.API_GET_PIC_CODE + "?deviceId=" + tmDeviceId)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(ivCode);
                break;
            case R.id.btn_getcode:
                getCode();
                break;
            case R.id.btn_reg:
                doRegister();
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in order and stop at the first failure with a toast: the phone must be exactly 11
     * characters, the two passwords must match, and the password must be 6 to 16 characters long.
     * Only when all three pass does checkCode contact the server.
     */
    private void doRegister() {
        //判断手机号码
        mPhone = etPhone.getText().toString();
        if (mPhone.length() != 11) {
            Toast.makeText(getApplicationContext(), "手机号有误 请重新输入", Toast.LENGTH_SHORT).show();
            return;
        } else if (!etRegPass.getText().toString().equals(etRegAgainPass.getText().toString())) {
            Toast.makeText(getApplicationContext(), "两次密码输入不一致", Toast.LENGTH_SHORT).show();
            return;
        } else if (etRegPass.getText().toString().length() < PASS_MIN_LENGTH ||
                etRegPass.getText().toString().length() > PASS_MAX_LENGTH) {
            ToastUtil.showShort(this, R.string.text_account_security_pwd_new_hint);
            return;
        } else {
            checkCode();
        }
    }

    /**
     * Sends the phone and the typed SMS code as query parameters with an empty JSON body; only
     * code 100 goes on to doReg, any other code shows a mismatch toast, and network errors show
     * the shared error message.
     */
    private void checkCode() {
        //通验证码
        OkHttpClientManager.postAsyn(Constants.API_VERIFY_SMS_CODE +
                String.format("?mobile=%s&smsVerifyCode=%s", mPhone, etSmsCode.getText().toString()), "{}", new OkHttpClientManager.ResultCallback<Return>() {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(getApplicationContext(), Constants.NETWORK_ERROR_MSG, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Return response) {
                if (response.getCode() == 100) {
                    doReg();
                } else {
                    Toast.makeText(getApplicationContext(), "手机或验证码有误", Toast.LENGTH_SHORT).show();

                }
            }
        });
    }

    /**
     * Builds the query from the SMS code and device id and adds inviteCode only when that field is
     * not empty, e.g. "?VerificationCode=1234&DeviceID=abc" without one. The account details
     * travel in the JSON body instead.
     */
    private void doReg() {

        String params;
        //拼接注册信息
        if (!TextUtils.isEmpty(etInviteCode.getText().toString())) {
            params = String.format("?VerificationCode=%s&DeviceID=%s&inviteCode=%s", etSmsCode.getText().toString(), tmDeviceId, etInviteCode.getText().toString());
        } else {
            params = String.format("?VerificationCode=%s&DeviceID=%s", etSmsCode.getText().toString(), tmDeviceId);
        }

        User user = new User();
        user.setUserName(mPhone);
        user.setMobile(mPhone);
        user.setPassword(etRegPass.getText().toString());
        user.setDeviceID(tmDeviceId);
        user.setDeviceOS("android");

        Log.e("111", "注册接口:" + "http://api.shop.example/Member/Register" + params);

        OkHttpClientManager.postAsyn(Constants.API_REGISTER + params, GsonUtil.toJson(user), new OkHttpClientManager.ResultCallback<RegisterReturn>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showShort(RegisterActivity.this, "注册失败");
            }

            @Override
            public void onResponse(RegisterReturn response) {
                // On code 100 the member info and its token are saved and the "login" flag is set
                // to true, which SettingActivity's logout removes; code -97 shows the server's
                // message and any other code a generic failure toast.
                if (response.getCode() == 100) {
                    Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                    SharedPreferencesUtil.setUserInfo(RegisterActivity.this, response.getMemberInfo());
                    SharedPreferencesUtil.setUserInfoToken(RegisterActivity.this, response.getMemberInfo().getToken());
                    SharedPreferencesUtil.putBoolean(RegisterActivity.this, "login", true);

                    // RESULT_OK is set before finishing so a caller that opened this screen for a
                    // result can tell that registration succeeded.
                    startActivity(new Intent(RegisterActivity.this, UserInfoActivity.class));

                    RegisterActivity.this.setResult(RESULT_OK);
                    RegisterActivity.this.finish();
                } else if (response.getCode() == -97) {
                    ToastUtil.showShort(RegisterActivity.this, response.getMessage());
                } else {
                    ToastUtil.showShort(RegisterActivity.this, "注册失败");
                }
            }
        });
    }

    /**
     * Checks run in order: the phone is not empty, the picture code is not empty, and the phone is
     * exactly 11 characters. The picture code and device id are then verified on the server; only
     * code 100 leads to initSmsCode, code -100 shows the server's message, and any other code
     * leaves the screen unchanged.
     */
    private void getCode() {
        //获取手机验证码
        mPhone = etPhone.getText().toString();

        if (TextUtils.isEmpty(mPhone)) {
            Toast.makeText(getApplicationContext(), "请输入手机号码", Toast.LENGTH_SHORT).show();
            return;
        }
        String picCode = etIvCode.getText().toString();

        if (TextUtils.isEmpty(picCode)) {
            Toast.makeText(getApplicationContext(), "请输入图片验码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (mPhone.length() != 11) {
            Toast.makeText(getApplicationContext(), "手机号有误 请重新输入", Toast.LENGTH_SHORT).show();
            return;
        }

        OkHttpClientManager.postAsyn(Constants.API_VERIFY_PIC_CODE + String.format("?VerifyCode=%s&deviceId=%s", picCode, tmDeviceId), "{}", new OkHttpClientManager.ResultCallback<Return>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showShort(RegisterActivity.this, Constants.NETWORK_ERROR_MSG);
            }

            @Override
            public void onResponse(Return response) {
                if (response.getCode() == 100) {
                    initSmsCode();

                } else if (response.getCode() == -100) {
                    Toast.makeText(RegisterActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void initSmsCode() {
        // Asks the server to text mPhone; on code 100 a toast confirms and a new TimeCount starts.
        // The code button becomes clickable again only when that timer's onFinish runs.
        OkHttpClientManager.postAsyn(Constants.API_GET_VERIFY_CODE + "?mobile=" + mPhone, "{}", new OkHttpClientManager.ResultCallback<Return>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showShort(RegisterActivity.this, Constants.NETWORK_ERROR_MSG);
            }

            @Override
            public void onResponse(Return response) {
                if (response.getCode() == 100) {
                    Toast.makeText(RegisterActivity.this, "验证码已发送，请耐心等待", Toast.LENGTH_SHORT).show();

                    //验证码发送倒计时
                    TimeCount time = new TimeCount(ONE_MINUTE, TIME_SECOND);
                    time.start();
                }
            }
        });
    }

    /**
     * 计时类
     */
    class TimeCount extends CountDownTimer {
        /**
         * @param millisInFuture    ：总的时间，单位是毫秒
         * @param countDownInterval ：间隔时间
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Restores the normal label, background and clickability so another code can be requested.
         */
        @Override
        public void onFinish() {
            btnGetCode.setText(R.string.text_reg_getcode);
            btnGetCode.setBackgroundResource(R.drawable.btn_normal_shape_selector);
            btnGetCode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick disables the button and shows the whole seconds left using integer
            // division, e.g. 42300 ms / 1000 shows 42 between the two string resources.
            btnGetCode.setClickable(false);
            btnGetCode.setBackgroundResource(R.color.app_fourth_word);
            btnGetCode.setText(getResources().getString(R.string.text_reg_time_count) + millisUntilFinished / TIME_SECOND + getResources().getString(R.string.text_reg_time_second));
        }
    }
}
