/*
 * Lets the user enter a new shipping address and saves it to the server. onCreate binds the views,
 * fetches an optional HTML remark for the page and asks for location permission. Tapping the
 * address field opens SearchAddressFromGDActivity with request code 0, and its result fills
 * poiAddress and the two address fields. Submit checks the inputs, builds a UserAddress from the
 * fields, the chosen place and the stored user id, then saveUserAddress posts it as JSON. A code
 * of 100 returns RESULT_OK and closes the screen, and when the screen is opened with FromType
 * "addressOrderList" the new address is marked as default.
 */
package com.melvolor.watershopclient.activity.address;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melvolor.watershopclient.constant.Constants;
import com.melvolor.watershopclient.R;
import com.melvolor.watershopclient.model.DirectionData;
import com.melvolor.watershopclient.model.POIAddress;
import com.melvolor.watershopclient.model.UserAddress;
import com.melvolor.watershopclient.response.DirectionReturn;
import com.melvolor.watershopclient.response.UserAddressReturn;
import com.melvolor.watershopclient.utils.GsonUtil;
import com.melvolor.watershopclient.utils.OkHttpClientManager;
import com.melvolor.watershopclient.utils.SharedPreferencesUtil;
import com.melvolor.watershopclient.utils.ToastUtil;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.squareup.okhttp.Request;

import java.util.ArrayList;

public class AddUserAddressActivity extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout llClose;
    private EditText etUserName;
    private EditText etUserMobile;
    private EditText etHouseNumber;
    private TextView tvSelectUserAddress;
    private EditText etDetailUserAddress;
    private Button btnSubmit;
    private ScrollView svAddress;
    private TextView tvAddressDirection;

    /**
     * Place picked on the search screen. Only onActivityResult sets it, and submit reads its
     * province, city, district, coordinates and title.
     */
    private POIAddress poiAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_user_address);
        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the search screen's result (request code 0) is handled. The detail field is
        // prefilled with city, district and place text joined with no separator, and the user can
        // still edit it.
        if (resultCode == RESULT_OK && requestCode == 0) {
            poiAddress = (POIAddress) data.getSerializableExtra("poiAddress");
            tvSelectUserAddress.setText(poiAddress.getTitle());
            etDetailUserAddress.setText(poiAddress.getCity() + poiAddress.getDistrict() + poiAddress.getText());
        }
    }

    /**
     * 初始化
     */
    private void initView() {
        llClose = (LinearLayout) findViewById(R.id.ll_menu_close);
        etUserName = (EditText) findViewById(R.id.et_user_name);
        etUserMobile = (EditText) findViewById(R.id.et_user_mobile);
        etHouseNumber = (EditText) findViewById(R.id.et_house_number);
        tvSelectUserAddress = (TextView) findViewById(R.id.tv_select_user_address);
        etDetailUserAddress = (EditText) findViewById(R.id.et_detail_user_address);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        svAddress = (ScrollView) findViewById(R.id.sv_address);
        tvAddressDirection = (TextView) findViewById(R.id.tv_address_direction);

        tvSelectUserAddress.setOnClickListener(this);
        llClose.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);

        // The remark request is asynchronous, so the permission dialog can appear before the
        // remark arrives.
        initAddressRemark();
        checkPermission();
    }

    /**
     * 检查权限
     */
    private void checkPermission() {
        // Both outcomes are only logged, so nothing on this screen changes whether location access
        // is granted or denied.
        PermissionListener permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                Log.e("111", "权限通过");
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                Log.e("111", "权限拒绝");
            }

        };

        new TedPermission(this)
                .setPermissionListener(permissionlistener)
                .setDeniedMessage(R.string.permission_location)
                .setDeniedCloseButtonText("拒绝")
                .setGotoSettingButtonText("去设置")
                .setPermissions(
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                .check();
    }

    /**
     * 请求地址说明，有内容时显示。
     */
    private void initAddressRemark() {
        // The request sends an empty JSON body with type=2 in the query. Failures are ignored, so
        // the remark area stays as the layout defines it.
        OkHttpClientManager.postAsyn(Constants.API_GET_USE_DIRECTION + "?type=2", "{}", new OkHttpClientManager.ResultCallback<DirectionReturn>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(DirectionReturn response) {
                // The remark area is shown only when the code is 100, agreement info is present
                // and its content is non-empty. The content is rendered as HTML.
                if (response.getCode() == 100) {
                    DirectionData agreementInfo = response.getAgreementInfo();
                    if (agreementInfo != null) {
                        String agreementContent = agreementInfo.getAgreementContent();
                        if(!TextUtils.isEmpty(agreementContent)){
                            svAddress.setVisibility(View.VISIBLE);
                            tvAddressDirection.setText(Html.fromHtml(agreementContent));
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_menu_close: {
                // Closing without saving sets no result, so a caller waiting on RESULT_OK does
                // nothing.
                this.finish();
            }
            break;
            case R.id.tv_select_user_address: {
                startActivityForResult(new Intent(this, SearchAddressFromGDActivity.class), 0);
            }
            break;
            case R.id.btn_submit: {
                String userName = etUserName.getText().toString().trim();
                String userMobile = etUserMobile.getText().toString().trim();
                String detailAddress = etDetailUserAddress.getText().toString().trim();
                String houseNumber = etHouseNumber.getText().toString().trim();
                // Checks run in this order and stop at the first failure. Each break leaves the
                // whole switch, so no request is sent.
                if (TextUtils.isEmpty(userName)) {
                    ToastUtil.showShort(this, "请填写联系人");
                    break;
                } else if (TextUtils.isEmpty(userMobile)) {
                    ToastUtil.showShort(this, "请填写联系电话");
                    break;
                } else if (userMobile.length() > 11) {
                    ToastUtil.showShort(this, "请填写正确的联系号码");
                    break;
                } else if (TextUtils.isEmpty(tvSelectUserAddress.getText().toString().trim())) {
                    ToastUtil.showShort(this, "请设置收货地址");
                    break;
                } else if (TextUtils.isEmpty(detailAddress)) {
                    ToastUtil.showShort(this, "请填写收货地址");
                    break;
                }

                UserAddress userAddress = new UserAddress();
                // The address text is whatever the user left in the detail field. Region,
                // coordinates and place name below come from the selected place instead.
                userAddress.setShipTo(userName);//收货人真实姓名
                userAddress.setPhone(userMobile);//收货人手机号
                userAddress.setAddress(detailAddress);//收货人地址
                userAddress.setHouseNumber(houseNumber);//收货人门牌号
                userAddress.setProvinceName(poiAddress.getProvince());
                userAddress.setCityName(poiAddress.getCity());
                userAddress.setDistrictName(poiAddress.getDistrict());
                userAddress.setLatitude(poiAddress.getLatitude());
                userAddress.setLongitude(poiAddress.getLongitude());
                // The owner id comes from the user info stored in shared preferences, not from
                // anything entered on this screen.
                userAddress.setUserId(SharedPreferencesUtil.getUserInfo(this).getId());
                userAddress.setPoinName(poiAddress.getTitle());

                // When the screen is opened from the order address list, the new address becomes
                // the default. Otherwise the model's own default flag is left untouched.
                if ("addressOrderList".equals(getIntent().getStringExtra("FromType"))) {
                    userAddress.setIsDefault(true);
                }

                saveUserAddress(userAddress);
            }
            break;

        }
    }

    /**
     * 保存用户新地址
     */
    private void saveUserAddress(UserAddress userAddress) {
        Log.e("111", "添加地址url:" + "http://api.shop.example/Member/EditShippingAddress");
        Log.e("111", "添加地址body:" + GsonUtil.toJson(userAddress));
        //请求保存地址接口
        OkHttpClientManager.postAsyn(Constants.API_SAVE_USER_ADDRESS + "?token=" + SharedPreferencesUtil.getUserInfoToken(AddUserAddressActivity.this), GsonUtil.toJson(userAddress), new OkHttpClientManager.ResultCallback<UserAddressReturn>() {

            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showShort(AddUserAddressActivity.this, Constants.NETWORK_ERROR_MSG);
            }

            // A code of 100 means the address was saved. RESULT_OK lets the caller react, and
            // AddressOrderListActivity then closes too. Any other code shows the server message,
            // or the generic network error text if there is none.
            @Override
            public void onResponse(UserAddressReturn response) {
                if (response.getCode() == 100) {
                    ToastUtil.showShort(AddUserAddressActivity.this, "添加成功");
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtil.showShort(AddUserAddressActivity.this, response.getMessage() != null ? response.getMessage() : Constants.NETWORK_ERROR_MSG);
                }
            }
        });

    }
}
