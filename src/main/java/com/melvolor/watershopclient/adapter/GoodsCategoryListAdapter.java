/*
 * Binds category names to a RecyclerView and reports row taps through OnItemClickListener. It
 * keeps two selection marks apart. Each GoodsCategory's isSeleted flag sets the row's selected
 * state, while selectPosition, set through setCheckPosition, picks which row's text gets the
 * highlight color. changeData and setCheckPosition both rebind every row with
 * notifyDataSetChanged.
 */
package com.melvolor.watershopclient.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvolor.watershopclient.MainActivity;
import com.melvolor.watershopclient.R;
import com.melvolor.watershopclient.model.GoodsCategory;
import com.melvolor.watershopclient.utils.DensityUtils;

import java.util.List;

/**
 * 分类列表adapter
 */
public class GoodsCategoryListAdapter extends RecyclerView.Adapter<GoodsCategoryListAdapter.ViewHolder> {

    /**
     * An int field starts at 0, so row 0 has highlighted text until setCheckPosition is called; -1
     * highlights no row.
     */
    private int selectPosition;
    private List<GoodsCategory> dataList;
    private LayoutInflater mInflater;
    public MainActivity mContext;
    /**
     * Null until setOnItemClickListener is called; until then taps do nothing.
     */
    OnItemClickListener mOnItemClickListener;

    public GoodsCategoryListAdapter(List<GoodsCategory> list, MainActivity context) {
        dataList = list;
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }


    /**
     * Swaps the list reference without copying it, then rebinds all rows.
     */
    public void changeData(List<GoodsCategory> list) {
        dataList = list;
        this.notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvCategoryName;
        public TextView tvshopCartNum;
        public RelativeLayout rlCategory;
        private ImageView ivCategory;

        public ViewHolder(View root) {
            super(root);
            tvCategoryName = (TextView) root.findViewById(R.id.tv_category);
            tvshopCartNum = (TextView) root.findViewById(R.id.tv_shop_cart_num);
            rlCategory = (RelativeLayout) root.findViewById(R.id.rl_category);
            ivCategory = (ImageView) root.findViewById(R.id.iv_category);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_goods_category_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.tvCategoryName.setText(dataList.get(position).getName());
        holder.rlCategory.setSelected(dataList.get(position).isSeleted());
        // Only row 0 gets the hot icon and the 20dp left margin. Other rows hide the icon and reset
        // the left margin to 0, so a reused holder that last showed row 0 loses the indent.
        if (position == 0) {
            holder.ivCategory.setVisibility(View.VISIBLE);
            holder.ivCategory.setImageResource(R.mipmap.icon_hot);
            // The cast needs the name view's parent in the item layout to be a LinearLayout;
            // otherwise binding throws ClassCastException.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.tvCategoryName.getLayoutParams();
            lp.setMargins(DensityUtils.dp2px(mContext, 20), DensityUtils.dp2px(mContext, 15),
                    DensityUtils.dp2px(mContext, 0), DensityUtils.dp2px(mContext, 15));
            holder.tvCategoryName.setLayoutParams(lp);
        } else {
            holder.ivCategory.setVisibility(View.GONE);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.tvCategoryName.getLayoutParams();
            lp.setMargins(DensityUtils.dp2px(mContext, 0), DensityUtils.dp2px(mContext, 15),
                    DensityUtils.dp2px(mContext, 0), DensityUtils.dp2px(mContext, 15));
            holder.tvCategoryName.setLayoutParams(lp);
        }

        // The -1 case and a non-matching row both get the normal color; only the row equal to
        // selectPosition gets the select color.
        if (selectPosition != -1) {
            if (selectPosition == position) {
                holder.tvCategoryName.setTextColor(mContext.getResources().getColor(R.color.goods_category_text_select));
            } else {
                holder.tvCategoryName.setTextColor(mContext.getResources().getColor(R.color.app_main_word));
            }
        } else {
            holder.tvCategoryName.setTextColor(mContext.getResources().getColor(R.color.app_main_word));
        }

        // A new listener is set on every bind and keeps the position from bind time. changeData
        // and setCheckPosition rebind all rows, which refreshes that position.
        holder.rlCategory.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(view, position);
                }
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        mOnItemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Stores the highlighted position and rebinds all rows, so the old row loses the select color
     * and the new row gains it.
     */
    public void setCheckPosition(int position) {
        selectPosition = position;
        this.notifyDataSetChanged();
    }
}
