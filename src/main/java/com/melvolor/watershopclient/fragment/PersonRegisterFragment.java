/*
 * Drives personal sign-up by phone. It loads a picture code tied to a device ID, and it verifies
 * that code before asking the server to text an SMS code. It then checks the SMS code and submits
 * the new member. The tmDeviceId and mPhone fields carry state between these asynchronous steps,
 * so the picture load, the picture check and the registration all use the same device ID. Each
 * server callback first checks isAdded and treats code 100 as success. After a successful
 * registration the member info, token and login flag are saved, and the host activity finishes
 * with RESULT_OK.
 */
package com.melvolor.watershopclient.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.melvolor.watershopclient.response.SmsReturn;
import com.melvolor.watershopclient.utils.GsonUtil;
import com.melvolor.watershopclient.utils.OkHttpClientManager;
import com.melvolor.watershopclient.utils.SharedPreferencesUtil;
import com.melvolor.watershopclient.utils.ToastUtil;
import com.squareup.okhttp.Request;

/**
 * Handles clicks for the picture code, the get-code button and the register button itself. Each
 * successful SMS request starts one TimeCount, which drives the get-code button's countdown.
 */
public class PersonRegisterFragment extends BaseFragment implements View.OnClickListener {

    private EditText etPhone;
    private EditText etIvCode;
    private EditText etSmsCode;
    private EditText etRegPass;
    private EditText etRegAgainPass;
    private EditText etInviteCode;
    private Button btnGetCode;
    private Button btnRegister;
    private ImageView ivCode;
    private LinearLayout llClose;
    private View rootView;
    /**
     * Set once initView has bound the views. lazyLoad does nothing until this and the inherited
     * isVisible are both true.
     */
    private boolean isPrepared;
    /**
     * Device ID sent with the picture code request, with its verification and with registration.
     * It falls back to 15 random digits when the phone gives none.
     */
    private String tmDeviceId;
    /**
     * Read again from the input by getCode and doRegister. The SMS request, the SMS check and
     * registration each use whatever value it holds when they run.
     */
    private String mPhone;// 需要注册的手机号
    /**
     * These are inclusive password length bounds checked in doRegister: 6 to 16 characters pass,
     * so 5 or 17 are rejected.
     */
    private static final int PASS_MAX_LENGTH = 16;
    private static final int PASS_MIN_LENGTH = 6;
    /**
     * Total countdown length given to TimeCount after an SMS is sent.
     */
    private static final int ONE_MINUTE = 60000;// 1分钟
    /**
     * Tick interval, and also the divisor that turns the remaining milliseconds into whole seconds
     * for the label.
     */
    private static final int TIME_SECOND = 1000;// 1秒

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across calls, so the layout and any typed text survive the
        // fragment's view being recreated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_register_person, null);
        }
        // A reused view may still sit in its old container. A view can have only one parent, so it
        // is detached here to avoid an IllegalStateException when it is added again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // Runs on every call, rebinding listeners and calling lazyLoad again, which loads a new
        // picture code if the fragment is visible.
        initView(rootView, savedInstanceState);
        return rootView;
    }

    private void initView(View rootView, Bundle savedInstanceState) {
        etPhone = (EditText) rootView.findViewById(R.id.et_reg_phone);
        etIvCode = (EditText) rootView.findViewById(R.id.et_confirm_code);
        etSmsCode = (EditText) rootView.findViewById(R.id.et_getcode);
        etRegPass = (EditText) rootView.findViewById(R.id.et_reg_pass);
        etRegAgainPass = (EditText) rootView.findViewById(R.id.et_reg_passagain);
        etInviteCode = (EditText) rootView.findViewById(R.id.et_reg_invite_code);
        btnGetCode = (Button) rootView.findViewById(R.id.btn_getcode);
        btnRegister = (Button) rootView.findViewById(R.id.btn_reg);
        btnGetCode.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        ivCode = (ImageView) rootView.findViewById(R.id.iv_showCode);
        ivCode.setOnClickListener(this);
        // Set before lazyLoad so that its guard passes once the fragment is also visible.
        isPrepared = true;
        lazyLoad();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_showCode:
                // Bypasses both Glide caches, so each tap fetches a fresh image for the same
                // device ID instead of showing the previous one.
                Glide.with(getActivity()).load(Constants.API_GET_PIC_CODE + "?deviceId=" + tmDeviceId).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(ivCode);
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

    private void doRegister() {
        mPhone = etPhone.getText().toString();
        // Only the length is checked here, not whether the characters are digits.
        if (mPhone.length() != 11) {
            Toast.makeText(getActivity(), "手机号有误 请重新输入", Toast.LENGTH_SHORT).show();
            return;
        }
        // A mismatch is reported before the length check, so two different short passwords get the
        // mismatch message.
        if (!etRegPass.getText().toString().equals(etRegAgainPass.getText().toString())) {
            Toast.makeText(getActivity(), "两次密码输入不一致", Toast.LENGTH_SHORT).show();
            return;
        }
        if (etRegPass.getText().toString().length() < PASS_MIN_LENGTH || etRegPass.getText().toString().length() > PASS_MAX_LENGTH) {
            ToastUtil.showShort(getActivity(), R.string.text_account_security_pwd_new_hint);
            return;
        }
        // Registration only proceeds after the server accepts the SMS code.
        checkCode();
    }

    /**
     * 检测验证码是否正确
     */
    private void checkCode() {
        // Sends the phone and SMS code as query parameters with an empty JSON body. Code 100
        // continues to doReg; any other code shows a single message for both a bad phone and a bad
        // code.
        OkHttpClientManager.postAsyn(Constants.API_VERIFY_SMS_CODE + String.format("?mobile=%s&smsVerifyCode=%s", mPhone, etSmsCode.getText().toString()), "{}", new OkHttpClientManager.ResultCallback<Return>() {
            @Override
            public void onError(Request request, Exception e) {
                if (!isAdded()) return; // 已离开注册页
                Toast.makeText(getActivity(), Constants.NETWORK_ERROR_MSG, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Return response) {
                if (!isAdded()) return;
                if (response.getCode() == 100) {
                    doReg();
                } else {
                    Toast.makeText(getActivity(), "手机或验证码有误", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    //进行注册请求
    private void doReg() {
        String params;
        // The inviteCode parameter is added only when the field is non-empty; a blank field yields
        // just VerificationCode and DeviceID.
        if (!TextUtils.isEmpty(etInviteCode.getText().toString())) {
            params = String.format("?VerificationCode=%s&DeviceID=%s&inviteCode=%s", etSmsCode.getText().toString(), tmDeviceId, etInviteCode.getText().toString());
        } else {
            params = String.format("?VerificationCode=%s&DeviceID=%s", etSmsCode.getText().toString(), tmDeviceId);
        }
        // The phone number serves as both user name and mobile. Member type 0 and the android OS
        // label go into the JSON body.
        User user = new User();
        user.setUserName(mPhone);
        user.setMobile(mPhone);
        user.setPassword(etRegPass.getText().toString());
        user.setMemberType(0);
        user.setDeviceID(tmDeviceId);
        user.setDeviceOS("android");
        Log.e("111", "注册接口:" + "http://api.shop.example/Member/Register" + params);
        OkHttpClientManager.postAsyn(Constants.API_REGISTER + params, GsonUtil.toJson(user), new OkHttpClientManager.ResultCallback<RegisterReturn>() {
            @Override
            public void onError(Request request, Exception e) {
                if (!isAdded()) return;
                ToastUtil.showShort(getActivity(), "注册失败");
            }

            @Override
            public void onResponse(RegisterReturn response) {
                if (!isAdded()) return;
                if (response.getCode() == 100) {
                    Toast.makeText(getActivity(), "注册成功", Toast.LENGTH_SHORT).show();
                    // Member info, its token and the login flag are saved before finishing, so the
                    // caller sees a logged-in user when it receives RESULT_OK.
                    SharedPreferencesUtil.setUserInfo(getActivity(), response.getMemberInfo());
                    SharedPreferencesUtil.setUserInfoToken(getActivity(), response.getMemberInfo().getToken());
                    SharedPreferencesUtil.putBoolean(getActivity(), "login", true);
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                } else if (response.getCode() == -97) {
                    ToastUtil.showShort(getActivity(), response.getMessage());
                } else {
                    ToastUtil.showShort(getActivity(), "注册失败");
                }
            }
        });
    }

    /**
     * 进行获取验证码请求
     */
    private void getCode() {
        mPhone = etPhone.getText().toString();
        // Checks run in this order: empty phone, empty picture code, then an 11-character phone.
        // Only the last one returns early; the others end through the else branches.
        if (TextUtils.isEmpty(mPhone)) {
            Toast.makeText(getActivity(), "请输入手机号码", Toast.LENGTH_SHORT).show();
        } else {
            String picCode = etIvCode.getText().toString();
            if (TextUtils.isEmpty(picCode)) {
                Toast.makeText(getActivity(), "请输入图片验码", Toast.LENGTH_SHORT).show();
            } else {
                if (mPhone.length() != 11) {
                    Toast.makeText(getActivity(), "手机号有误 请重新输入", Toast.LENGTH_SHORT).show();
                    return;
                }
                //验证验证码
                OkHttpClientManager.postAsyn(Constants.API_VERIFY_PIC_CODE + String.format("?VerifyCode=%s&deviceId=%s", picCode, tmDeviceId), "{}", new OkHttpClientManager.ResultCallback<Return>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        if (!isAdded()) return;
                        ToastUtil.showShort(getActivity(), Constants.NETWORK_ERROR_MSG);
                    }

                    @Override
                    public void onResponse(Return response) {
                        if (!isAdded()) return;
                        if (response.getCode() == 100) {
                            initSmsCode();
                        } else if (response.getCode() == -100) {
                            Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
    }

    private void initSmsCode() {
        // Asks the server to text a code to mPhone. The countdown starts only on code 100; any
        // other result leaves the button usable.
        OkHttpClientManager.postAsyn(Constants.API_GET_VERIFY_CODE + "?mobile=" + mPhone, "{}", new OkHttpClientManager.ResultCallback<SmsReturn>() {
            @Override
            public void onError(Request request, Exception e) {
                if (!isAdded()) return;
                ToastUtil.showShort(getActivity(), Constants.NETWORK_ERROR_MSG);
            }

            @Override
            public void onResponse(SmsReturn response) {
                if (!isAdded()) return;
                if (response.getCode() == 100) {
                    Toast.makeText(getActivity(), "验证码已发送，请耐心等待", Toast.LENGTH_SHORT).show();
                    // A new timer is created for each successful request. onTick makes the button
                    // unclickable, which blocks further requests until onFinish.
                    TimeCount timeCount = new TimeCount(ONE_MINUTE, TIME_SECOND);
                    timeCount.start();
                }
            }
        });
    }

    @Override
    protected void lazyLoad() {
        // Requires both prepared views and visibility, so a hidden fragment does not fetch an
        // image.
        if (!isPrepared || !isVisible) {
            return;
        } else {
            Log.e("111", "个人注册");
            try {
                //获取设备号，用于加载验证码图片
                TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                // Failures such as a denied permission are caught. A failed lookup keeps any
                // earlier value, while a null or empty result triggers the fallback below.
                tmDeviceId = tm.getDeviceId();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(tmDeviceId)) {
                tmDeviceId = "";
                // Builds 15 digits, each one (int)(Math.random()*10) in the range 0 to 9; for
                // example, 0.73 gives 7.
                for (int i = 0; i < 15; i++) {
                    tmDeviceId += String.valueOf((int) (Math.random() * 10));
                }
            }
            // Uses the same uncached load as a tap on the image.
            Glide.with(getActivity()).load(Constants.API_GET_PIC_CODE + "?deviceId=" + tmDeviceId).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(ivCode);
        }
    }

    /**
     * 定义一个倒计时的内部类
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // Restores the label, background and clickability that onTick changed.
            btnGetCode.setText(R.string.text_reg_getcode);
            btnGetCode.setBackgroundResource(R.drawable.btn_normal_shape_selector);
            btnGetCode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            btnGetCode.setClickable(false);
            btnGetCode.setBackgroundResource(R.color.app_fourth_word);
            // getResources needs an attached fragment, so the label only updates while the
            // fragment is added. The clickable and background changes above still happen.
            if (isAdded()){
                // Integer division shows whole seconds; for example, 59400 ms left gives 59.
                btnGetCode.setText(getResources().getString(R.string.text_reg_time_count) + millisUntilFinished / TIME_SECOND + getResources().getString(R.string.text_reg_time_second));
            }
        }
    }
}
