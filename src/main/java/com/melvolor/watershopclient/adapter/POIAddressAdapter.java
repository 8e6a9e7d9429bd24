/*
 * Shows POIAddress entries as title and text rows in a RecyclerView and passes a tap on a row,
 * with its position, to an optional OnItemClickListener. changeData swaps in a whole new list and
 * rebinds everything. clear and addData edit the current list in place and send one notification
 * per item. The adapter holds the list it was given, so these in-place edits also change the
 * caller's list.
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
import com.melvolor.watershopclient.model.POIAddress;

import java.util.Iterator;
import java.util.List;

public class POIAddressAdapter extends RecyclerView.Adapter<POIAddressAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private List<POIAddress> dataList;
    public Context mContext;
    /**
     * Package-private and may be null; with no listener set, row taps are ignored.
     */
    OnItemClickListener mOnItemClickListener;

    public POIAddressAdapter(List<POIAddress> dataList,Context context){
        this.dataList = dataList;
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    //替换数据并刷新列表
    public void changeData(List<POIAddress> dataList){
        // Swaps the reference rather than copying, and notifyDataSetChanged rebinds every row
        // without item animations.
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    public void clear() {
        if (dataList != null && dataList.size() > 0) {
            // Each removal is from the front, so indexOf finds the current item at 0 and every
            // notification is notifyItemRemoved(0).
            for (Iterator iterator = dataList.iterator(); iterator.hasNext(); ) {
                POIAddress t = (POIAddress)iterator.next();
                int position = dataList.indexOf(t);
                iterator.remove();
                notifyItemRemoved(position);
            }
        }
    }

    public void addData(List<POIAddress> datas) {
        addData(0, datas);
    }

    public void addData(int position, List<POIAddress> list) {
        if (list != null && list.size() > 0) {
            for (POIAddress t : list) {
                // Every item goes to the same index, so the batch ends up reversed: adding [A,B,C]
                // at 0 puts [C,B,A] ahead of the existing rows.
                dataList.add(position, t);
                notifyItemInserted(position);
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_poi_address,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.tvTitle.setText(dataList.get(position).getTitle());
        holder.tvText.setText(dataList.get(position).getText());
        // Reports the row's adapter position at the time of the tap, since insertions may have
        // moved the row after it was bound.
        holder.llPoi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // The position is read when the tap happens, so it can be
                    // RecyclerView.NO_POSITION if the row was just removed.
                    mOnItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });

    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);

    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        public TextView tvTitle;
        public TextView tvText;
        private LinearLayout llPoi;
        public ViewHolder(View root) {
            super(root);
            tvTitle = (TextView) root.findViewById(R.id.item_title);
            tvText = (TextView) root.findViewById(R.id.item_text);
            llPoi = (LinearLayout) root.findViewById(R.id.ll_poi);
        }
    }
}
