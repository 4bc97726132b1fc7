package com.lorbeza.com.cn.util;

import android.view.View;

/**
 * View 工具类
 */
public class ViewUtils {

	/**
	 * 先测量一次，这样显示之前就能取到宽高（BottomPopup.getWidth/getHeight）
	 */
	public static void setupView(View view) {
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
	}
}
