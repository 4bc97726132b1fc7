package com.lorbeza.com.cn.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 列表为空时的占位：一张图片和一行文字，点击回调 ClickListener
 */
public class EmptyView extends LinearLayout {

	public interface ClickListener {
		void onClick();
	}

	private final ImageView imageView;
	private final TextView textView;

	public EmptyView(Context context) {
		this(context, null);
	}

	public EmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		imageView = new ImageView(context);
		addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		textView = new TextView(context);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		textView.setGravity(Gravity.CENTER);
		textView.setPadding(0, (int) (10 * getResources().getDisplayMetrics().density), 0, 0);
		addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	/** 0 shows no picture. */
	public void setImageResource(int resId) {
		if (resId != 0) {
			imageView.setImageResource(resId);
			imageView.setVisibility(VISIBLE);
		} else {
			imageView.setVisibility(GONE);
		}
	}

	public void setText(String text) {
		textView.setText(text);
	}

	public void setClickListener(final ClickListener listener) {
		setOnClickListener(listener == null ? null : new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick();
			}
		});
	}
}
