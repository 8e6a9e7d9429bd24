package com.jzxiang.pickerview.data;

/**
 * Stand-in for the jzxiang TimePickerDialog library (not served by the registry): which wheels
 * the picker shows.
 */
public enum Type {
    // 年、月、日
    YEAR_MONTH_DAY
}
