package com.melvolor.watershopclient.utils.timedialog.wheel.widget.views;

/**
 * wheel滚动监听器
 *
 */
public interface OnWheelScrollListener {
    /**
     * 滚动开始时回调
     *
     * @param wheel the wheel view
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * 滚动结束时回调
     *
     * @param wheel the wheel view
     */
    void onScrollingFinished(WheelView wheel);
}
