/*
 * Supplies a prebuilt list of fragments to a ViewPager, one page per list entry, and takes each
 * tab title from the titles array at the same index.
 */
package com.study.fileselectlibrary.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.study.fileselectlibrary.fragment.BaseFragment;

import java.util.List;

/**
 * 功 能:VpAdapter
 */
public class VpAdapter extends FragmentPagerAdapter {
    private final FragmentManager fragmentManager;
    private final List<BaseFragment> fragments;
    /**
     * 文件类型
     */
    private String[] titles;

    public VpAdapter(FragmentManager fm, List<BaseFragment> fragments, String[] titles) {
        super(fm);
        this.fragmentManager=fm;
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null fragment list gives zero pages instead of failing.
        return fragments != null ? fragments.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titles needs at least as many entries as there are fragments, or this index throws
        // ArrayIndexOutOfBoundsException.
        return titles[position];
    }
}
