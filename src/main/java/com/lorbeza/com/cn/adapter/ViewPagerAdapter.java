/*
 * Serves a fixed list of fragments to a ViewPager by position, with the list size as the page
 * count. FragmentPagerAdapter calls getItem only when the FragmentManager does not already hold a
 * fragment for that position.
 */
package com.lorbeza.com.cn.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager适配器
 *
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public ViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    /**
     * 根据条目位置获得对应的Fragment
     */
    @Override
    public Fragment getItem(int arg0) {
        return fragments.get(arg0);
    }

    /**
     * 条目个数
     */
    @Override
    public int getCount() {
        return fragments.size();
    }

}
