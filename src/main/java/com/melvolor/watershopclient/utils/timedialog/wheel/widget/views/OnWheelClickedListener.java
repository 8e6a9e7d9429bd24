package com.melvolor.watershopclient.utils.timedialog.wheel.widget.views;

/**
 * wheel单击监听器
 *
 */
public interface OnWheelClickedListener {
    /**
     * Callback method to be invoked when current item clicked
     *
     * @param wheel    Wheel视图
     * @param itemIndex  点击项
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
