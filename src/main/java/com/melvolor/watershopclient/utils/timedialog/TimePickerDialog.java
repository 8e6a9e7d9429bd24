/*
 * A bottom-anchored dialog with five wheels for year, month, day, hour and minute, built in code.
 * The year wheel offers only the two years starting at minYear, which setTime fixes. updateDays
 * keeps the day wheel's range in step with the selected year and month. Confirm turns wheel
 * positions back into values, reports them to the listener and dismisses; cancel only dismisses.
 * The constructor starts the wheels at the current time.
 */
package com.melvolor.watershopclient.utils.timedialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvolor.watershopclient.utils.timedialog.wheel.widget.adapters.NumericWheelAdapter;
import com.melvolor.watershopclient.utils.timedialog.wheel.widget.views.OnWheelChangedListener;
import com.melvolor.watershopclient.utils.timedialog.wheel.widget.views.WheelView;

import java.util.Calendar;
import java.util.Locale;

/**
 * 年月日时分滚轮选择对话框
 */
public class TimePickerDialog extends Dialog {

    private WheelView wvYear;
    private WheelView wvMonth;
    private WheelView wvDay;
    private WheelView wvHour;
    private WheelView wvMinute;
    private NumericWheelAdapter dayAdapter;
    /**
     * The year shown at index 0 of the year wheel; a year value is minYear plus the wheel index.
     */
    private int minYear;
    private OnTimePickListener timePickListener;

    public interface OnTimePickListener {
        /**
         * 点击确定
         *
         * @param month  1-12
         * @param hour   两位小时，如"08"
         * @param minute 两位分钟，如"05"
         */
        void onClick(int year, int month, int day, String hour, String minute);
    }

    public TimePickerDialog(Context context) {
        super(context);
        // Must run before setContentView, which the constructor calls further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        // 12 dp in pixels, truncated: at density 2.75 it gives 33.
        int padding = (int) (12 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        // 顶部：取消、标题、确定
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView tvCancel = createBarText(context, "取消", padding);
        TextView tvTitle = createBarText(context, "选择时间", padding);
        tvTitle.setGravity(Gravity.CENTER);
        TextView tvConfirm = createBarText(context, "确定", padding);
        bar.addView(tvCancel);
        bar.addView(tvTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(tvConfirm);
        root.addView(bar);

        // 滚轮：年 月 日 时 分
        LinearLayout wheels = new LinearLayout(context);
        wheels.setPadding(padding, 0, padding, padding);
        // Weight 1.4 gives the year column more width than the other four, which take weight 1
        // each.
        wvYear = addWheel(context, wheels, 1.4f);
        wvMonth = addWheel(context, wheels, 1);
        wvDay = addWheel(context, wheels, 1);
        wvHour = addWheel(context, wheels, 1);
        wvMinute = addWheel(context, wheels, 1);
        root.addView(wheels);

        wvMonth.setViewAdapter(new NumericWheelAdapter(context, 1, 12, "%02d月"));
        // Kept as a field so updateDays can move its upper bound between 28 and 31.
        dayAdapter = new NumericWheelAdapter(context, 1, 31, "%02d日");
        wvDay.setViewAdapter(dayAdapter);
        wvHour.setViewAdapter(new NumericWheelAdapter(context, 0, 23, "%02d时"));
        wvMinute.setViewAdapter(new NumericWheelAdapter(context, 0, 59, "%02d分"));

        // 年、月改变时天数跟着变
        OnWheelChangedListener dateChangedListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays();
            }
        };
        // Only year and month drive the day count; when the range shrinks, the day wheel clamps
        // itself through its data observer.
        wvYear.addChangingListener(dateChangedListener);
        wvMonth.addChangingListener(dateChangedListener);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timePickListener != null) {
                    // The month and day wheels are zero-based, hence the +1. Hour and minute
                    // indexes equal their values because their adapters start at 0.
                    timePickListener.onClick(minYear + wvYear.getCurrentItem(), wvMonth.getCurrentItem() + 1,
                            wvDay.getCurrentItem() + 1,
                            String.format(Locale.US, "%02d", wvHour.getCurrentItem()),
                            String.format(Locale.US, "%02d", wvMinute.getCurrentItem()));
                }
                dismiss();
            }
        });

        setContentView(root);
        Window window = getWindow();
        // Pins the dialog to the bottom of the screen at full width.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        Calendar c = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so +1 matches setTime's 1–12 month.
        setTime(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    private TextView createBarText(Context context, String text, int padding) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setTextColor(0xFF333333);
        tv.setPadding(padding, padding, padding, padding);
        return tv;
    }

    private WheelView addWheel(Context context, LinearLayout parent, float weight) {
        WheelView wheel = new WheelView(context);
        parent.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight));
        return wheel;
    }

    /**
     * 设置显示的时间，小时>=24进到下一天，分钟>=60进到下一小时
     *
     * @param month 1-12
     */
    public void setTime(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes seconds and milliseconds, so only the fields passed to set count.
        c.clear();
        c.set(year, month - 1, day, hour, minute);// Calendar会把溢出的时、分进位
        // minYear comes from the normalized calendar. For example, hour 24 on a year's last day
        // rolls over to 00:00 on the next year's first day, and that next year becomes minYear.
        minYear = c.get(Calendar.YEAR);
        // The year wheel covers minYear and minYear + 1. Replacing its adapter resets it to index
        // 0, which is minYear, without firing the changed listeners.
        wvYear.setViewAdapter(new NumericWheelAdapter(getContext(), minYear, minYear + 1, "%d年"));
        // If the month index changes, setCurrentItem fires the month listener, which already calls
        // updateDays.
        wvMonth.setCurrentItem(c.get(Calendar.MONTH));
        // Called directly as well, because the month listener does not fire when the month index
        // is unchanged, yet the year wheel has just been reset.
        updateDays();
        // Set after updateDays; otherwise day 31 could be clamped by a shorter range left from the
        // previous month.
        wvDay.setCurrentItem(c.get(Calendar.DAY_OF_MONTH) - 1);
        wvHour.setCurrentItem(c.get(Calendar.HOUR_OF_DAY));
        wvMinute.setCurrentItem(c.get(Calendar.MINUTE));
    }

    public void setTimePickListener(OnTimePickListener listener) {
        this.timePickListener = listener;
    }

    /** 按所选年月设置天数 */
    private void updateDays() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(minYear + wvYear.getCurrentItem(), wvMonth.getCurrentItem(), 1);
        // getActualMaximum gives 28 to 31. setMaxValue notifies the day wheel, which clamps its
        // item: day 31 followed by a switch to a 30-day month moves the selection to day 30.
        dayAdapter.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
    }
}
