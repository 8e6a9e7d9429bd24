/*
 * Logs a user in with phone and password, and on success stores the member info, token and a login
 * flag through SharedPreferencesUtil before closing. onClick runs the local checks, then doLogin
 * posts the encoded credentials and handles the reply. A jump_activity extra from the caller picks
 * a follow-up screen, or for shop_cart uploads each locally saved cart item to the server cart
 * with the new token. Registration is launched for a result with request code 0, and a RESULT_OK
 * reply closes this screen too; the forgotten-password screen is opened without a result.
 */
package com.melvolor.watershopclient.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvolor.watershopclient.constant.Constants;
import com.melvolor.watershopclient.R;
import com.melvolor.watershopclient.activity.address.AddUserAddressActivity;
import com.melvolor.watershopclient.activity.address.UserAddressManageActivity;
import com.melvolor.watershopclient.model.GoodsItem;
import com.melvolor.watershopclient.model.SKUGoodsItem;
import com.melvolor.watershopclient.response.LoginReturn;
import com.melvolor.watershopclient.response.Return;
import com.melvolor.watershopclient.utils.OkHttpClientManager;
import com.melvolor.watershopclient.utils.SharedPreferencesUtil;
import com.melvolor.watershopclient.utils.ToastUtil;
import com.squareup.okhttp.Request;

import java.util.List;

/**
 * 登陆界面
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private Button btnLogin;
    private TextView tvForgetPwd;
    private Button btnRegister;

    private LinearLayout llClose;

    /**
     * Shown while the login request runs; every branch of the reply handler dismisses it,
     * including the error callback.
     */
    private ProgressDialog mDialog;

    private EditText etLoginPhone;
    private EditText etLoginPass;
    /**
     * Copied from the fields at tap time; doLogin reads these copies, not the fields.
     */
    private String passWord;
    private String phone;

    /**
     * Inclusive bounds: 6 and 16 characters are accepted.
     */
    private static final int PASS_MIN_LENGTH = 6;    //密码最小长度
    private static final int PASS_MAX_LENGTH = 16;    //密码最大长度

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the one used to launch NewRegisterActivity, so a successful
        // registration also closes login and returns to the screen that opened it.
        if (resultCode == RESULT_OK && requestCode == 0) {
            finish();
        }
    }

    private void initView() {
        tvForgetPwd = (TextView) findViewById(R.id.tv_login_forget_pass);
        btnRegister = (Button) findViewById(R.id.tv_login_register);
        btnLogin = (Button) findViewById(R.id.btn_login);
        llClose = (LinearLayout) findViewById(R.id.ll_menu_close);
        etLoginPhone = (EditText) findViewById(R.id.et_login_phone);
        etLoginPass = (EditText) findViewById(R.id.et_login_pass);

        tvForgetPwd.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        llClose.setOnClickListener(this);

        //ProgressDialog
        mDialog = new ProgressDialog(this);
        mDialog.setMessage("正在登录...");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_menu_close:
                finish();
                break;
            //登录
            case R.id.btn_login:
                phone = etLoginPhone.getText().toString();
                passWord = etLoginPass.getText().toString();
                // The phone is only checked for being empty. An empty password and an out-of-range
                // length show the same message.
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.showShort(this, getString(R.string.text_login_phone));
                } else if (TextUtils.isEmpty(passWord)) {
                    ToastUtil.showShort(this, getString(R.string.text_login_pass));
                } else if (passWord.length() < PASS_MIN_LENGTH || passWord.length() > PASS_MAX_LENGTH) {
                    ToastUtil.showShort(this, getString(R.string.text_login_pass));
                } else {
                    doLogin();
                }
                break;
            //忘记密码
            case R.id.tv_login_forget_pass:
                startActivity(new Intent(this, ForgetPwdActivity.class));
                break;
            //注册
            case R.id.tv_login_register:
                startActivityForResult(new Intent(this, NewRegisterActivity.class), 0);
                break;
        }
    }

    private void doLogin() {
        // Shown before the asynchronous request is queued; the callbacks dismiss it.
        mDialog.show();
        String url = Constants.API_LOGIN
                + String.format("?username=%s&password=%s", Uri.encode(phone), Uri.encode(passWord));

        OkHttpClientManager.postAsyn(url, "{}", new OkHttpClientManager.ResultCallback<LoginReturn>() {
            @Override
            public void onError(Request request, Exception e) {
                mDialog.dismiss();
                ToastUtil.showShort(LoginActivity.this, Constants.NETWORK_ERROR_MSG);
            }

            @Override
            public void onResponse(LoginReturn response) {
                // On 100 the member info, the token and the login flag are all written before any
                // follow-up screen starts, so that screen sees a logged-in state.
                if (response.getCode() == 100) {
                    mDialog.dismiss();
                    /*
                    1.设置用户信息
                    2.设置token信息
                    3.设置登存登录态
                    4.判断跳转
                     */
                    SharedPreferencesUtil.setUserInfo(LoginActivity.this, response.getMemberInfo());
                    // The token is stored separately from the member info object; the cart upload
                    // below uses the token straight from the reply.
                    SharedPreferencesUtil.setUserInfoToken(LoginActivity.this, response.getMemberInfo().getToken());
                    SharedPreferencesUtil.putBoolean(LoginActivity.this, "login", true);

                    // The null check is required because switching on a null String throws
                    // NullPointerException. A missing or unrecognised value only leads to
                    // finish().
                    if (getIntent().getStringExtra("jump_activity") != null) {
                        switch (getIntent().getStringExtra("jump_activity")) {
                            case "setting":
                                startActivity(new Intent(LoginActivity.this, SettingActivity.class));
                                break;
                            // shop_cart starts no screen. The uploads are sent asynchronously and
                            // the activity finishes without waiting for their replies.
                            case "shop_cart":
                                //将购物车里的东西添加到服务器购物车
                                List<GoodsItem> goodsItems = SharedPreferencesUtil.getShopCartGoods(LoginActivity.this);
                                // Null means there is no saved cart. Otherwise one request is sent
                                // per item; e.g. three saved items give three uploads.
                                if (goodsItems != null) {
                                    Log.e("111","loginActivity------购物车大小:" + goodsItems.size());
                                    for (int i = 0; i < goodsItems.size(); i++) {
                                        //依次添加到购物车
                                        setGoodsNumToService(goodsItems.get(i), response.getMemberInfo().getToken());
                                    }
                                }
                                break;
                            case "add_address":
                                startActivity(new Intent(LoginActivity.this, AddUserAddressActivity.class));
                                break;
                            case "address":
                                startActivity(new Intent(LoginActivity.this, UserAddressManageActivity.class));
                                break;
                            case "wallet":
                                startActivity(new Intent(LoginActivity.this,WalletActivity.class));
                                break;
                        }
                    }

                    // Reached for every jump_activity value, including none.
                    finish();
                } else if (response.getCode() == -99) {
                    // -99 shows its own string resource. Any other non-100 code shows the server
                    // message, or the network-error text when that message is empty.
                    mDialog.dismiss();
                    ToastUtil.showShort(LoginActivity.this, getString(R.string.text_login_wrong_pass));
                } else {
                    mDialog.dismiss();
                    ToastUtil.showShort(LoginActivity.this, TextUtils.isEmpty(response.getMessage())
                            ? Constants.NETWORK_ERROR_MSG : response.getMessage());
                }
            }
        });
    }

    /**
     * Sends only the first SKU entry with the item's in-cart count, so skuInfo must hold at least
     * one entry or get(0) throws. An empty token skips the request entirely.
     */
    private void setGoodsNumToService(GoodsItem goodsItem, String token) {
        List<SKUGoodsItem> skuInfo = goodsItem.getSKUInfo();
        SKUGoodsItem skuGoodsItem = skuInfo.get(0);

        if(!TextUtils.isEmpty(token)) {
            String url = Constants.API_SET_GOODS_TO_SHOPPING_CART
                    + String.format("?token=%s&skuId=%s&skuCode=%s&count=%s",
                    token,skuGoodsItem.getId(),skuGoodsItem.getSkuCode(),goodsItem.getProductInCart());

            //添加至购物车
            OkHttpClientManager.postAsyn(url, "{}",
                    new OkHttpClientManager.ResultCallback<Return>() {
                        @Override
                        public void onError(Request request, Exception e) {
                            ToastUtil.showShort(LoginActivity.this, Constants.NETWORK_ERROR_MSG);
                        }

                        @Override
                        public void onResponse(Return returns) {
                            // Replies other than 100 are ignored; nothing is shown to the user.
                            if(returns.getCode() == 100){
                                Log.e("111","LoginActivity-----添加产品至购物车成功");
                            }
                        }
                    });
        }
    }
}
