package com.lorbeza.com.cn.fragment;

import android.support.v4.app.Fragment;

/**
 * 基类Fragment，主界面的Fragment继承该类
 */
public abstract class BasicFragment extends Fragment {

    /**
     * True while this fragment is added, not hidden, and the page the user sees (a ViewPager marks
     * the other pages as not visible to the user).
     */
    public boolean isVisibleOnScreen() {
        return isAdded() && !isHidden() && getUserVisibleHint();
    }
}
