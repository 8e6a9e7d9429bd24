/*
 * Shows the signed-in user's delivery addresses in a list and lets them open the add-address
 * screen. onCreate shows a loading dialog, starts the list request, then binds the views. The
 * response callback hides the dialog and switches between the list and a background image, so it
 * relies on initView having run by then. When the add screen returns RESULT_OK, the list is
 * cleared and fetched again, and each fetch builds a new isSelected map and a new UserListAdapter.
 */
package com.melvolor.watershopclient.activity.address;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.melvolor.watershopclient.constant.Constants;
import com.melvolor.watershopclient.R;
import com.melvolor.watershopclient.adapter.UserListAdapter;
import com.melvolor.watershopclient.model.UserAddress;
import com.melvolor.watershopclient.response.UserAddressReturn;
import com.melvolor.watershopclient.utils.OkHttpClientManager;
import com.melvolor.watershopclient.utils.SharedPreferencesUtil;
import com.melvolor.watershopclient.utils.ToastUtil;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserAddressManageActivity extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout llClose;
    /**
     * Addresses from the last successful fetch; each response replaces the reference, and the
     * adapter is built over the current one.
     */
    private List<UserAddress> mUserAddresses;
    private Button btnAddAddress;
    private ImageView ivBg;
    private ListView lvAddress;
    private ProgressDialog pd;
    /**
     * Per-row flags keyed by list position, reset to false on every load and shared with the
     * adapter.
     */
    private Map<Integer, Boolean> isSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_new_manage);
        // The dialog is shown before the request starts so every callback branch can dismiss it.
        initSearchDialog();
        initAddressData();
        initView();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Request code 1 matches the add-address launch in onClick; only a saved address
            // (RESULT_OK) triggers a reload.
            if (requestCode == 1) {
                if (mUserAddresses != null && mUserAddresses.size() >= 0) {
                    mUserAddresses.clear();
                }
                initAddressData();
            }
        }
    }

    /**
     * 初始化地址数据
     */

    private void initAddressData() {

        // Posts an empty JSON object with the token in the query string; the shipping address list
        // in the response feeds the ListView.
        OkHttpClientManager.postAsyn(Constants.API_GET_USER_ALL_ADDRESS + String.format("?token=%s", SharedPreferencesUtil.getUserInfoToken(this)), "{}", new OkHttpClientManager.ResultCallback<UserAddressReturn>() {
            @Override
            public void onError(Request request, Exception e) {
                dissmisDialog();
                // On a request failure the background image replaces the list and no message is
                // shown.
                ivBg.setVisibility(View.VISIBLE);
                lvAddress.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(UserAddressReturn response) {
                // Code 100 means success; a null or empty address list still falls through to the
                // background image.
                if (response.getCode() == 100) {
                    dissmisDialog();
                    mUserAddresses = response.getShippingAddressInfo();
                    if (mUserAddresses != null && mUserAddresses.size() > 0) {
                        ivBg.setVisibility(View.GONE);
                        lvAddress.setVisibility(View.VISIBLE);
                        if(isSelected != null){
                            isSelected=null;
                        }
                        // A new map is built for each load. For example, three addresses give keys
                        // 0, 1 and 2, all mapped to false.
                        isSelected = new HashMap<Integer, Boolean>();

                        for (int i = 0; i < mUserAddresses.size(); i++) {
                            isSelected.put(i, false);
                        }
                        // The adapter receives the list, the flags and both views.
                        UserListAdapter adapter = new UserListAdapter(mUserAddresses, isSelected, UserAddressManageActivity.this, ivBg, lvAddress);
                        lvAddress.setAdapter(adapter);
                    } else {
                        ivBg.setVisibility(View.VISIBLE);
                        lvAddress.setVisibility(View.GONE);
                    }
                } else {
                    dissmisDialog();
                    ivBg.setVisibility(View.VISIBLE);
                    lvAddress.setVisibility(View.GONE);
                    // Failure codes show the server's message, or the generic network text when
                    // none is given.
                    ToastUtil.showShort(UserAddressManageActivity.this, response.getMessage() != null ? response.getMessage() : Constants.NETWORK_ERROR_MSG);
                }
            }
        });

    }

    private void initSaveDialog() {
        pd = new ProgressDialog(this);
        pd.setMessage("正在保存...");
        pd.setCancelable(true);
        pd.show();
    }

    private void initSearchDialog() {
        pd = new ProgressDialog(this);
        pd.setMessage("正在加载...");
        // The dialog is cancelable, so the user can close it with back while the request keeps
        // running.
        pd.setCancelable(true);
        pd.show();
    }

    private void dissmisDialog() {
        // The check lets every callback branch call this even when the user has already closed the
        // dialog.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }

    private void initView() {
        llClose = (LinearLayout) findViewById(R.id.ll_menu_close);
        ivBg = (ImageView) findViewById(R.id.iv_bg);
        lvAddress = (ListView) findViewById(R.id.lv_address);
        btnAddAddress = (Button) findViewById(R.id.btn_add_address);
        llClose.setOnClickListener(this);
        btnAddAddress.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_menu_close:
                finish();
                break;
            case R.id.btn_add_address:
                startActivityForResult(new Intent(this, AddUserAddressActivity.class), 1);
                break;
            default:
                break;
        }
    }

}
