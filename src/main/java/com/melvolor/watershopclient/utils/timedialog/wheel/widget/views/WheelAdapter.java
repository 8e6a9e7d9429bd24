package com.melvolor.watershopclient.utils.timedialog.wheel.widget.views;

/**
 * 数字滚轮适配器接口
 *
 */

public interface WheelAdapter {
    /**
     * 获取适配器总数
     *
     * @return the items count
     */
    public int getItemsCount();

    /**
     * 获取给定下标的项
     *
     * @param index the item index
     * @return 格式化的项
     */
    public String getItem(int index);

    /**
     * 获取可显示的字符的最大长度
     *
     * @return the maximum length
     */
    public int getMaximumLength();
}
