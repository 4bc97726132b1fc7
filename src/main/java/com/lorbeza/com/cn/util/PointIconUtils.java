package com.lorbeza.com.cn.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

/**
 * 文字左边的状态圆点
 */
public class PointIconUtils {

	public static void setPointIcon(Context context, TextView textView, int drawableRes) {
		textView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, drawableRes), null, null, null);
	}
}
