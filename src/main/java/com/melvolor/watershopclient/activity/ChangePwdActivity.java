/*
 * Lets a signed-in user change their password. Three fields collect the current password, the new
 * one and the new one repeated. The button checks them locally and posts them to the set-password
 * endpoint, and tapping the title bar closes the screen. The cached user from
 * SharedPreferencesUtil supplies the mobile number for the request, and a successful reply
 * replaces that cache before the activity finishes.
 */
package com.melvolor.watershopclient.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.melvolor.watershopclient.constant.Constants;
import com.melvolor.watershopclient.R;
import com.melvolor.watershopclient.model.User;
import com.melvolor.watershopclient.response.ChangePwdReturn;
import com.melvolor.watershopclient.utils.OkHttpClientManager;
import com.melvolor.watershopclient.utils.SharedPreferencesUtil;
import com.melvolor.watershopclient.utils.ToastUtil;
import com.squareup.okhttp.Request;

public class ChangePwdActivity extends AppCompatActivity implements View.OnClickListener{

    private EditText mEtPass;
    private EditText mEtPassNew;
    private EditText mEtPassConfirm;
    private RelativeLayout rlTitle;
    private Button btnChangePwd;

    /**
     * Cached account, read once in initView; only its mobile number is used, to say whose password
     * the request changes.
     */
    private User user;

    /**
     * Inclusive bounds on the new password's length: 6 and 18 characters pass, while 5 or 19 are
     * rejected.
     */
    private static final int MIN_LENGTH = 6;
    private static final int MAX_LENGTH = 18;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);
        initView();
    }

    private void initView() {
        mEtPass = (EditText) findViewById(R.id.et_password);
        mEtPassNew = (EditText) findViewById(R.id.et_password_new);
        mEtPassConfirm = (EditText) findViewById(R.id.et_password_confirm);
        rlTitle = (RelativeLayout) findViewById(R.id.rl_title);
        btnChangePwd = (Button) findViewById(R.id.btn_change_pwd);

        btnChangePwd.setOnClickListener(this);
        rlTitle.setOnClickListener(this);

        user = SharedPreferencesUtil.getUserInfo(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_title:
                finish();
                break;
            case R.id.btn_change_pwd:
                // The soft keyboard is hidden on every submit tap, before validation and whether
                // or not it then passes.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mEtPassConfirm.getWindowToken(), 0);
                // Length is checked before the match, so a too-short new password reports the
                // length rule even when the two entries also differ. The current password gets no
                // local check and may be empty.
                if(mEtPassNew.getText().toString().length() > MAX_LENGTH || mEtPassNew.getText().toString().length() < MIN_LENGTH){
                    ToastUtil.showShort(this,"密码必须为6-18位");
                    break;
                }else if(!mEtPassConfirm.getText().toString().equals(mEtPassNew.getText().toString())){
                    ToastUtil.showShort(this,"两次输入密码不一致");
                    break;
                }
                Log.e("111","修改密码接口："+"http://api.shopservice.example/Member/SetPassword");
                // All three values travel in the query string, each passed through Uri.encode so
                // characters such as & or + cannot split the query (a&b becomes a%26b). The body
                // is just an empty JSON object.
                OkHttpClientManager.postAsyn(Constants.API_SET_PASSWORD+ String.format("?mobile=%s&password=%s&oPassword=%s",
                        Uri.encode(user.getMobile()),
                        Uri.encode(mEtPassNew.getText().toString()),
                        Uri.encode(mEtPass.getText().toString())), "{}",
                        new OkHttpClientManager.ResultCallback<ChangePwdReturn>() {
                            @Override
                            public void onError(Request request, Exception e) {
                                ToastUtil.showShort(ChangePwdActivity.this,Constants.NETWORK_ERROR_MSG);
                            }

                            @Override
                            public void onResponse(ChangePwdReturn response) {
                                // Code 100 is success, and the returned member info overwrites the
                                // cached user. Code -99 gets its own wrong-old-password message.
                                // Any other code shows the server message, or the generic network
                                // error text when that message is empty.
                                if(response.getCode() == 100){
                                    ToastUtil.showShort(ChangePwdActivity.this,"修改成功");
                                    SharedPreferencesUtil.setUserInfo(ChangePwdActivity.this, response.getMemberInfo());
                                    finish();
                                }else if(response.getCode() == -99){
                                    ToastUtil.showShort(ChangePwdActivity.this,"原密码错误");
                                }else{
                                    ToastUtil.showShort(ChangePwdActivity.this, TextUtils.isEmpty(response.getMessage())
                                            ? Constants.NETWORK_ERROR_MSG : response.getMessage());
                                }

                            }
                        });
                break;
            default:
                break;
        }
    }
}
