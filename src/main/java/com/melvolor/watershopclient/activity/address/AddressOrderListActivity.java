/*
 * Lists the user's saved shipping addresses so one can be picked as the default for an order.
 * initData posts a token-authorised request and shows the list through UserAddressListAdapter only
 * when the code is 100 and the list is non-empty. Tapping a row shows a progress dialog and posts
 * a request that makes that address id the default. Success returns RESULT_OK and finishes. The
 * manage button opens AddUserAddressActivity with FromType "addressOrderList" and request code 1,
 * so the new address is saved as default, and its RESULT_OK also ends this screen with RESULT_OK.
 */
package com.melvolor.watershopclient.activity.address;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melvolor.watershopclient.constant.Constants;
import com.melvolor.watershopclient.R;
import com.melvolor.watershopclient.model.UserAddress;
import com.melvolor.watershopclient.response.Return;
import com.melvolor.watershopclient.response.UserAddressReturn;
import com.melvolor.watershopclient.utils.OkHttpClientManager;
import com.melvolor.watershopclient.utils.SharedPreferencesUtil;
import com.melvolor.watershopclient.utils.ToastUtil;
import com.squareup.okhttp.Request;

import java.util.List;

public class AddressOrderListActivity extends AppCompatActivity implements View.OnClickListener {
    private LinearLayout llClose;
    private ListView lvAddress;
    /**
     * List from the last successful load. The adapter gets this same list, so a clicked row's
     * position indexes it directly.
     */
    private List<UserAddress> mUserAddressList;
    private TextView tvManage;
    /**
     * Holds the most recently created progress dialog, so dissmisDialog can close it from the
     * request callbacks.
     */
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_order_list);
        initView();
        initData();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The added address was already saved as default, so this screen returns RESULT_OK at once
        // instead of reloading.
        if (resultCode == RESULT_OK && requestCode == 1) {
            //地址增加完毕
            setResult(RESULT_OK);
            finish();
        }
    }

    private void initData() {
        //请求收货地址列表接口
        OkHttpClientManager.postAsyn(Constants.API_GET_USER_ALL_ADDRESS + String.format("?token=%s", SharedPreferencesUtil.getUserInfoToken(this)), "{}", new OkHttpClientManager.ResultCallback<UserAddressReturn>() {

            @Override
            public void onError(Request request, Exception e) {
                // A failed request hides the list. A response with a code other than 100 leaves it
                // as it was.
                lvAddress.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(UserAddressReturn response) {
                if (response.getCode() == 100) {
                    mUserAddressList = response.getShippingAddressInfo();
                    // A null or empty list is treated like a failure and hides the list view.
                    if (mUserAddressList != null && mUserAddressList.size() > 0) {
                        lvAddress.setVisibility(View.VISIBLE);
                        lvAddress.setAdapter(new UserAddressListAdapter(mUserAddressList, AddressOrderListActivity.this));
                    } else {
                        lvAddress.setVisibility(View.GONE);
                    }
                }
            }

        });
    }

    /**
     * A new dialog is built on every tap and replaces the one in pd. It is cancelable, so the user
     * can close it while the request is still running.
     */
    private void initSaveDialog() {
        pd = new ProgressDialog(this);
        pd.setMessage("正在设置...");
        pd.setCancelable(true);
        pd.show();
    }

    private void dissmisDialog() {
        // Does nothing if no dialog was ever created or the current one is already closed.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }

    /**
     * view初始化
     */
    private void initView() {
        llClose = (LinearLayout) findViewById(R.id.ll_menu_close);
        llClose.setOnClickListener(this);
        lvAddress = (ListView) findViewById(R.id.lv_address);
        lvAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog appears before the request starts and is closed in every callback
                // branch.
                initSaveDialog();
                //请求设置该收货地址为默认地址
                OkHttpClientManager.postAsyn(Constants.API_SET_USER_DEFAULT_ADDRESS + String.format("?token=%s&addressId=%s", SharedPreferencesUtil.getUserInfoToken(AddressOrderListActivity.this), mUserAddressList.get(position).getId()), "{}", new OkHttpClientManager.ResultCallback<Return>() {

                    @Override
                    public void onError(Request request, Exception e) {
                        dissmisDialog();
                        ToastUtil.showShort(AddressOrderListActivity.this, "设置地址失败，请重试");
                    }

                    @Override
                    public void onResponse(Return response) {
                        // On success the caller is told with RESULT_OK. On failure the screen
                        // stays open so another row can be tried.
                        if (response.getCode() == 100) {
                            dissmisDialog();
                            ToastUtil.showShort(AddressOrderListActivity.this, "设置地址成功");
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            dissmisDialog();
                            ToastUtil.showShort(AddressOrderListActivity.this, response.getMessage() != null ? response.getMessage() : "设置地址失败，请重试");
                        }
                    }
                });
            }
        });
        tvManage = (TextView) findViewById(R.id.tv_manage);
        tvManage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_menu_close: {
                finish();
            }
            break;
            case R.id.tv_manage: {
                Intent intent = new Intent(this, AddUserAddressActivity.class);
                intent.putExtra("FromType", "addressOrderList");
                // Request code 1 is the only one that onActivityResult acts on.
                startActivityForResult(intent, 1);
            }
            break;
        }
    }

    /**
     * 收货地址Adapter
     */
    class UserAddressListAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private List<UserAddress> mUserAddress;

        public UserAddressListAdapter(List<UserAddress> pList, Context context) {
            mUserAddress = pList;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mUserAddress.size();
        }

        @Override
        public Object getItem(int position) {
            return mUserAddress.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids, so the position doubles as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row view is inflated only when none is recycled. Its TextViews are cached in a
            // ViewHolder tag so reused rows skip the findViewById lookups.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.listview_item_order_list_address, parent, false);
                viewHolder.tvUserName = (TextView) convertView.findViewById(R.id.tv_user_name);
                viewHolder.tvUserTel = (TextView) convertView.findViewById(R.id.tv_user_tel);
                viewHolder.tvUserAddress = (TextView) convertView.findViewById(R.id.tv_user_address);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            UserAddress address = mUserAddress.get(position);
            viewHolder.tvUserName.setText(address.getShipTo());
            viewHolder.tvUserTel.setText(address.getPhone());
            // Non-default addresses get an empty label, so only the default row shows the
            // bracketed marker.
            String defaultText = "";
            if (address.isDefault()) {
                defaultText = "[默认地址]";
            }

            String useAddress;
            // The house number is appended straight after the address with no separator. For
            // example, "Garden Road" and "Room 2" give "Garden RoadRoom 2".
            if (address.getHouseNumber() != null) {
                useAddress = address.getAddress() + address.getHouseNumber();
            } else {
                useAddress = address.getAddress();
            }

            // The default label is wrapped in an orange font tag ahead of the address, and the
            // whole string is parsed as HTML.
            viewHolder.tvUserAddress.setText(Html.fromHtml(String.format("<font color=\"#ed693c\">%s</font>%s", defaultText, useAddress)));
            return convertView;
        }

        class ViewHolder {
            public TextView tvUserName;
            public TextView tvUserTel;
            public TextView tvUserAddress;

        }
    }
}
