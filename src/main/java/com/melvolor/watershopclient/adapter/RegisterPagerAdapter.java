/*
 * Supplies ViewPager pages straight from a given fragment list: page n is list item n, and the
 * page count is the list size. The list is held by reference, so its order sets the page order.
 */
package com.melvolor.watershopclient.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 注册界面（个人/公司）的ViewPager适配器
 */
public class RegisterPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragmentList;

    public RegisterPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm);
        this.fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }
}
