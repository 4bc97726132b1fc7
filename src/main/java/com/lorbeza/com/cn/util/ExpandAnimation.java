package com.lorbeza.com.cn.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 展开/收起面板：高度在 0 和 height 之间变化，底边距在 -height 和 0 之间变化
 * （与 DeviceListAdapter 中收起状态的布局参数一致）
 */
public class ExpandAnimation extends Animation {

	private final View view;
	private final boolean expand;
	private final int height;

	public ExpandAnimation(View view, boolean expand, int height) {
		this.view = view;
		this.expand = expand;
		this.height = height;
		setDuration(300);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		float fraction = expand ? interpolatedTime : 1 - interpolatedTime;
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		params.height = Math.round(height * fraction);
		params.bottomMargin = params.height - height;
		view.requestLayout();
	}
}
