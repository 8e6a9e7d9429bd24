/*
 * Backs a ListView of the user's shipping addresses, where each row can be made the default,
 * deleted after a confirmation dialog, or opened for editing. getView binds each row and wires its
 * buttons. The default and delete actions post to the server through OkHttpClientManager with the
 * stored user token, and they update the shared address list and the caller's isSelected map. A
 * successful default change then also asks the server to empty the shopping cart. The single
 * ProgressDialog is shown before the default-address request and dismissed from its callbacks;
 * after a delete, the empty-state image and the list swap visibility depending on whether any
 * address remains.
 */
package com.melvolor.watershopclient.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvolor.watershopclient.constant.Constants;
import com.melvolor.watershopclient.R;
import com.melvolor.watershopclient.activity.address.UpdateUserAddressActivity;
import com.melvolor.watershopclient.model.UserAddress;
import com.melvolor.watershopclient.response.Return;
import com.melvolor.watershopclient.utils.OkHttpClientManager;
import com.melvolor.watershopclient.utils.SharedPreferencesUtil;
import com.melvolor.watershopclient.utils.ToastUtil;
import com.squareup.okhttp.Request;

import java.util.List;
import java.util.Map;

public class UserListAdapter extends BaseAdapter {


    private LayoutInflater inflater;
    /**
     * The constructor casts the given context to Activity, so it must be one;
     * startActivityForResult for editing needs it.
     */
    private Activity mContext;
    private List<UserAddress> mUserAddresses;
    /**
     * Checked state per row position, shared with the caller; getView unboxes get(position), so
     * the map needs an entry for every position.
     */
    private Map<Integer, Boolean> isSelected;
    private ProgressDialog pd;
    /**
     * Empty-state image and the list it replaces; deleteAddress shows one and hides the other.
     */
    private ImageView ivBg;
    private ListView lv;


    @Override
    public int getCount() {
        return mUserAddresses.size();
    }

    @Override
    public Object getItem(int position) {
        return mUserAddresses.get(position);
    }

    @Override

    public long getItemId(int position) {
        // Row ids are just positions, so they change when an earlier row is deleted.
        return position;
    }

    public UserListAdapter(List<UserAddress> pList, Map<Integer, Boolean> isSelected, Context context, ImageView iv, ListView listView) {
        this.mUserAddresses = pList;
        this.isSelected = isSelected;
        ivBg = iv;
        lv = listView;
        mContext = (Activity) context;
        inflater = LayoutInflater.from(context);
        pd = new ProgressDialog(mContext);
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Views are inflated only for a new row; a recycled row reuses the holder stored in its
        // tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.listview_item_new_address, parent, false);
            viewHolder.tvUserName = (TextView) convertView.findViewById(R.id.tv_user_name);
            viewHolder.tvUserTel = (TextView) convertView.findViewById(R.id.tv_user_tel);
            viewHolder.tvUserAddress = (TextView) convertView.findViewById(R.id.tv_user_address);
            viewHolder.cb = (CheckBox) convertView.findViewById(R.id.cb_default_address);
            viewHolder.tvDelete = (TextView) convertView.findViewById(R.id.tv_delete);
            viewHolder.tvEdit = (TextView) convertView.findViewById(R.id.tv_edit);
            viewHolder.rlDetail = (RelativeLayout) convertView.findViewById(R.id.rl_detail);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        UserAddress address = mUserAddresses.get(position);
        viewHolder.tvUserName.setText(address.getShipTo());
        viewHolder.tvUserTel.setText(address.getPhone());
        // The house number, when present, is appended directly with no separator.
        if (address.getHouseNumber() != null) {
            viewHolder.tvUserAddress.setText(address.getAddress() + address.getHouseNumber());
        } else {
            viewHolder.tvUserAddress.setText(address.getAddress());
        }
        viewHolder.cb.setChecked(isSelected.get(position));
        viewHolder.cb.setEnabled(!isSelected.get(position));
        // The address's own default flag sets the checkbox's final state, text and colour, so the
        // default row shows a checked, disabled box labelled as the default.
        if (address.isDefault()) {
            viewHolder.cb.setChecked(true);
            viewHolder.cb.setEnabled(false);
            viewHolder.cb.setText("默认地址");
            viewHolder.cb.setTextColor(mContext.getResources().getColor(R.color.main_color));
        } else {
            viewHolder.cb.setChecked(false);
            viewHolder.cb.setEnabled(true);
            viewHolder.cb.setText("设为默认");
            viewHolder.cb.setTextColor(mContext.getResources().getColor(R.color.app_first_word));
        }


        viewHolder.rlDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserAddress address = mUserAddresses.get(position);
            }
        });
        viewHolder.cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //更新数据集合
                boolean checked = true;
                // Only the tapped row is marked default in the list and every other address is
                // cleared, so the later redraw checks and disables just this row.
                for (int i = 0; i < mUserAddresses.size(); i++) {
                    if (position == i) {
                        mUserAddresses.get(i).setIsDefault(true);
                    } else {
                        mUserAddresses.get(i).setIsDefault(false);
                    }
                }
                // The new checked value is the inverse of the stored one: a row stored as true
                // becomes false and a row stored as false becomes true, after all entries are
                // reset to false.
                if (isSelected.get(position)) {
                    checked = false;
                }
                for (Integer p : isSelected.keySet()) {
                    isSelected.put(p, false);
                }
                isSelected.put(position, checked);
                notifyDataSetChanged();
                // The dialog is shown before the request and dismissed on an error or any reply.
                // It is cancelable, so the user can also close it.
                initSaveDialog();
                setDefaultAddress(position);
            }
        });
        viewHolder.tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion happens only after the user confirms in this dialog; cancelling just
                // dismisses it.
                new AlertDialog.Builder(mContext)   //创建AlertDialog
                        .setTitle("提示").setMessage("确定要删除该地址吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {   //参数:按钮名称，按钮点击事件监听
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The row's address is looked up again, since an earlier delete may
                                // have moved or removed it while this dialog was open.
                                if (mUserAddresses.contains(address)) {
                                    deleteAddress(mUserAddresses.indexOf(address));
                                }
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });
        viewHolder.tvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address goes to the edit screen as an extra under userAddress, and the
                // result comes back to the hosting activity's onActivityResult with request code
                // 1.
                UserAddress address = mUserAddresses.get(position);
                Intent intent = new Intent(mContext, UpdateUserAddressActivity.class);
                intent.putExtra("userAddress", address);
                mContext.startActivityForResult(intent, 1);
            }
        });
        return convertView;
    }

    /**
     * The address is looked up by position when the request is sent; the reply removes that same
     * address, wherever the list has moved it meanwhile.
     */
    protected void deleteAddress(final int position) {
        final UserAddress address = mUserAddresses.get(position);

        Log.e("111", "删除地址：https://api.shop.example/Member/DelShippingAddress" + String.format("?addressId=%s",
                mUserAddresses.get(position).getId()));
        // The token and address id go in the query string and the body is an empty JSON object;
        // the server signals success with code 100.
        OkHttpClientManager.postAsyn(Constants.API_DELETE_USER_ADDRESS + String.format("?token=%s&addressId=%s",
                SharedPreferencesUtil.getUserInfoToken(mContext),
                mUserAddresses.get(position).getId()), "{}", new OkHttpClientManager.ResultCallback<Return>() {


            @Override
            public void onError(Request request, Exception e) {
                // A network error only shows a toast; the list is left as it was.
                ToastUtil.showShort(mContext, Constants.NETWORK_ERROR_MSG);
            }

            @Override
            public void onResponse(Return ret) {
                // Any reply code other than 100 leaves the list unchanged and shows nothing.
                if (ret.getCode() == 100) {
                    ToastUtil.showShort(mContext, "删除地址成功");
                    mUserAddresses.remove(address);
                    notifyDataSetChanged();
                    // When the last address is gone, the list is hidden and the empty-state image
                    // is shown in its place.
                    if (mUserAddresses.size() == 0) {
                        ivBg.setVisibility(View.VISIBLE);
                        lv.setVisibility(View.GONE);
                    } else {
                        ivBg.setVisibility(View.GONE);
                        lv.setVisibility(View.VISIBLE);
                    }
                }
            }


        });
    }

    protected void setDefaultAddress(final int position) {

        OkHttpClientManager.postAsyn(Constants.API_SET_USER_DEFAULT_ADDRESS + String.format("?token=%s&addressId=%s",
                SharedPreferencesUtil.getUserInfoToken(mContext), mUserAddresses.get(position).getId()), "{}", new OkHttpClientManager.ResultCallback<Return>() {


            @Override
            public void onError(Request request, Exception e) {
                // Every outcome dismisses the progress dialog opened in the checkbox handler
                // before showing its toast.
                dissmisDialog();
                ToastUtil.showShort(mContext, "设置默认地址失败，请重试");
            }

            @Override
            public void onResponse(Return ret) {
                if (ret.getCode() == 100) {
                    dissmisDialog();
                    ToastUtil.showShort(mContext, "设置默认地址成功");
                    // The server-side shopping cart is cleared only after the server accepts the
                    // new default, using the same stored token.
                    clearServerShopCart(SharedPreferencesUtil.getUserInfoToken(mContext));
                } else {
                    dissmisDialog();
                    // Falls back to a fixed message when the server sends none.
                    ToastUtil.showShort(mContext, ret.getMessage() != null ? ret.getMessage() : "设置默认地址失败，请重试");
                }
            }


        });
    }

    private void clearServerShopCart(String token) {
        // The reply and any error are ignored, so a failed cart clear goes unreported.
        OkHttpClientManager.postAsyn(Constants.API_CLEAN_SERVER_SHOPPING_CART + "?token=" + token, "{}", new OkHttpClientManager.ResultCallback<Return>() {

            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(Return ret) {
                if (ret.getCode() == 100) {
                }
            }

        });
    }


    /**
     * Reuses the one dialog made in the constructor, only changing its message.
     */
    private void initSaveDialog() {
        pd.setMessage("正在保存...");
        pd.setCancelable(true);
        pd.show();
    }

    private void initSearchDialog() {
        pd.setMessage("正在加载...");
        pd.setCancelable(true);
        pd.show();
    }


    private void dissmisDialog() {
        // The isShowing check makes this do nothing when the dialog was already closed, such as
        // after the user cancelled it.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }
}
