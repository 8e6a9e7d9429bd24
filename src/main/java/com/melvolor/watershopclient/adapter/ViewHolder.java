/*
 * Holds the views of one address row so UserListAdapter can look them up once and reuse them
 * through the row's tag.
 */
package com.melvolor.watershopclient.adapter;

import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

class ViewHolder {
    public TextView tvUserName;
    public TextView tvUserTel;
    public TextView tvUserAddress;
    public CheckBox cb;
    public TextView tvDelete;
    public TextView tvEdit;
    public RelativeLayout rlDetail;


}
