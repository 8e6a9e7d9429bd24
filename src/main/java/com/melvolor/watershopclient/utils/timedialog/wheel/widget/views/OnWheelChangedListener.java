package com.melvolor.watershopclient.utils.timedialog.wheel.widget.views;

/**
 * wheel选中项改变监听器
 *
 */
public interface OnWheelChangedListener {
    /**
     * 回调方法
     * @param wheel     wheel对象
     * @param oldValue  旧的position值
     * @param newValue  新的postion值
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
