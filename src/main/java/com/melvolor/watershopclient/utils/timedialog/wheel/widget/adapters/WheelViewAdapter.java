package com.melvolor.watershopclient.utils.timedialog.wheel.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * 滚轮视图适配器接口
 */
public interface WheelViewAdapter {
    /**
     * 获取每一项view
     *
     * @param index       在数组中的位置
     * @param convertView View对象
     * @param parent      父类对象
     * @return View对象
     */
    public View getItem(int index, View convertView, ViewGroup parent);

    /**
     * 获取条目的数量
     *
     * @return 条目数量
     */
    public int getItemsCount();

    /**
     * 获取为空时显示的条目
     *
     * @param convertView View对象
     * @param parent      父类对象
     * @return any view object
     */
    public View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * 注册数据源观察者
     *
     * @param observer 数据源改变观察者
     */
    public void registerDataSetObserver(DataSetObserver observer);

    /**
     * 取消注册数据源观察者
     *
     * @param observer 数据源改变观察者
     */
    public void unregisterDataSetObserver(DataSetObserver observer);
}
