/*
 * Resets a forgotten password through a chain of server calls, reusing the registration layout
 * with the invite-code field hidden. Requesting an SMS code first posts the typed picture code
 * with the device id. Only on a 100 reply does it ask the server to text the phone and start a
 * one-minute countdown on the button. Confirming checks phone length, matching passwords and a
 * 6–16 length locally, verifies the SMS code, and only on a 100 reply posts the new password and
 * closes on success. The phone number is carried between these steps in mPhone, and every request
 * goes through OkHttpClientManager.postAsyn with an empty JSON body, the data riding in the query
 * string.
 */
package com.melvolor.watershopclient.activity;

import android.net.Uri;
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
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melvolor.watershopclient.constant.Constants;
import com.melvolor.watershopclient.R;
import com.melvolor.watershopclient.response.Return;
import com.melvolor.watershopclient.response.SmsReturn;
import com.melvolor.watershopclient.utils.OkHttpClientManager;
import com.melvolor.watershopclient.utils.ToastUtil;
import com.squareup.okhttp.Request;

/**
 * 忘记密码
 *
 */
public class ForgetPwdActivity extends AppCompatActivity implements View.OnClickListener {

	private EditText etPhone;
	// 短信验证码
	private EditText etSmsCode;

	// 密码
	private EditText etRegPass;
	// 再次输入密码
	private EditText etRegAgainPass;
	// 邀请码
	private EditText etInviteCode;

	/**
	 * Picture code field; its text is sent to the picture-code check before any SMS is requested.
	 */
	private EditText etIvCode;

	// 获取短信验证码
	private Button btnGetCode;
	//确定
	private Button btnConfirm;

	/**
	 * Set by getCode or doResetPwd. Later requests read the number from here rather than from the
	 * field, so it holds whatever was typed when the last of those two ran.
	 */
	private String mPhone;

	private LinearLayout llClose;
	private TextView tvTitle;

	/**
	 * Sent with both the image request and its verification so the server can pair the shown image
	 * with the typed code; both calls must use this same value.
	 */
	private String tmDeviceId;
	private ImageView ivCode;

	/**
	 * Inclusive bounds for the new password: 6 and 16 characters pass, 5 and 17 fail.
	 */
	private static final int PASS_MIN_LENGTH = 6;
	private static final int PASS_MAX_LENGTH = 16;
	/**
	 * Countdown units in milliseconds: one tick per 1000 ms over 60000 ms.
	 */
	private static final int TIME_SECOND = 1000;
	private static final int ONE_MINUTE = 60*1000;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		initView();
	}

	private void initView() {
		llClose = (LinearLayout) findViewById(R.id.ll_menu_close);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("忘记密码");

		etPhone = (EditText) findViewById(R.id.et_reg_phone);
		etIvCode = (EditText) findViewById(R.id.et_confirm_code);
		etSmsCode = (EditText) findViewById(R.id.et_getcode);
		etRegPass = (EditText) findViewById(R.id.et_reg_pass);
		etRegAgainPass = (EditText) findViewById(R.id.et_reg_passagain);
		etInviteCode = (EditText) findViewById(R.id.et_reg_invite_code);
		// Hidden because the shared registration layout's invite field has no role in a reset.
		etInviteCode.setVisibility(View.GONE);

		btnGetCode = (Button) findViewById(R.id.btn_getcode);
		btnConfirm = (Button) findViewById(R.id.btn_reg);
		btnConfirm.setText("确定");

		btnGetCode.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);
		llClose.setOnClickListener(this);

		//获取设备ID，用于图片验证码
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// Read once here and reused for every image refresh and picture-code check.
		tmDeviceId = tm.getDeviceId();

		ivCode = (ImageView) findViewById(R.id.iv_showCode);
		ivCode.setOnClickListener(this);
		// Both Glide caches are off because the URL never changes; a cached copy would show the
		// previous image instead of a new code.
		Glide.with(this)
				.load(Constants.API_GET_PIC_CODE + "?deviceId=" + tmDeviceId)
				.diskCacheStrategy(DiskCacheStrategy.NONE)  //不缓存
				.skipMemoryCache(true)
				.into(ivCode);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_menu_close:
				finish();
				break;
			//刷新图片验证码
			case R.id.iv_showCode:
				// Same request as in initView. Only the disabled caches make each tap fetch a
				// fresh image.
				Glide.with(this)
						.load(Constants.API_GET_PIC_CODE + "?deviceId=" + tmDeviceId)
						.diskCacheStrategy(DiskCacheStrategy.NONE)  //不缓存
						.skipMemoryCache(true)
						.into(ivCode);
				break;
			case R.id.btn_getcode:
				getCode();
				break;
			case R.id.btn_reg:
				doResetPwd();
				break;
		}
	}

	//1.先检查验证码是否正确 2.设置密码
	private void doResetPwd() {

		//检测手机号及密码输入是否一致
		mPhone = etPhone.getText().toString();
		// Exactly 11 characters are required; the characters themselves are not checked.
		if (mPhone.length() != 11) {
			Toast.makeText(getApplicationContext(), "手机号有误 请重新输入", Toast.LENGTH_SHORT).show();
		} else if (!etRegPass.getText().toString().equals(etRegAgainPass.getText().toString())) {
			Toast.makeText(getApplicationContext(), "两次密码输入不一致", Toast.LENGTH_SHORT).show();
		} else {
			//判断输入密码长度 6--16
			if (etRegPass.getText().toString().length() < PASS_MIN_LENGTH
					|| etRegPass.getText().toString().length() > PASS_MAX_LENGTH) {
				// Out-of-range lengths, e.g. 5 characters, show the hint and send nothing.
				ToastUtil.showShort(this, R.string.text_account_security_pwd_new_hint);
			} else {
				// A network call happens only after every local check passes; checkCode then
				// chains to setNewPwd.
				checkCode();
			}
		}
	}

	/**
	 * Verifies the SMS code for mPhone; its reply decides whether setNewPwd runs. The values are
	 * inserted into the query as typed.
	 */
	private void checkCode() {
		String url = Constants.API_VERIFY_SMS_CODE
				+ String.format("?mobile=%s&smsVerifyCode=%s", mPhone, etSmsCode.getText().toString());

		OkHttpClientManager.postAsyn(url, "{}", new OkHttpClientManager.ResultCallback<Return>() {
			@Override
			public void onError(Request request, Exception e) {
				Toast.makeText(getApplicationContext(), Constants.NETWORK_ERROR_MSG, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(Return response) {
				//返回验证码正确，继续执行修改密码操作
				if(response.getCode() == 100){
					// The password change is posted only after a 100 reply; any other code shows
					// one combined phone-or-code message.
					setNewPwd();
				}else{
					Toast.makeText(getApplicationContext(),"手机或验证码有误",Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	/**
	 * Phone, SMS code and password are each passed through Uri.encode, so characters such as & or
	 * spaces in the password cannot split the query. The code and password fields are read at this
	 * moment, not when the code was verified.
	 */
	private void setNewPwd() {
		String baseUrl = Constants.API_FORGET_PASSWORD;
		String url = baseUrl
				+ String.format("?mobile=%s&smsVerifyCode=%s&password=%s",
				Uri.encode(mPhone), Uri.encode(etSmsCode.getText().toString()), Uri.encode(etRegPass.getText().toString()));
		Log.e("111","修改密码-----url:" + baseUrl);
		OkHttpClientManager.postAsyn(url, "{}", new OkHttpClientManager.ResultCallback<Return>() {
			@Override
			public void onError(Request request, Exception e) {
				Toast.makeText(ForgetPwdActivity.this, Constants.NETWORK_ERROR_MSG, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(Return returns) {
				// On 100 the screen closes and returns to whichever screen opened it.
				if(returns.getCode() == 100){
					Toast.makeText(ForgetPwdActivity.this, "设置密码成功", Toast.LENGTH_SHORT).show();
					finish();
				}else{
					// Falls back to the network-error text when the server message is empty.
					Toast.makeText(ForgetPwdActivity.this, TextUtils.isEmpty(returns.getMessage())
							? Constants.NETWORK_ERROR_MSG : returns.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}


	/**
	 * Checks run in order: empty phone, empty picture code, then phone length not 11. The first
	 * failing check shows its toast and stops; e.g. a 10-digit phone with the picture code filled
	 * reaches the third message.
	 */
	private void getCode() {
		mPhone = etPhone.getText().toString();
		if (TextUtils.isEmpty(mPhone)) {
			Toast.makeText(getApplicationContext(), "请输入手机号码", Toast.LENGTH_SHORT).show();
		} else {
			String picCode = etIvCode.getText().toString();
			if (TextUtils.isEmpty(picCode)) {
				Toast.makeText(getApplicationContext(), "请输入图片验码", Toast.LENGTH_SHORT).show();
			} else {
				if (mPhone.length() != 11) {
					Toast.makeText(getApplicationContext(), "手机号有误 请重新输入", Toast.LENGTH_SHORT).show();
				} else {
					//1.检测图片验证码是否正确
					//2.正确后，发送短信验证码,并开始倒计时
					checkImgCode(picCode);
				}
			}
		}
	}

	/**
	 * Only 100 and -100 are handled. Any other reply code shows nothing and starts no SMS request.
	 */
	private void checkImgCode(String picCode) {
		String url = Constants.API_VERIFY_PIC_CODE
				+ String.format("?VerifyCode=%s&deviceId=%s",
					picCode, tmDeviceId);
		OkHttpClientManager.postAsyn(url, "{}", new OkHttpClientManager.ResultCallback<Return>() {
			@Override
			public void onError(Request request, Exception e) {
				Toast.makeText(ForgetPwdActivity.this, Constants.NETWORK_ERROR_MSG, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(Return response) {
				//验证成功，发送验证码到手机
				if (response.getCode() == 100) {
					initSmsCode();
				} else if (response.getCode() == -100) {
					Toast.makeText(ForgetPwdActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Asks the server to text mPhone. The countdown starts only on a 100 reply, so a failed send
	 * leaves the button usable.
	 */
	private void initSmsCode() {

		String url = Constants.API_GET_VERIFY_CODE + "?mobile=" + mPhone;

		OkHttpClientManager.postAsyn(url, "{}", new OkHttpClientManager.ResultCallback<SmsReturn>() {
			@Override
			public void onError(Request request, Exception e) {
				Toast.makeText(ForgetPwdActivity.this, Constants.NETWORK_ERROR_MSG, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(SmsReturn response) {
				if (response.getCode() == 100) {
					Toast.makeText(ForgetPwdActivity.this, "验证码已发送，请耐心等待", Toast.LENGTH_SHORT).show();
					// A new timer is created for each successful send: 60000 ms in 1000 ms steps.
					TimeCount timeCount = new TimeCount(ONE_MINUTE, TIME_SECOND);
					timeCount.start();
				}
			}
		});

	}

	//	获取短信验证码倒计时
	class TimeCount extends CountDownTimer {

		/**
		 * Passes the total duration and tick interval, both in milliseconds, straight to
		 * CountDownTimer.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Restores the label and re-enables the button so a new code can be requested.
			btnGetCode.setText(R.string.text_reg_getcode);
			btnGetCode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Each tick keeps the button disabled and shows whole seconds left. For example, 42500
			// ms remaining shows 42, because integer division truncates.
			btnGetCode.setClickable(false);
			btnGetCode.setText(getResources().getString(R.string.text_reg_time_count)
					+ millisUntilFinished / TIME_SECOND
					+ getResources().getString(R.string.text_reg_time_second));
		}
	}

}
