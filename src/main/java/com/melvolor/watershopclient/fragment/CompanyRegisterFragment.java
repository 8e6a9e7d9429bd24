/*
 * Registration screen for company accounts, built as a lazily loaded fragment. When it first
 * becomes visible, lazyLoad picks a device id and loads a picture captcha tied to that id. The
 * get-code button verifies the picture code with the server, then asks it to send an SMS, then
 * starts a one-minute countdown that keeps the button disabled. The register button validates the
 * form locally, verifies the SMS code on the server, and then posts the company's details as JSON.
 * On success it saves the returned member info, token and login flag, and finishes the host
 * activity with RESULT_OK. The phone number and device id are shared across these steps through
 * fields, and every network callback returns early once the fragment is no longer attached.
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
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melvolor.watershopclient.R;
import com.melvolor.watershopclient.constant.Constants;
import com.melvolor.watershopclient.model.User;
import com.melvolor.watershopclient.response.RegisterReturn;
import com.melvolor.watershopclient.response.Return;
import com.melvolor.watershopclient.response.SmsReturn;
import com.melvolor.watershopclient.utils.GsonUtil;
import com.melvolor.watershopclient.utils.OkHttpClientManager;
import com.melvolor.watershopclient.utils.SharedPreferencesUtil;
import com.melvolor.watershopclient.utils.ToastUtil;
import com.squareup.okhttp.Request;

public class CompanyRegisterFragment extends BaseFragment implements
        View.OnClickListener {

    /**
     * Total length of the SMS countdown passed to TimeCount. TIME_SECOND serves as both the tick
     * interval and the divisor that turns the remaining milliseconds into displayed seconds.
     */
    private final static int ONE_MINUTE = 60 * 1000;// 一分钟
    private final static int TIME_SECOND = 1000; // 一秒
    /**
     * Inclusive bounds checked in doRegister: passwords of 6 and 16 characters pass, while 5 or 17
     * are rejected.
     */
    private static final int PASS_MIN_LENGTH = 6;
    private static final int PASS_MAX_LENGTH = 16;

    /**
     * Set at the end of initView. lazyLoad does nothing until both this flag and the inherited
     * isVisible flag are true, since it needs ivCode to exist.
     */
    private boolean isPrepared;

    /**
     * Written by getCode and written again by doRegister. checkCode, doReg and initSmsCode read
     * whichever value was captured last.
     */
    private String mPhone;

    private String userName;
    private String contactName;
    private String companyName;
    private String companyAddress;
    private String taxNum;
    private String openingBank;
    private String bankAccount;

    private View rootView;
    private EditText etPhone, etIvCode, etSmsCode, etRegPass, etRegAgainPass,
            etInviteCode, etUserName, etContactName, etCompanyName, etCompanyAddress, etTaxNum, etOpeningBank, etBankAccount;
    private Button btnGetCode;
    private Button btnRegister;
    private ImageView ivCode;

    /**
     * Filled in by lazyLoad and sent with the captcha image request, the picture-code check and
     * the registration call. The picture code is verified against the same id the image was loaded
     * for.
     */
    private String tmDeviceId;

    /**
     * True only when the string has at least one digit, at least one letter, and nothing but ASCII
     * letters and digits. For example, "abc123" gives true, while "abcdef", "abc12!" and "" give
     * false. A null argument throws NullPointerException at str.length().
     */
    public static boolean isLetterDigit(String str) {
        boolean isDigit = false;// 定义一个boolean值，用来表示是否包含数字
        boolean isLetter = false;// 定义一个boolean值，用来表示是否包含字母
        for (int i = 0; i < str.length(); i++) { // 循环遍历字符串
            if (Character.isDigit(str.charAt(i))) { // 用char包装类中的判断数字的方法判断每一个字符
                isDigit = true;
            } else if (Character.isLetter(str.charAt(i))) { // 用char包装类中的判断字母的方法判断每一个字符
                isLetter = true;
            }
        }
        // The loop alone would accept punctuation and non-ASCII letters such as "é". The regex
        // limits the whole string to ASCII letters and digits.
        String regex = "^[a-zA-Z0-9]+$";
        return isDigit && isLetter && str.matches(regex);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated only once and the same view is reused on later onCreateView
        // calls.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_register_company,
                    null);
        }
        // 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // initView runs on every onCreateView. It rebinds the fields and listeners to the cached
        // view and calls lazyLoad again, which picks a new device id and reloads the captcha.
        initView(rootView, savedInstanceState);
        return rootView;
    }

    private void initView(View rootView, Bundle savedInstanceState) {
        etPhone = (EditText) rootView.findViewById(R.id.et_reg_phone); // 手机号
        etIvCode = (EditText) rootView.findViewById(R.id.et_confirm_code); // 图片验证码
        etSmsCode = (EditText) rootView.findViewById(R.id.et_getcode); // 短信验证码
        etRegPass = (EditText) rootView.findViewById(R.id.et_reg_pass); // 密码
        etRegAgainPass = (EditText) rootView
                .findViewById(R.id.et_reg_passagain); // 再次输入密码
        etInviteCode = (EditText) rootView
                .findViewById(R.id.et_reg_invite_code); // 邀请码
        etUserName = (EditText) rootView.findViewById(R.id.et_user_name); // 用户名
        etContactName = (EditText) rootView
                .findViewById(R.id.et_contact_name); // 联系人姓名
        etCompanyName = (EditText) rootView
                .findViewById(R.id.et_company_name); // 公司名称
        etCompanyAddress = (EditText) rootView
                .findViewById(R.id.et_company_address); // 公司通讯地址
        etTaxNum = (EditText) rootView.findViewById(R.id.et_task_num); // 纳税人识别号
        etOpeningBank = (EditText) rootView
                .findViewById(R.id.et_opening_bank); // 开户行
        etBankAccount = (EditText) rootView
                .findViewById(R.id.et_bank_account); // 银行帐户
        btnGetCode = (Button) rootView.findViewById(R.id.btn_getcode);
        btnRegister = (Button) rootView.findViewById(R.id.btn_reg);

        btnGetCode.setOnClickListener(this); // 获取验证码
        btnRegister.setOnClickListener(this); // 注册
        this.ivCode = (ImageView) rootView.findViewById(R.id.iv_showCode);
        this.ivCode.setOnClickListener(this);

        // This is set only after ivCode has been found, because lazyLoad loads the captcha image
        // into it.
        isPrepared = true;
        lazyLoad();
    }

    /**
     * Countdown shown on the get-code button after an SMS is sent. The remaining time is shown as
     * millisUntilFinished / 1000 using integer division, so 59800 ms displays as 59. When the
     * countdown ends, the button's text, background and clickability are restored.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            btnGetCode.setText(R.string.text_reg_getcode);
            btnGetCode.setBackgroundResource(R.drawable.btn_normal_shape_selector);
            btnGetCode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Clickability and background are set on every tick, whether or not the fragment is
            // attached. Only the text update needs getResources, which is why it is guarded by
            // isAdded.
            btnGetCode.setClickable(false);
            btnGetCode.setBackgroundResource(R.color.app_fourth_word);
            if (isAdded()) {
                btnGetCode.setText(getResources().getString(
                        R.string.text_reg_time_count)
                        + millisUntilFinished
                        / TIME_SECOND
                        + getResources().getString(
                        R.string.text_reg_time_second));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_showCode: // 图片验证码
                // Tapping the image reloads the captcha for the same tmDeviceId. With both caches
                // skipped, Glide fetches a new image instead of reusing the one stored under the
                // identical URL.
                Glide.with(getActivity())
                        .load(Constants.API_GET_PIC_CODE + "?deviceId=" + tmDeviceId)
                        .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                        .into(ivCode);// 这些web服务的方法不要缓存。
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
     * The checks run in order, and the first failure shows a toast and stops. Personal fields come
     * first, then company fields, and checkCode runs only when all of them pass. The SMS code
     * field is not checked locally; the server call in checkCode decides whether it is valid.
     */
    private void doRegister() {
        userName = etUserName.getText().toString();
        contactName = etContactName.getText().toString();
        companyName = etCompanyName.getText().toString();
        companyAddress = etCompanyAddress.getText().toString();
        taxNum = etTaxNum.getText().toString();
        openingBank = etOpeningBank.getText().toString();
        bankAccount = etBankAccount.getText().toString();
        mPhone = etPhone.getText().toString();

        if (TextUtils.isEmpty(userName)) {
            ToastUtil.showShort(getActivity(), getString(R.string.text_register_user_name));
        } else if (TextUtils.isEmpty(mPhone)) {
            ToastUtil.showShort(getActivity(), "请输入手机号码");
        } else if (mPhone.length() != 11) {
            Toast.makeText(getActivity(), "手机号有误 请重新输入",
                    Toast.LENGTH_SHORT).show();
        } else if (!etRegPass.getText().toString()
                .equals(etRegAgainPass.getText().toString())) {
            Toast.makeText(getActivity(), "两次密码输入不一致",
                    Toast.LENGTH_SHORT).show();
        } else if (etRegPass.getText().toString().length() < PASS_MIN_LENGTH
                || etRegPass.getText().toString().length() > PASS_MAX_LENGTH) {
            ToastUtil.showShort(getActivity(), R.string.text_account_security_pwd_new_hint);
        } else {
            if (TextUtils.isEmpty(contactName)) {
                ToastUtil.showShort(getActivity(), getString(R.string.text_contact_name));
            } else if (TextUtils.isEmpty(companyName)) {
                ToastUtil.showShort(getActivity(), getString(R.string.text_company_name));
            } else if (TextUtils.isEmpty(companyAddress)) {
                ToastUtil.showShort(getActivity(), getString(R.string.text_company_address));
            } else if (TextUtils.isEmpty(taxNum)) {
                ToastUtil.showShort(getActivity(), getString(R.string.text_task_num));
            } else if (TextUtils.isEmpty(openingBank)) {
                ToastUtil.showShort(getActivity(), getString(R.string.text_opening_bank));
            } else if (TextUtils.isEmpty(bankAccount)) {
                ToastUtil.showShort(getActivity(), getString(R.string.text_bank_account));
            } else {
                checkCode();
            }
        }
    }

    /**
     * Posts an empty JSON object to the SMS verification URL, which carries the phone number and
     * entered code in its query string. A response code of 100 continues to doReg, and any other
     * code shows a single generic message.
     */
    private void checkCode() {
        String verifySmsUrl = Constants.API_VERIFY_SMS_CODE
                + String.format("?mobile=%s&smsVerifyCode=%s", mPhone,
                etSmsCode.getText().toString());
        Log.e("111", "检验验证码：" + verifySmsUrl);

        OkHttpClientManager.postAsyn(verifySmsUrl, "{}", new OkHttpClientManager.ResultCallback<Return>() {
            @Override
            public void onError(Request request, Exception e) {
                // The callback can arrive after the user has left the screen. Once the fragment is
                // detached, getActivity would return null, so the toast is skipped.
                if (!isAdded()) return; // 已离开注册页
                Toast.makeText(getActivity(),
                        Constants.NETWORK_ERROR_MSG,
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Return response) {
                if (!isAdded()) return;
                if (response.getCode() == 100) {
                    doReg();
                } else {
                    Toast.makeText(getActivity(), "手机或验证码有误",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * The query string carries the SMS code and device id, plus inviteCode only when that field is
     * non-empty. The body is the User serialized to JSON, with memberType 1 and the company
     * details.
     */
    private void doReg() {
        // 注册
        String params;
        if (!TextUtils.isEmpty(etInviteCode.getText().toString())) {
            params = String
                    .format("?VerificationCode=%s&DeviceID=%s&inviteCode=%s",
                            etSmsCode.getText().toString(), tmDeviceId,
                            etInviteCode.getText().toString());
        } else {
            params = String.format("?VerificationCode=%s&DeviceID=%s", etSmsCode
                            .getText().toString(), tmDeviceId);
        }

        User user = new User();
        user.setMobile(mPhone);
        user.setPassword(etRegPass.getText().toString());
        user.setMemberType(1);
        user.setDeviceID(tmDeviceId);
        user.setDeviceOS("android");
        user.setUserName(userName);
        user.setRealName(contactName);
        user.setCompanyName(companyName);
        user.setAddress(companyAddress);

        user.setTaxCode(taxNum);
        user.setOpeningBank(openingBank);
        user.setBankAccount(bankAccount);

        String postBody = GsonUtil.toJson(user);
        String postUrl = Constants.API_REGISTER + params;
        Log.e("111", "公司注册接口:" + postUrl);

        OkHttpClientManager.postAsyn(postUrl, postBody, new OkHttpClientManager.ResultCallback<RegisterReturn>() {
            @Override
            public void onError(Request request, Exception e) {
                if (!isAdded()) return;
                ToastUtil.showShort(getActivity(), "注册失败");
            }

            @Override
            public void onResponse(RegisterReturn response) {
                if (!isAdded()) return;
                // Code 100 means success, and the member info must be present because its token is
                // read on the next lines. Code -97 shows the server's own message, and every other
                // code shows a generic failure.
                if (response.getCode() == 100) {
                    Toast.makeText(getActivity(), "注册成功", Toast.LENGTH_SHORT).show();
                    // The member info, token and login flag are stored before finish(), so the
                    // screen that receives RESULT_OK can read the new login state.
                    SharedPreferencesUtil.setUserInfo(getActivity(), response.getMemberInfo());
                    SharedPreferencesUtil.setUserInfoToken(getActivity(), response.getMemberInfo().getToken());
                    SharedPreferencesUtil.putBoolean(getActivity(), Constants.SP_LOGIN, true);
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                } else if(response.getCode() == -97){
                    ToastUtil.showShort(getActivity(), response.getMessage());
                } else {
                    ToastUtil.showShort(getActivity(), "注册失败");
                }
            }
        });
    }

    /**
     * The local checks run in order: phone empty, picture code empty, then phone length 11. Only
     * after they pass is the picture code verified with the server against tmDeviceId. Code 100
     * goes on to send the SMS, code -100 shows the server message, and other codes give no
     * feedback.
     */
    private void getCode() {
        mPhone = etPhone.getText().toString(); // 手机号

        if (TextUtils.isEmpty(mPhone)) {
            Toast.makeText(getActivity(), "请输入手机号码", Toast.LENGTH_SHORT)
                    .show();
        } else {
            String picCode = etIvCode.getText().toString();
            if (TextUtils.isEmpty(picCode)) {
                Toast.makeText(getActivity(), "请输入图片验码", Toast.LENGTH_SHORT)
                        .show();
            } else {
                if (mPhone.length() != 11) {
                    Toast.makeText(getActivity(), "手机号有误 请重新输入",
                            Toast.LENGTH_SHORT).show();
                } else {
                    //验证图片验证码
                    String picCodeUrl = Constants.API_VERIFY_PIC_CODE
                            + String.format("?VerifyCode=%s&deviceId=%s", picCode, tmDeviceId);
                    Log.e("111", "验证图片验证码：" + picCodeUrl);
                    OkHttpClientManager.postAsyn(picCodeUrl, "{}", new OkHttpClientManager.ResultCallback<Return>() {
                        @Override
                        public void onError(Request request, Exception e) {
                            if (!isAdded()) return;
                            ToastUtil.showShort(getActivity(), Constants.NETWORK_ERROR_MSG);
                        }

                        @Override
                        public void onResponse(Return response) {
                            if (!isAdded()) return;
                            if (response.getCode() == 100) {
                                //发短信
                                initSmsCode();
                            } else if (response.getCode() == -100) {
                                Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Asks the server to send an SMS to the phone number in mPhone. Only code 100 starts a new
     * 60-second TimeCount, which makes the button unclickable so another request cannot start
     * during the countdown.
     */
    private void initSmsCode() {
        // 获取验证码
        String sendSmsUrl = Constants.API_GET_VERIFY_CODE + "?"
                + "mobile=" + mPhone;
        OkHttpClientManager.postAsyn(sendSmsUrl, "{}", new OkHttpClientManager.ResultCallback<SmsReturn>() {
            @Override
            public void onError(Request request, Exception e) {
                if (!isAdded()) return;
                ToastUtil.showShort(getActivity(), Constants.NETWORK_ERROR_MSG);
            }

            @Override
            public void onResponse(SmsReturn response) {
                if (!isAdded()) return;
                if (response.getCode() == 100) {
                    Toast.makeText(getActivity(), "验证码已发送，请耐心等待",
                            Toast.LENGTH_SHORT).show();
                    TimeCount timeCount = new TimeCount(ONE_MINUTE, TIME_SECOND);
                    timeCount.start();
                }
            }
        });
    }

    /**
     * Does nothing until the views exist and the fragment is visible. It reads the telephony
     * device id, and any exception from that lookup is caught. If the result is null or empty, it
     * falls back to random digits, then loads the captcha for the chosen id.
     */
    @Override
    protected void lazyLoad() {
        if (!isPrepared || !isVisible) {
            return;
        }
        Log.e("111", "公司注册");
        try {
            TelephonyManager tm = (TelephonyManager) getActivity()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            tmDeviceId = tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each pass appends one digit, (int)(Math.random() * 10), which is in 0..9, giving a
        // 15-character string such as "402918375561230".
        if (TextUtils.isEmpty(tmDeviceId)) { // 如果没有设备号，生成15位随机数字
            tmDeviceId = "";
            for (int i = 0; i < 15; i++) {
                tmDeviceId += String.valueOf((int) (Math.random() * 10));
            }
        }
        // The captcha is requested for tmDeviceId so that the later picture-code check, which
        // sends the same id, can be matched to this image.
        Glide.with(getActivity())
                .load(Constants.API_GET_PIC_CODE + "?deviceId=" + tmDeviceId)
                .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                .into(ivCode);// 这些web服务的方法不要缓存。
    }
}
