package com.lorbeza.com.cn.view.sidebar;

/**
 * Told by SideBar which letter is under the finger, and when the finger lifts.
 */
public interface OnStrSelectCallBack {
    /**
     * index is the letter's position in the bar; x and y are the touch point in the bar.
     */
    void onStrSelected(int index, String letter, float x, float y);

    void onSelectEnd();
}
