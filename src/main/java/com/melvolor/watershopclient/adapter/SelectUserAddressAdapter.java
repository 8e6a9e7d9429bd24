/*
 * Shows a list of user addresses in a RecyclerView, with one row per UserAddress showing the
 * recipient, phone and address, and reports row taps through an optional listener. The adapter
 * keeps a reference to the caller's list and edits it in place. changeData swaps in a new list and
 * redraws everything. clear and addData remove or insert items one at a time and send the matching
 * per-item notifications so RecyclerView can animate them.
 */
package com.melvolor.watershopclient.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvolor.watershopclient.R;
import com.melvolor.watershopclient.model.UserAddress;

import java.util.Iterator;
import java.util.List;

public class SelectUserAddressAdapter extends RecyclerView.Adapter<SelectUserAddressAdapter.ViewHolder> {

    /**
     * Held by reference, not copied, so clear and addData change the caller's list too; it must be
     * non-null and modifiable for those methods and for getItemCount.
     */
    private List<UserAddress> dataList;
    private LayoutInflater mInflater;
    public Context mContext;

    public SelectUserAddressAdapter(List<UserAddress> datas, Context context) {
        this.dataList = datas;
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
    }

    public void changeData(List<UserAddress> datas) {
        this.dataList = datas;
        notifyDataSetChanged();
    }

    /**
     * 清空原有数据
     */
    public void clear() {
        if (dataList != null && dataList.size() > 0) {
            UserAddress t = null;
            // Each pass removes the current head of the list, so indexOf finds it at 0 and every
            // notification reports position 0.
            for (Iterator iterator = dataList.iterator(); iterator.hasNext(); ) {
                t = (UserAddress) iterator.next();
                int position = dataList.indexOf(t);
                iterator.remove();
                notifyItemRemoved(position);
            }
        }
    }

    /**
     * 在开头插入数据
     */
    public void addData(List<UserAddress> datas) {
        addData(0, datas);
    }

    /**
     * 在指定位置插入数据
     */
    public void addData(int position, List<UserAddress> list) {
        if (list != null && list.size() > 0) {
            // Every item goes in at the same index, so the batch ends up reversed: adding [A, B]
            // at 0 to [C] gives [B, A, C].
            for (UserAddress t : list) {
                dataList.add(position, t);
                notifyItemInserted(position);
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_select_user_address, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        UserAddress userAddress = dataList.get(position);
        holder.tvUserName.setText(userAddress.getShipTo());
        holder.tvUserMobile.setText(userAddress.getPhone());
        holder.tvUserAddress.setText(userAddress.getAddress());
        // A new listener is set on every bind; it reads getAdapterPosition at tap time, so the
        // reported index follows later inserts and removals.
        holder.llSelectAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(view, holder.getAdapterPosition());
                }
            }
        });
    }

    /**
     * Stays null until setOnItemClickListener is called, and taps are ignored until then.
     */
    OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvUserName;
        public TextView tvUserMobile;
        public TextView tvUserAddress;
        private LinearLayout llSelectAddress;

        public ViewHolder(View itemView) {
            super(itemView);
            tvUserName = (TextView) itemView.findViewById(R.id.tv_user_name);
            tvUserMobile = (TextView) itemView.findViewById(R.id.tv_user_mobile);
            tvUserAddress = (TextView) itemView.findViewById(R.id.tv_user_address);
            llSelectAddress = (LinearLayout) itemView.findViewById(R.id.ll_select_address);

        }
    }
}
