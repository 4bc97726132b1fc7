/*
 * Makes a RelativeLayout whose height always equals its width: onMeasure takes the width the
 * parent allows and passes RelativeLayout an exact spec of that width for both axes, ignoring the
 * height spec.
 */
package com.lorbeza.com.cn.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 继承RelativeLayout，重写onMeasure，以生成一个正方形
 */
public class SquareRelativeLayout extends RelativeLayout {

    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareRelativeLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 为了使图片的宽高一致，我们将高度重新设置成宽度
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));

        // getDefaultSize returns the spec size for AT_MOST and EXACTLY but 0 for UNSPECIFIED, so
        // width AT_MOST 400 gives a 400x400 layout, while an UNSPECIFIED width gives 0x0.
        int childWidthSize = getMeasuredWidth();
        // 高度和宽度一样
        heightMeasureSpec = widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(childWidthSize, View.MeasureSpec.EXACTLY);
        // RelativeLayout measures its children against the square spec and sets the final measured
        // size, replacing the provisional one set above.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
