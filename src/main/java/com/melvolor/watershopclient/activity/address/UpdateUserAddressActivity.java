/*
 * Lets the user edit one saved delivery address, passed in as a serialized UserAddress extra, by
 * prefilling a form from it and posting the edited record to the server. onCreate binds the views
 * before initAddressData fills them. Tapping the address line opens SearchAddressFromGDActivity
 * for a result, and a place picked there is kept in poiAddress. The submit button checks the form
 * and builds a new UserAddress that keeps the original id, then updateUserAddress posts it. On
 * success the screen returns RESULT_OK to its caller and closes.
 */
package com.melvolor.watershopclient.activity.address;

import android.content.Intent;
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
import com.melvolor.watershopclient.model.POIAddress;
import com.melvolor.watershopclient.model.UserAddress;
import com.melvolor.watershopclient.response.UserAddressReturn;
import com.melvolor.watershopclient.utils.GsonUtil;
import com.melvolor.watershopclient.utils.OkHttpClientManager;
import com.melvolor.watershopclient.utils.SharedPreferencesUtil;
import com.melvolor.watershopclient.utils.ToastUtil;
import com.squareup.okhttp.Request;

public class UpdateUserAddressActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText etUserName, etUserMobile, etHouseNumber, etDetailUserAddress;
    private TextView tvTitle, tvSelectUserAddress;
    private LinearLayout llClose;
    private Button btnSubmit;
    /**
     * The record passed in by the caller. Its id is reused on submit so the server edits this
     * entry, and its location fields are the fallback when no new place is picked.
     */
    private UserAddress userAddressFromList;
    /**
     * The place chosen in the search screen. It stays null until a pick returns, which is how
     * onClick decides whether to take location fields from it or from userAddressFromList.
     */
    private POIAddress poiAddress;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_user_address);
        initView();
        // initAddressData writes into the views, so it must run after initView has bound them.
        initAddressData();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK result for request code 0, the place search started in onClick, is
        // handled. A cancelled search leaves the shown place and poiAddress unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                poiAddress = (POIAddress) data.getSerializableExtra("poiAddress");
                tvSelectUserAddress.setText(poiAddress.getTitle());
                // The detail field is replaced by city, district and text joined with no
                // separators, overwriting what the user typed; they can still edit it before
                // submitting.
                etDetailUserAddress.setText(poiAddress.getCity() + poiAddress.getDistrict() + poiAddress.getText());
            }
        }
    }


    private void initAddressData() {
        // Reads the address to edit from the "userAddress" extra set by the launching screen.
        userAddressFromList = (UserAddress) getIntent().getSerializableExtra("userAddress");
        etUserName.setText(userAddressFromList.getShipTo());
        etUserMobile.setText(userAddressFromList.getPhone());
        tvSelectUserAddress.setText(userAddressFromList.getPoinName());
        etDetailUserAddress.setText(userAddressFromList.getAddress());
        // The house number may be absent on the stored record, so the field is only filled when it
        // is present.
        if (userAddressFromList.getHouseNumber() != null) {
            etHouseNumber.setText(userAddressFromList.getHouseNumber());
        }
    }


    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        // The title is set in code to mark this screen as editing an existing address.
        tvTitle.setText("修改地址");
        llClose = (LinearLayout) findViewById(R.id.ll_menu_close);
        etUserName = (EditText) findViewById(R.id.et_user_name);
        etUserMobile = (EditText) findViewById(R.id.et_user_mobile);
        etHouseNumber = (EditText) findViewById(R.id.et_house_number);
        tvSelectUserAddress = (TextView) findViewById(R.id.tv_select_user_address);
        etDetailUserAddress = (EditText) findViewById(R.id.et_detail_user_address);
        btnSubmit = (Button) findViewById(R.id.btn_submit);

        tvSelectUserAddress.setOnClickListener(this);
        llClose.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_menu_close:
                finish();
                break;
            case R.id.tv_select_user_address:
                // Request code 0 is what onActivityResult checks to recognise the place search
                // result.
                startActivityForResult(new Intent(this, SearchAddressFromGDActivity.class), 0);

                break;
            case R.id.btn_submit:
                // Values are trimmed, so input made only of spaces counts as empty in the checks
                // below.
                String userName = etUserName.getText().toString().trim();
                String userMobile = etUserMobile.getText().toString().trim();
                String detailAddress = etDetailUserAddress.getText().toString().trim();
                String houseNumber = etHouseNumber.getText().toString().trim();
                // Checks run in the order name, phone, selected place, detail address; the first
                // empty one shows a toast and stops submission. The house number is never checked
                // and may be sent empty.
                if (TextUtils.isEmpty(userName)) {
                    ToastUtil.showShort(this, "请填写联系人");
                    return;
                }
                if (TextUtils.isEmpty(userMobile)) {
                    ToastUtil.showShort(this, "请填写联系电话");
                    return;
                }
                String userAddress = tvSelectUserAddress.getText().toString().trim();
                if (TextUtils.isEmpty(userAddress)) {
                    ToastUtil.showShort(this, "请设置收货地址");
                    return;
                }

                if (TextUtils.isEmpty(detailAddress)) {
                    ToastUtil.showShort(this, "请填写收货地址");
                    return;
                }
                // A fresh object is built, so userAddressFromList is not modified here, and the
                // form can be submitted again after a failed request.
                UserAddress userAddressForSubmit = new UserAddress();
                userAddressForSubmit.setShipTo(userName);
                userAddressForSubmit.setPhone(userMobile);
                userAddressForSubmit.setAddress(detailAddress);
                userAddressForSubmit.setHouseNumber(houseNumber);
                // The user id comes from the stored login info, and the record id from the
                // original entry ties the request to that entry.
                userAddressForSubmit.setUserId(SharedPreferencesUtil.getUserInfo(this).getId());
                userAddressForSubmit.setId(userAddressFromList.getId());
                // For example, if the user only changed the phone number, poiAddress is still null
                // and province, city, district, coordinates and place name are copied unchanged
                // from the original record.
                if (poiAddress != null) {
                    userAddressForSubmit.setProvinceName(poiAddress.getProvince());
                    userAddressForSubmit.setCityName(poiAddress.getCity());
                    userAddressForSubmit.setDistrictName(poiAddress.getDistrict());
                    userAddressForSubmit.setLatitude(poiAddress.getLatitude());
                    userAddressForSubmit.setLongitude(poiAddress.getLongitude());
                    userAddressForSubmit.setPoinName(poiAddress.getTitle());
                } else {
                    userAddressForSubmit.setProvinceName(userAddressFromList.getProvinceName());
                    userAddressForSubmit.setCityName(userAddressFromList.getCityName());
                    userAddressForSubmit.setDistrictName(userAddressFromList.getDistrictName());
                    userAddressForSubmit.setLatitude(userAddressFromList.getLatitude());
                    userAddressForSubmit.setLongitude(userAddressFromList.getLongitude());
                    userAddressForSubmit.setPoinName(userAddressFromList.getPoinName());
                }
                updateUserAddress(userAddressForSubmit);
                break;
            default:
                break;
        }
    }

    private void updateUserAddress(UserAddress userAddress) {
        Log.e("111", "修改地址url:http://api.shop-backend.example/Member/EditShippingAddress");
        Log.e("111", "修改地址body:" + GsonUtil.toJson(userAddress));
        // The login token goes in the query string and the record is sent as JSON in the body; the
        // outcome is handled in the callback below.
        OkHttpClientManager.postAsyn(Constants.API_SAVE_USER_ADDRESS + "?token=" + SharedPreferencesUtil.getUserInfoToken(this),
                GsonUtil.toJson(userAddress), new OkHttpClientManager.ResultCallback<UserAddressReturn>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // Any request failure shows the generic network message and keeps the form
                        // filled so the user can try again.
                        ToastUtil.showShort(UpdateUserAddressActivity.this, Constants.NETWORK_ERROR_MSG);
                    }

                    @Override
                    public void onResponse(UserAddressReturn response) {
                        Log.e("111", "修改地址返回：" + response.getCode());
                        // Code 100 is the only response code treated as success; RESULT_OK tells
                        // the caller the edit was saved.
                        if (response.getCode() == 100) {
                            ToastUtil.showShort(UpdateUserAddressActivity.this, "修改成功");
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            // Any other code shows the server's message, or the generic network
                            // message when the server gives none.
                            ToastUtil.showShort(UpdateUserAddressActivity.this, response.getMessage() != null ? response.getMessage() : Constants.NETWORK_ERROR_MSG);
                        }
                    }
                });
    }

}
