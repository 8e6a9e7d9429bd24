/*
 * Year, month and day NumberPickers sit in a plain AlertDialog whose title and cancel and sure
 * buttons come from the builder's strings, unlike the jzxiang library, which draws its own wheel
 * views under a title bar with cancel and sure text. The Builder packs its settings into the
 * fragment's arguments, and onCreateDialog reads them back, so the dialog can be created again
 * from its arguments.
 */
package com.jzxiang.pickerview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.util.Calendar;

/**
 * Stand-in for the jzxiang TimePickerDialog library (not served by the registry): a dialog with
 * year, month and day wheels (NumberPickers) kept within the min and max time, starting at the
 * current time; the sure button tells the OnDateSetListener the picked time in milliseconds (the
 * time of day of the current time, held within min and max).
 */
public class TimePickerDialog extends DialogFragment {
    private static final String KEY_CANCEL = "cancel";
    private static final String KEY_SURE = "sure";
    private static final String KEY_TITLE = "title";
    private static final String KEY_CYCLIC = "cyclic";
    private static final String KEY_MIN = "min";
    private static final String KEY_MAX = "max";
    private static final String KEY_CURRENT = "current";
    private static final String KEY_THEME_COLOR = "themeColor";
    private static final String KEY_TEXT_COLOR = "textColor";
    private static final String KEY_TEXT_SIZE = "textSize";

    private OnDateSetListener callBack;
    private long minMillis;
    private long maxMillis;
    private long currentMillis;
    private boolean cyclic;
    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private NumberPicker dayPicker;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        minMillis = args.getLong(KEY_MIN);
        maxMillis = args.getLong(KEY_MAX);
        currentMillis = args.getLong(KEY_CURRENT);
        cyclic = args.getBoolean(KEY_CYCLIC);

        Context context = getActivity();
        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        yearPicker = addWheel(context, wheels, args);
        monthPicker = addWheel(context, wheels, args);
        dayPicker = addWheel(context, wheels, args);
        NumberPicker.OnValueChangeListener onChange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                showDate(yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue());
            }
        };
        yearPicker.setOnValueChangedListener(onChange);
        monthPicker.setOnValueChangedListener(onChange);
        dayPicker.setOnValueChangedListener(onChange);
        Calendar start = calendar(clamp(currentMillis));
        showDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH) + 1, start.get(Calendar.DAY_OF_MONTH));

        String cancel = args.getString(KEY_CANCEL);
        String sure = args.getString(KEY_SURE);
        return new AlertDialog.Builder(context)
                .setTitle(args.getString(KEY_TITLE))
                .setView(wheels)
                .setNegativeButton(cancel != null ? cancel : context.getString(android.R.string.cancel), null)
                .setPositiveButton(sure != null ? sure : context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callBack != null) {
                            callBack.onDateSet(TimePickerDialog.this, selectedMillis());
                        }
                    }
                })
                .create();
    }

    /**
     * Only the two buttons' text takes the theme colour here, whereas the library uses it to
     * colour its title bar.
     */
    @Override
    public void onStart() {
        super.onStart();
        int themeColor = getArguments().getInt(KEY_THEME_COLOR);
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null && themeColor != 0) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(themeColor);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(themeColor);
        }
    }

    private NumberPicker addWheel(Context context, LinearLayout wheels, Bundle args) {
        NumberPicker picker = new NumberPicker(context);
        // 只用滚轮选择，不弹出键盘
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        int textColor = args.getInt(KEY_TEXT_COLOR);
        int textSize = args.getInt(KEY_TEXT_SIZE);
        // NumberPicker gained setTextColor and setTextSize in Android 10 (API 29), so on older
        // devices the wheels keep the platform's text colour and size and both builder settings go
        // unused; the library's own wheels take them on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (textColor != 0) {
                picker.setTextColor(textColor);
            }
            if (textSize > 0) {
                picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
                        context.getResources().getDisplayMetrics()));
            }
        }
        wheels.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    // 按 min、max 限定每个滚轮的范围并显示该日期（month 为 1-12）
    private void showDate(int year, int month, int day) {
        Calendar min = calendar(minMillis);
        Calendar max = calendar(maxMillis);
        int minYear = min.get(Calendar.YEAR);
        int maxYear = max.get(Calendar.YEAR);
        year = clamp(year, minYear, maxYear);
        int minMonth = year == minYear ? min.get(Calendar.MONTH) + 1 : 1;
        int maxMonth = year == maxYear ? max.get(Calendar.MONTH) + 1 : 12;
        month = clamp(month, minMonth, maxMonth);
        Calendar first = calendar(0);
        first.set(year, month - 1, 1);
        int minDay = year == minYear && month == min.get(Calendar.MONTH) + 1 ? min.get(Calendar.DAY_OF_MONTH) : 1;
        int maxDay = year == maxYear && month == max.get(Calendar.MONTH) + 1
                ? max.get(Calendar.DAY_OF_MONTH) : first.getActualMaximum(Calendar.DAY_OF_MONTH);
        day = clamp(day, minDay, maxDay);
        setRange(yearPicker, minYear, maxYear, year);
        setRange(monthPicker, minMonth, maxMonth, month);
        setRange(dayPicker, minDay, maxDay, day);
    }

    private void setRange(NumberPicker picker, int min, int max, int value) {
        // 先改不会让 min 大于 max 的一端
        if (min > picker.getMaxValue()) {
            picker.setMaxValue(max);
            picker.setMinValue(min);
        } else {
            picker.setMinValue(min);
            picker.setMaxValue(max);
        }
        picker.setValue(value);
        picker.setWrapSelectorWheel(cyclic);
    }

    private long selectedMillis() {
        Calendar picked = calendar(currentMillis);
        picked.set(Calendar.DAY_OF_MONTH, 1);
        picked.set(Calendar.YEAR, yearPicker.getValue());
        picked.set(Calendar.MONTH, monthPicker.getValue() - 1);
        picked.set(Calendar.DAY_OF_MONTH, Math.min(dayPicker.getValue(), picked.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return clamp(picked.getTimeInMillis());
    }

    private long clamp(long millis) {
        return Math.max(minMillis, Math.min(maxMillis, millis));
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private static Calendar calendar(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    public static class Builder {
        private OnDateSetListener callBack;
        private String cancelString;
        private String sureString;
        private String titleString;
        private boolean cyclic = true;
        private long minMillseconds;
        private long maxMillseconds;
        private long currentMillseconds;
        private int themeColor;
        // 只有年月日一种滚轮组合
        private Type type = Type.YEAR_MONTH_DAY;
        private int wheelItemTextSelectorColor;
        private int wheelItemTextSize;

        public Builder setCallBack(OnDateSetListener callBack) {
            this.callBack = callBack;
            return this;
        }

        public Builder setCancelStringId(String cancel) {
            this.cancelString = cancel;
            return this;
        }

        public Builder setSureStringId(String sure) {
            this.sureString = sure;
            return this;
        }

        public Builder setTitleStringId(String title) {
            this.titleString = title;
            return this;
        }

        public Builder setCyclic(boolean cyclic) {
            this.cyclic = cyclic;
            return this;
        }

        public Builder setMinMillseconds(long millseconds) {
            this.minMillseconds = millseconds;
            return this;
        }

        public Builder setMaxMillseconds(long millseconds) {
            this.maxMillseconds = millseconds;
            return this;
        }

        public Builder setCurrentMillseconds(long millseconds) {
            this.currentMillseconds = millseconds;
            return this;
        }

        public Builder setThemeColor(int color) {
            this.themeColor = color;
            return this;
        }

        /**
         * The type is stored but never read, so the dialog always shows year, month and day
         * wheels, unlike the library, where the type chooses the wheels shown, such as hours and
         * minutes.
         */
        public Builder setType(Type type) {
            this.type = type;
            return this;
        }

        public Builder setWheelItemTextSelectorColor(int color) {
            this.wheelItemTextSelectorColor = color;
            return this;
        }

        public Builder setWheelItemTextSize(int size) {
            this.wheelItemTextSize = size;
            return this;
        }

        public TimePickerDialog build() {
            long current = currentMillseconds != 0 ? currentMillseconds : System.currentTimeMillis();
            long max = maxMillseconds;
            if (max <= minMillseconds) {
                // 没设上限时，可选到当前时间之后一百年
                Calendar limit = calendar(current);
                limit.add(Calendar.YEAR, 100);
                max = limit.getTimeInMillis();
            }
            Bundle args = new Bundle();
            args.putString(KEY_CANCEL, cancelString);
            args.putString(KEY_SURE, sureString);
            args.putString(KEY_TITLE, titleString);
            args.putBoolean(KEY_CYCLIC, cyclic);
            args.putLong(KEY_MIN, minMillseconds);
            args.putLong(KEY_MAX, max);
            args.putLong(KEY_CURRENT, current);
            args.putInt(KEY_THEME_COLOR, themeColor);
            args.putInt(KEY_TEXT_COLOR, wheelItemTextSelectorColor);
            args.putInt(KEY_TEXT_SIZE, wheelItemTextSize);
            TimePickerDialog dialog = new TimePickerDialog();
            dialog.setArguments(args);
            dialog.callBack = callBack;
            return dialog;
        }
    }
}
