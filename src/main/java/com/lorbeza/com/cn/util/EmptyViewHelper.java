package com.lorbeza.com.cn.util;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lorbeza.com.cn.view.EmptyView;

/**
 * 给 ListView 设置空数据占位（图片+文字）
 */
public class EmptyViewHelper {

	/**
	 * @param listener    点击占位的回调，可为 null
	 * @param drawableRes 占位图片，0 为无图
	 */
	public static void setEmptyView(Context context, ListView listView, EmptyView.ClickListener listener, String text, int drawableRes) {
		EmptyView emptyView;
		if (listView.getEmptyView() instanceof EmptyView) {
			emptyView = (EmptyView) listView.getEmptyView();
		} else {
			emptyView = new EmptyView(context);
			if (listView.getParent() instanceof ViewGroup) {
				((ViewGroup) listView.getParent()).addView(emptyView,
						new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
		}
		emptyView.setImageResource(drawableRes);
		emptyView.setText(text);
		emptyView.setClickListener(listener);
		listView.setEmptyView(emptyView);
	}

	/** Same as setEmptyView; a null drawable shows no picture. */
	public static void show(Context context, ListView listView, EmptyView.ClickListener listener, String text, Integer drawableRes) {
		setEmptyView(context, listView, listener, text, drawableRes == null ? 0 : drawableRes);
	}
}
