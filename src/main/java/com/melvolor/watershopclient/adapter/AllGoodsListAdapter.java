/*
 * Shows the goods list in a RecyclerView and lets the user change how many of each item sit in the
 * selection that MainActivity keeps. onBindViewHolder fills each row and reads the current count
 * from the activity. Each ItemViewHolder keeps its bound GoodsItem; on a plus or minus tap it
 * updates its own count label, plays the show or hide animation and calls activity.add or
 * activity.remove. The activity owns the counts and the adapter only mirrors them. clear and
 * addData change the backing list one element at a time, each with a matching notify call.
 */
package com.melvolor.watershopclient.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melvolor.watershopclient.MainActivity;
import com.melvolor.watershopclient.R;
import com.melvolor.watershopclient.model.GoodsItem;

import java.text.NumberFormat;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class AllGoodsListAdapter extends RecyclerView.Adapter<AllGoodsListAdapter.ItemViewHolder> {

    /**
     * Held by reference, not copied; clear and addData change the caller's list directly.
     */
    private List<GoodsItem> dataList;
    private LayoutInflater mInflater;
    /**
     * Typed as MainActivity rather than a plain Context because rows read counts from it and leave
     * add, remove, the login and address checks and setAnim to it.
     */
    private MainActivity mContext;
    private NumberFormat nf;

    public AllGoodsListAdapter(List<GoodsItem> dataList, MainActivity context) {
        this.dataList = dataList;
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // Currency formatter for the device's default locale, limited to at most two fraction
        // digits.
        nf = NumberFormat.getCurrencyInstance();
        nf.setMaximumFractionDigits(2);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_goods_item_recycleview, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        GoodsItem item = dataList.get(position);
        holder.tvGoodName.setText(item.getProductName());
        holder.tvDes.setText(item.getShortDescription());
        // The label joins the monthly sale count and the approval percentage into one string.
        holder.tvNum.setText("月售" + item.getSaleCounts() + "份 好评率:" + item.getProductAppraise() + "%");
        // Shows the first SKU's sale price. getSKUInfo() must be non-empty and its first element
        // not null, or binding throws.
        holder.tvPrice.setText(nf.format(item.getSKUInfo().get(0).getSalePrice()));
        Glide.with(mContext).load(item.getImagePath()).into(holder.ivHead);
        // Holders are reused, so both branches set visibility: a count of 0 hides the count label
        // and the minus button, and a count of 1 or more shows them.
        int count = mContext.getSelectedItemCountById(item.getId());
        holder.tvCount.setText(String.valueOf(count));
        if (count < 1) {
            holder.tvCount.setVisibility(View.GONE);
            holder.ivMinus.setVisibility(View.GONE);
        } else {
            holder.tvCount.setVisibility(View.VISIBLE);
            holder.ivMinus.setVisibility(View.VISIBLE);
        }
        // Runs on every bind, so onClick acts on the row's current item and not one left from an
        // earlier binding.
        holder.bindData(item);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tvGoodName;
        private TextView tvDes;
        private TextView tvNum;
        private TextView tvPrice;
        private TextView tvCount;
        private TextView tvNoGood;
        private ImageView ivHead;
        private ImageView ivAdd;
        private ImageView ivMinus;
        private LinearLayout llAdd;

        /**
         * The item from the last bindData call; onClick reads its id and passes it to the
         * activity.
         */
        private GoodsItem item;

        public ItemViewHolder(View itemView) {
            super(itemView);
            tvGoodName = (TextView) itemView.findViewById(R.id.tv_goods_name);
            tvDes = (TextView) itemView.findViewById(R.id.tv_goods_des);
            tvNum = (TextView) itemView.findViewById(R.id.tv_goods_num);
            tvPrice = (TextView) itemView.findViewById(R.id.tv_goods_price);
            tvCount = (TextView) itemView.findViewById(R.id.tv_acount);
            tvNoGood = (TextView) itemView.findViewById(R.id.tv_no_goods);
            ivHead = (ImageView) itemView.findViewById(R.id.iv_pic);
            ivAdd = (ImageView) itemView.findViewById(R.id.iv_add);
            ivMinus = (ImageView) itemView.findViewById(R.id.iv_remove);
            llAdd = (LinearLayout) itemView.findViewById(R.id.ll_add);

            ivAdd.setOnClickListener(this);
            ivMinus.setOnClickListener(this);
        }

        public void bindData(GoodsItem item) {
            this.item = item;
        }


        @Override
        public void onClick(View v) {
            MainActivity activity = mContext;
            int count = 0;
            switch (v.getId()) {
                case R.id.iv_add:
                    // Adding stops without a change when needsLogin() or needsAddress()
                    // returns true.
                    if (activity.needsLogin()) {
                        return;
                    }

                    if (activity.needsAddress()) {
                        return;
                    }

                    // count is the activity's value before this tap; at 0 the minus button and the
                    // label appear with the show animation.
                    count = activity.getSelectedItemCountById(item.getId());
                    if (count < 1) {
                        ivMinus.setAnimation(getShowAnimation());
                        ivMinus.setVisibility(View.VISIBLE);
                        tvCount.setVisibility(View.VISIBLE);
                    }
                    // The label is set to count + 1 before activity.add runs; for example a count
                    // of 2 shows 3.
                    count ++;
                    tvCount.setText(String.valueOf(count));
                    activity.add(item, false);
                    // The fly animation starts from the plus button's position.
                    startAnim(ivAdd, activity);
                    break;
                case R.id.iv_remove:
                    // A count under 2 means this tap takes it to 0, so the minus button and the
                    // label are hidden; for example 1 shows 0 and hides both, while 3 shows 2 and
                    // hides nothing.
                    count = activity.getSelectedItemCountById(item.getId());
                    if (count < 2) {
                        ivMinus.setAnimation(getHiddenAnimation());
                        ivMinus.setVisibility(View.GONE);
                        tvCount.setVisibility(View.GONE);
                    }
                    count --;
                    tvCount.setText(String.valueOf(count));
                    activity.remove(item, false);
                    break;
            }
        }
    }

    public void clear() {
        if (dataList != null && dataList.size() > 0) {
            // Each pass removes the current head of the list, so indexOf gives 0 and every
            // notifyItemRemoved reports position 0 as the list shrinks.
            for (Iterator<GoodsItem> iterator = dataList.iterator(); iterator.hasNext(); ) {
                GoodsItem t = iterator.next();
                int position = dataList.indexOf(t);
                iterator.remove();
                AllGoodsListAdapter.this.notifyItemRemoved(position);
            }
        }
    }


    /**
     * Prepends the given items at position 0.
     */
    public void addData(List<GoodsItem> datas) {
        addData(0, datas);
    }

    public void addData(int position, List<GoodsItem> list) {
        if (list != null && list.size() > 0) {
            // Reverses the caller's list in place, then inserts each element at the same position,
            // which restores the first order: [A, B, C] becomes [C, B, A], and inserting C, B, A
            // at 0 in turn gives A, B, C ahead of the old items. The caller's list stays reversed
            // afterwards.
            Collections.reverse(list);
            for (GoodsItem t : list) {
                dataList.add(position, t);
                AllGoodsListAdapter.this.notifyItemInserted(position);
            }
        }
    }

    /**
     * Entrance effect for the minus button: two full turns around its own centre, a slide in from
     * two of its widths to the right, and a fade from clear to opaque. The three parts share one
     * interpolator and run for 500 ms.
     */
    private Animation getShowAnimation() {

        AnimationSet set = new AnimationSet(true);

        RotateAnimation rotate = new RotateAnimation(0, 720,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        set.addAnimation(rotate);

        TranslateAnimation translate = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 2,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0);

        set.addAnimation(translate);

        AlphaAnimation alpha = new AlphaAnimation(0, 1);

        set.addAnimation(alpha);

        set.setDuration(500);

        return set;
    }

    /**
     * Reverse of getShowAnimation: the same two turns over 500 ms, but it slides out to two widths
     * right and fades to clear.
     */
    private Animation getHiddenAnimation() {

        AnimationSet set = new AnimationSet(true);

        RotateAnimation rotate = new RotateAnimation(0, 720,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        set.addAnimation(rotate);

        TranslateAnimation translate = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 2,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0);

        set.addAnimation(translate);

        AlphaAnimation alpha = new AlphaAnimation(1, 0);

        set.addAnimation(alpha);

        set.setDuration(500);

        return set;
    }

    /**
     * Creates a new ImageView with the goods button background and passes it to activity.setAnim
     * together with the top-left corner of the given view in window coordinates.
     */
    private void startAnim(View view, MainActivity activity) {
        ImageView buyImg = new ImageView(activity);
        buyImg.setBackgroundResource(R.mipmap.icon_goods_button);

        int[] location = new int[2];
        view.getLocationInWindow(location);
        activity.setAnim(buyImg, location);
    }
}
