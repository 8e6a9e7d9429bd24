/*
 * A wheel adapter that shows each integer from minValue to maxValue as a TextView formatted with
 * the given pattern; index i shows minValue + i. Only maxValue can change after construction, and
 * setMaxValue notifies registered observers such as a WheelView so they can rebuild.
 */
package com.melvolor.watershopclient.utils.timedialog.wheel.widget.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 数字滚轮适配器：显示 minValue~maxValue 的整数，按format格式化
 */
public class NumericWheelAdapter implements WheelViewAdapter {

    private Context context;
    private int minValue;
    private int maxValue;
    private String format;
    private DataSetObservable observable = new DataSetObservable();

    /**
     * @param format 格式，如"%02d时"
     */
    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        this.context = context;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    /**
     * 修改最大值（如月份变化时的天数）并通知滚轮
     */
    public void setMaxValue(int maxValue) {
        if (this.maxValue != maxValue) {
            this.maxValue = maxValue;
            // Notifies only on a real change, so an unchanged value causes no rebuild.
            observable.notifyChanged();
        }
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        TextView view = createTextView(convertView);
        // Uses the default locale; with minValue 1 and index 4, "%02d日" shows 05日.
        view.setText(String.format(format, minValue + index));
        return view;
    }

    @Override
    public int getItemsCount() {
        // The range is inclusive: 1 to 31 gives 31 items, and equal bounds give 1.
        return maxValue - minValue + 1;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        TextView view = createTextView(convertView);
        view.setText("");
        return view;
    }

    private TextView createTextView(View convertView) {
        // Reuses a TextView that is passed in; WheelView passes null, so each of its calls builds
        // a new view.
        if (convertView instanceof TextView) {
            return (TextView) convertView;
        }
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setSingleLine();
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // 8 dp of vertical padding. In the color list below, state_selected must come before the
        // empty state set, because the empty set matches any view.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        view.setPadding(0, padding, 0, padding);
        // 当前项(selected)深色，其余浅色
        view.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{0xFF333333, 0xFF999999}));
        return view;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
