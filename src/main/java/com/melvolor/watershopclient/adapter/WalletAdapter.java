/*
 * Shows the wallet top-up choices in a RecyclerView: preset amount cards (view type 1001) and a
 * free-entry amount field (type 1002), with lastPressIndex tracking which row is selected.
 * Selecting a card or typing in the field posts a WalletItem on the default EventBus so another
 * component can pick up the chosen amount. Deselecting a card posts a zero amount instead. The
 * card holders read lastPressIndex when bound, so each click updates it and then asks the adapter
 * to redraw.
 */
package com.melvolor.watershopclient.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvolor.watershopclient.R;
import com.melvolor.watershopclient.model.WalletItem;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class WalletAdapter extends RecyclerView.Adapter<WalletAdapter.BaseViewHolder> {

    private List<WalletItem> dataList = new ArrayList<>();
    private LayoutInflater mInflater;
    private Context mContext;
    private InputMethodManager mInputMethodManager;
    /**
     * Adapter position of the selected row, or -1 for none; the constructor's position argument
     * sets the initial selection.
     */
    private int lastPressIndex = -1;

    public WalletAdapter(List<WalletItem> datas, Context context, int position) {
        this.dataList = datas;
        this.mInflater = LayoutInflater.from(context);
        this.lastPressIndex = position;
        this.mInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);//键盘控制
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder baseViewHolder = null;
        // Only types 1001 and 1002 get a holder, so every item's type must be one of these.
        switch (viewType) {
            case 1001:
                View viewOne = mInflater.inflate(R.layout.wallet_item_one, parent, false);
                baseViewHolder = new OneViewHolder(viewOne);
                break;
            case 1002:
                View viewTwo = mInflater.inflate(R.layout.wallet_item_second, parent, false);
                baseViewHolder = new TWoViewHolder(viewTwo);

                break;

        }
        return baseViewHolder;

    }

    int notyfy = 0;

    @Override
    public void onBindViewHolder(BaseViewHolder holder, final int position) {
        WalletItem model = dataList.get(position);
        holder.setData(model);
    }

    @Override
    public int getItemViewType(int position) {
        // The WalletItem's type field is used directly as the view type passed to
        // onCreateViewHolder.
        return dataList.get(position).type;
    }

    @Override
    public int getItemCount() {
        return dataList != null ? dataList.size() : 0;
    }


    public class BaseViewHolder extends RecyclerView.ViewHolder {


        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * The base binding does nothing, and the custom-amount holder relies on it, so binding a
         * custom-amount row leaves its field untouched.
         */
        void setData(WalletItem t) {

        }
    }

    private class OneViewHolder extends BaseViewHolder {
        private TextView tv;
        private TextView tvGive;
        private LinearLayout llBonus;

        public OneViewHolder(View itemView) {
            super(itemView);
            tv = (TextView) itemView.findViewById(R.id.tv);
            tvGive = (TextView) itemView.findViewById(R.id.tv_give);
            this.llBonus = (LinearLayout) itemView.findViewById(R.id.ll_bonus);
            llBonus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An unselected card becomes the selection, and its item is posted as the
                    // chosen amount.
                    if (!llBonus.isSelected()) {
                        llBonus.setSelected(true);
                        int position = getAdapterPosition();
                        notyfy = 0;
                        WalletItem model = dataList.get(position);
                        Log.e("111", "点击了：" + model.getData());
                        EventBus.getDefault().post(model);
                        // Tapping at the already recorded index clears the selection, and any
                        // other index becomes the new one; notifyDataSetChanged then rebinds every
                        // card against it.
                        if (lastPressIndex == position) {
                            lastPressIndex = -1;
                        } else {
                            lastPressIndex = position;
                        }
                        notifyDataSetChanged();

                    } else {
                        // Tapping the selected card again clears the selection and posts a
                        // type-1001 item with amount 0.0 to say no preset is chosen.
                        lastPressIndex = -1;
                        notifyDataSetChanged();

                        llBonus.setSelected(false);
                        WalletItem item = new WalletItem(1001, "0.0");
                        EventBus.getDefault().post(item);
                    }
                }
            });
        }

        @Override
        void setData(WalletItem t) {
            if (t != null) {
                // Amounts are shown up to the first decimal point: data 50.00 shows 50, and data2
                // 10.00 shows 送10元红包. Both strings must contain a '.'.
                tv.setText(t.getData().substring(0, t.getData().indexOf(".")));
                tvGive.setText("送" + t.getData2().substring(0, t.getData2().indexOf(".")) + "元红包");
                // Highlights the card only when its position matches lastPressIndex, so at most
                // one card appears selected.
                if (getAdapterPosition() == lastPressIndex) {
                    llBonus.setSelected(true);

                    tv.setTextColor(ContextCompat.getColor(itemView.getContext(),R.color.wallet_tv_select_color));
                } else {
                    llBonus.setSelected(false);

                    tv.setTextColor(ContextCompat.getColor(itemView.getContext(),R.color.wallet_tv_unselect_color));

                }


            }
        }
    }

    private class TWoViewHolder extends BaseViewHolder {
        private EditText et;
        private LinearLayout llEt;
        private TextWatcher watcher;

        public TWoViewHolder(final View itemView) {
            super(itemView);
            this.et = (EditText) itemView.findViewById(R.id.et);
            this.llEt = (LinearLayout) itemView.findViewById(R.id.ll_et);
            et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    // the adapter position is only known once the holder is bound
                    final int position = getAdapterPosition();
                    if (hasFocus) {//获得焦点
                        Log.e("111", "有焦点");
                        // Work is done only when the field was not already the selection, so
                        // regaining focus does not post again.
                        if (lastPressIndex != position) {
                            Log.e("111", "有焦点并点击");
                            et.requestFocus();
                            // Posts a zero custom amount and redraws the previously selected card
                            // before lastPressIndex moves here; the redraw must come first so that
                            // the old index is the one refreshed.
                            WalletItem item = new WalletItem(1002, "0.0", "0.0");
                            EventBus.getDefault().post(item);
                            notifyItemChanged(lastPressIndex);
                            lastPressIndex = position;
                            // The old watcher is removed before a new one is added, so each focus
                            // gain leaves exactly one watcher on the field.
                            et.removeTextChangedListener(watcher);
                            et.addTextChangedListener(watcher = new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                }

                                @Override
                                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                }

                                @Override
                                public void afterTextChanged(Editable editable) {
                                    // Each non-empty edit posts the field's current text as a
                                    // type-1002 amount; clearing the field posts nothing.
                                    if (!TextUtils.isEmpty(editable.toString())) {
                                        WalletItem item = new WalletItem(1002, editable.toString());
                                        EventBus.getDefault().post(item);
                                    }
                                }
                            });
                        }

                    } else {//失去焦点
                        Log.e("111", "无焦点" + "------取消点击");
                        // On losing focus, the typed amount is discarded and the hint is restored.
                        et.setText(null);
                        et.setHint("其他金额");
                        et.clearFocus();

                    }


                }
            });


        }



        @Override
        void setData(WalletItem t) {
            super.setData(t);
        }
    }
}
