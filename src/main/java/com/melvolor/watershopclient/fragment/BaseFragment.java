/*
 * Lazy-loading base class that tracks visibility in isVisible and calls lazyLoad each time
 * setUserVisibleHint reports the fragment as visible. onCreate seeds isVisible from the current
 * hint, so a fragment shown outside a pager starts as visible without lazyLoad being called from
 * here.
 */
package com.melvolor.watershopclient.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * 懒加载Fragment基类：对用户可见时才调用lazyLoad()
 */
public abstract class BaseFragment extends Fragment {

    /** 是否对用户可见 */
    protected boolean isVisible;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 不在ViewPager中或是ViewPager的当前页时，创建视图时已可见
        isVisible = getUserVisibleHint();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        // This runs on every change to visible, so swiping back to a page loads again; becoming
        // hidden only clears the flag.
        if (isVisibleToUser) {
            lazyLoad();
        }
    }

    /**
     * 可见时加载数据，子类需自行判断视图是否已准备好
     */
    protected abstract void lazyLoad();
}
