/*
 * Binds each Bonus to a card in a RecyclerView. onBindViewHolder takes the background, the status
 * label and the colors from the bonus state. It then fills in the amount, the name, the type label
 * and the usage note. The adapter keeps no state beyond the list reference and the context it uses
 * to look up colors.
 */
package com.melvolor.watershopclient.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvolor.watershopclient.R;
import com.melvolor.watershopclient.response.Bonus;

import java.util.List;

public class BonusListAdapter extends RecyclerView.Adapter<BonusListAdapter.BonusViewHolder> {

    /**
     * Used as given; the adapter never edits it, so after changing it the caller must send its own
     * notify call.
     */
    private List<Bonus> mBonusList;
    private Context mContext;
    private LayoutInflater mInflater;

    public BonusListAdapter(Context context, List<Bonus> list) {
        mContext = context;
        mBonusList = list;
        mInflater = LayoutInflater.from(context);
    }

    public class BonusViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivBg;
        private TextView money;
        private TextView status;
        private TextView type;
        private TextView moneyText;
        private TextView date;
        private TextView notice;

        public BonusViewHolder(View itemView) {
            super(itemView);
            ivBg = (ImageView) itemView.findViewById(R.id.iv_bg);
            money = (TextView) itemView.findViewById(R.id.tv_money);
            status = (TextView) itemView.findViewById(R.id.tv_status);
            type = (TextView) itemView.findViewById(R.id.tv_range);
            moneyText = (TextView) itemView.findViewById(R.id.tv_money_text);
            date = (TextView) itemView.findViewById(R.id.tv_date);
            notice = (TextView) itemView.findViewById(R.id.tv_notice);
        }
    }

    @Override
    public BonusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_bonus_list, parent, false);
        return new BonusViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BonusViewHolder holder, int position) {

        Bonus bonus = mBonusList.get(position);
        // State 1 draws the red card and hides the status label. States 2 and 3 draw the gray card
        // and show "已使用" (used) or "已过期" (expired). Any other value changes none of these views,
        // so a reused holder keeps whatever it showed last.
        switch (bonus.getState()) {
            case 1:
                holder.ivBg.setImageResource(R.mipmap.bonus_red);
                holder.status.setVisibility(View.GONE);
                // Html.fromHtml draws the label in gray and, for an active bonus, the date in red.
                holder.date.setText(Html.fromHtml(String.format("<font color='#a9a9a9'>有效期至：</font>" +
                        "<font color='#fb5c64'>%s</font>", bonus.getEndTime().substring(0, 10))));
                holder.moneyText.setTextColor(mContext.getResources().getColor(R.color.app_red_word));
                break;
            case 2:
                holder.ivBg.setImageResource(R.mipmap.bonus_gray);
                holder.status.setText("已使用");
                holder.status.setVisibility(View.VISIBLE);
                holder.date.setText(Html.fromHtml(String.format("<font color='#a9a9a9'>有效期至：</font>" +
                        "<font color='#a9a9a9'>%s</font>", bonus.getEndTime().substring(0, 10))));
                holder.moneyText.setTextColor(mContext.getResources().getColor(R.color.app_sec_word));
                break;
            case 3:
                holder.ivBg.setImageResource(R.mipmap.bonus_gray);
                holder.status.setText("已过期");
                holder.status.setVisibility(View.VISIBLE);
                holder.date.setText(Html.fromHtml(String.format("<font color='#a9a9a9'>有效期至：</font>" +
                        "<font color='#a9a9a9'>%s</font>", bonus.getEndTime().substring(0, 10))));
                holder.moneyText.setTextColor(mContext.getResources().getColor(R.color.app_sec_word));
                break;
        }

        // Adding "" turns the price into its string form.
        holder.money.setText(bonus.getPrice()+"");
        holder.moneyText.setText(bonus.getBonusName());
        String type = "无";
        // Only types 1 and 2 get a label; any other value keeps the default "无" (none).
        switch (bonus.getBonusType()) {
            case 1:
                type = "活动红包";
                break;
            case 2:
                type = "现金红包";
                break;
        }
        holder.type.setText("红包类型：" + type);

        holder.notice.setText("使用说明：" + bonus.getUseRemark());
    }

    @Override
    public int getItemCount() {
        return mBonusList.size();
    }

}
