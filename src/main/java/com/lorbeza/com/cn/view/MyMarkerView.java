package com.lorbeza.com.cn.view;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.lorbeza.com.cn.R;

import java.text.DecimalFormat;

/**
 * Chart marker that shows the tapped entry's value (text view tvContent of the given layout),
 * centred above the point.
 */
public class MyMarkerView extends MarkerView {
    private final TextView contentText;
    private final DecimalFormat format = new DecimalFormat("0.#");

    public MyMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        contentText = (TextView) findViewById(R.id.tvContent);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        contentText.setText(format.format(e.getY()));
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        return new MPPointF(-(getWidth() / 2f), -getHeight());
    }
}
