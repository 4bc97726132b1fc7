package com.lorbeza.com.cn.util;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

/**
 * 侧边字母栏的提示框：放在右侧（字母栏左边），竖直方向跟随手指
 */
public class ViewPositioner {

	/** Room left for the letter side bar, in dp. */
	private static final int SIDE_BAR_DP = 40;

	public static void positionView(Activity activity, TextView view, int y) {
		View parent = (View) view.getParent();
		int parentWidth = parent != null && parent.getWidth() > 0 ? parent.getWidth()
				: activity.getResources().getDisplayMetrics().widthPixels;
		float sideBar = SIDE_BAR_DP * activity.getResources().getDisplayMetrics().density;
		view.setX(parentWidth - sideBar - view.getWidth());
		view.setY(Math.max(0, y - view.getHeight() / 2));
	}

	/** Same as positionView. */
	public static void placeAtTopRight(Activity activity, TextView view, int y) {
		positionView(activity, view, y);
	}
}
