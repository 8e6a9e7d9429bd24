/*
 * Lists the user's shipping addresses fetched from the server and lets the user pick one as the
 * default. initData requests the list with the stored token. Tapping a row opens a confirmation
 * dialog, and confirming calls setDefaultAddress. That request posts the address id and, on code
 * 100, returns RESULT_OK to the caller and finishes. Nothing in this class touches the cart
 * itself; it only shows the warning and reports the result.
 */
package com.melvolor.watershopclient.activity.address;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.melvolor.watershopclient.R;
import com.melvolor.watershopclient.adapter.SelectUserAddressAdapter;
import com.melvolor.watershopclient.constant.Constants;
import com.melvolor.watershopclient.model.UserAddress;
import com.melvolor.watershopclient.response.Return;
import com.melvolor.watershopclient.response.UserAddressReturn;
import com.melvolor.watershopclient.utils.OkHttpClientManager;
import com.melvolor.watershopclient.utils.SharedPreferencesUtil;
import com.melvolor.watershopclient.utils.ToastUtil;
import com.squareup.okhttp.Request;

import java.util.List;

/**
 * 首页选择收货地址：选中的地址设为默认地址，并清空购物车
 */
public class SelectShoppingAddress extends AppCompatActivity implements View.OnClickListener {
    private LinearLayout llClose;
    private RecyclerView rvAddress;
    /**
     * Filled from the list response; item clicks index into it, so it must stay the same list that
     * was handed to the adapter.
     */
    private List<UserAddress> mUserAddressList;
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_shopping_address);
        initView();
        initData();
    }

    /**
     * view初始化
     */
    private void initView() {
        llClose = (LinearLayout) findViewById(R.id.ll_menu_close);
        llClose.setOnClickListener(this);
        rvAddress = (RecyclerView) findViewById(R.id.rv_address);
        rvAddress.setLayoutManager(new LinearLayoutManager(this));
    }

    private void initData() {
        //请求收货地址列表接口
        OkHttpClientManager.postAsyn(Constants.API_GET_USER_ALL_ADDRESS + String.format("?token=%s", SharedPreferencesUtil.getUserInfoToken(this)), "{}", new OkHttpClientManager.ResultCallback<UserAddressReturn>() {

            @Override
            public void onError(Request request, Exception e) {
                // A failed request just hides the list, with no message to the user.
                rvAddress.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(UserAddressReturn response) {
                // 100 is the success code checked throughout; any other code changes nothing on
                // screen.
                if (response.getCode() == 100) {
                    mUserAddressList = response.getShippingAddressInfo();
                    // A null or empty list hides the RecyclerView instead of showing an empty
                    // adapter.
                    if (mUserAddressList != null && mUserAddressList.size() > 0) {
                        rvAddress.setVisibility(View.VISIBLE);
                        SelectUserAddressAdapter adapter = new SelectUserAddressAdapter(mUserAddressList, SelectShoppingAddress.this);
                        adapter.setOnItemClickListener(new SelectUserAddressAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                // The click position indexes mUserAddressList directly, which is
                                // valid because the adapter was built from this same list.
                                showClearShoppingDialog(mUserAddressList.get(position));
                            }
                        });
                        rvAddress.setAdapter(adapter);
                    } else {
                        rvAddress.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * 切换地址会清空购物车，先提示
     */
    private void showClearShoppingDialog(final UserAddress address) {
        // The warning text comes from the stored "clearShopping" preference, and the built-in
        // message is used when that is absent or empty.
        String prompt = SharedPreferencesUtil.getString(this, "clearShopping");
        if (TextUtils.isEmpty(prompt)) {
            prompt = "更换收货地址将清空购物车，是否继续？";
        }
        new AlertDialog.Builder(this).setTitle("提示")
                .setMessage(prompt)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the confirm button sends the request; cancel just dismisses the
                        // dialog and changes nothing.
                        setDefaultAddress(address);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    private void setDefaultAddress(UserAddress address) {
        initSaveDialog();
        //请求设置该收货地址为默认地址
        OkHttpClientManager.postAsyn(Constants.API_SET_USER_DEFAULT_ADDRESS + String.format("?token=%s&addressId=%s", SharedPreferencesUtil.getUserInfoToken(this), address.getId()), "{}", new OkHttpClientManager.ResultCallback<Return>() {

            @Override
            public void onError(Request request, Exception e) {
                dissmisDialog();
                ToastUtil.showShort(SelectShoppingAddress.this, "设置地址失败，请重试");
            }

            @Override
            public void onResponse(Return response) {
                dissmisDialog();
                if (response.getCode() == 100) {
                    ToastUtil.showShort(SelectShoppingAddress.this, "设置地址成功");
                    // RESULT_OK tells the starting activity that the default changed; on an error
                    // this screen stays open so the user can pick again.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtil.showShort(SelectShoppingAddress.this, "设置地址失败，请重试");
                }
            }
        });
    }

    private void initSaveDialog() {
        pd = new ProgressDialog(this);
        pd.setMessage("正在设置...");
        // This dialog is cancelable, unlike the payment dialogs; cancelling it does not stop the
        // request, and the callback still finishes the activity on success.
        pd.setCancelable(true);
        pd.show();
    }

    private void dissmisDialog() {
        // The guard makes a second dismiss, or one after the user cancelled, harmless.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_menu_close:
                finish();
                break;
        }
    }
}
