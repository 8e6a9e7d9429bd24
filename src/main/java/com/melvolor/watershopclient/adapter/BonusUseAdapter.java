/*
 * Provides the rows of an AdapterView from which the user picks bonuses. getView inflates a row
 * only when no recycled view is given and caches its child views in a ViewHolder stored as the
 * view's tag. On every call it fills in the name, expiry, type, note and checkbox from the Bonus
 * at that position.
 */
package com.melvolor.watershopclient.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melvolor.watershopclient.R;
import com.melvolor.watershopclient.response.Bonus;

import java.util.List;

public class BonusUseAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<Bonus> mBonus;

    public BonusUseAdapter(Context context, List<Bonus> bonus) {
        mContext = context;
        mBonus = bonus;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mBonus.size();
    }

    @Override
    public Object getItem(int position) {
        return mBonus.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row, not the bonus, when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        Bonus bonus = mBonus.get(position);
        // A null convertView means no recycled row is free; otherwise the holder kept in the tag
        // is reused.
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so the layout_ attributes on the row's root in the XML
            // are not applied.
            convertView = mInflater.inflate(R.layout.listview_item_bonus_use, null);
            holder.date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.money = (TextView) convertView.findViewById(R.id.tv_money);
            holder.notice = (TextView) convertView.findViewById(R.id.tv_notice);
            holder.range = (TextView) convertView.findViewById(R.id.tv_range);
            holder.use = (CheckBox) convertView.findViewById(R.id.cb_use);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.money.setText(bonus.getBonusName());
        String type = "无";
        // Types other than 1 and 2 show "无" (none).
        switch (bonus.getBonusType()) {
            case 1:
                type = "活动红包";
                break;
            case 2:
                type = "现金红包";
                break;
        }
        holder.date.setText(Html.fromHtml(String.format("<font color='#a9a9a9'>有效期至：</font>" +
                "<font color='#a9a9a9'>%s</font>", bonus.getEndTime().substring(0, 10))));
        holder.range.setText("红包类型：" + type);
        holder.notice.setText("使用说明：" + bonus.getUseRemark());
        // Set on every bind, so a recycled row never keeps the previous bonus's check state.
        holder.use.setChecked(bonus.isSelect());
        return convertView;
    }

    class ViewHolder {
        TextView date;
        TextView money;
        TextView notice;
        TextView range;
        CheckBox use;
    }
}
