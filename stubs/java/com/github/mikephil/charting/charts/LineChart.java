// Stand-in for MPAndroidChart's LineChart (com.github.mikephil.charting.charts): draws its line data sets plainly with axes, labels, fill, circles and a marker on the tapped entry.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * Each draw fits both axes to the data, fits a content rectangle inside the padding and the room
 * for labels, and maps entries into it with px and py. Grid and labels, the clipped data sets,
 * border, legend and highlight then follow in that order. When a tap lifts, the nearest entry is
 * picked, and refreshContent readies the marker before the redraw.
 */
public class LineChart extends Chart implements LineDataProvider {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private boolean drawGridBackground = true;
    private boolean drawBorders;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean pinchZoom;
    private Highlight highlight;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF content = new RectF();
    private final float density;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    @Override
    public LineData getLineData() {
        return data;
    }

    private void calculateAxes() {
        xAxis.calculate(data.getXMin(), data.getXMax());
        axisLeft.calculate(data.getYMin(), data.getYMax());
        axisRight.calculate(data.getYMin(), data.getYMax());
        float textHeight = 12 * density;
        float side = 36 * density;
        content.set(getPaddingLeft() + (axisLeft.isEnabled() ? side : 8 * density),
                getPaddingTop() + textHeight,
                getWidth() - getPaddingRight() - (axisRight.isEnabled() ? side : 8 * density),
                getHeight() - getPaddingBottom() - (xAxis.isEnabled() ? 2 * textHeight : textHeight)
                        - (legend.isEnabled() ? 2 * textHeight : 0));
    }

    private float px(float x) {
        return content.left + (x - xAxis.getAxisMinimum()) / (xAxis.getAxisMaximum() - xAxis.getAxisMinimum()) * content.width();
    }

    private float py(float y) {
        return content.bottom - (y - axisLeft.getAxisMinimum()) / (axisLeft.getAxisMaximum() - axisLeft.getAxisMinimum()) * content.height();
    }

    /** An entry's y as the reveal animation shows it. */
    private float animatedY(float y) {
        // The line grows from the axis minimum here, unlike MPAndroidChart, which multiplies the y
        // by the phase and so grows from zero.
        return axisLeft.getAxisMinimum() + (y - axisLeft.getAxisMinimum()) * phaseY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setTextSize(11 * density);
        if (data == null || data.getEntryCount() == 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        calculateAxes();
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }
        drawAxes(canvas);
        int saveId = canvas.save();
        canvas.clipRect(content.left - 2 * density, content.top - 16 * density,
                content.right + 2 * density, content.bottom + 2 * density);
        for (ILineDataSet set : data.getDataSets()) {
            drawDataSet(canvas, set);
        }
        canvas.restoreToCount(saveId);
        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(density);
            paint.setColor(Color.BLACK);
            canvas.drawRect(content, paint);
        }
        // The description is never drawn here, even when enabled, unlike MPAndroidChart, which
        // draws its text in the bottom-right corner.
        if (legend.isEnabled()) {
            drawLegend(canvas);
        }
        drawHighlight(canvas);
    }

    private void drawAxes(Canvas canvas) {
        paint.setStrokeWidth(density / 2);
        float xMin = xAxis.getAxisMinimum(), xMax = xAxis.getAxisMaximum();
        float xStep = xAxis.getGranularity() > 0 ? xAxis.getGranularity() : (xMax - xMin) / 6f;
        xStep = Math.max(xStep, (xMax - xMin) / 20f);
        paint.setTextAlign(Paint.Align.CENTER);
        for (float x = xMin; x <= xMax + xStep / 1000f; x += xStep) {
            paint.setColor(Color.LTGRAY);
            canvas.drawLine(px(x), content.top, px(x), content.bottom, paint);
            if (xAxis.isEnabled()) {
                paint.setColor(Color.DKGRAY);
                canvas.drawText(xAxis.label(x), px(x), content.bottom + 14 * density, paint);
            }
        }
        float yMin = axisLeft.getAxisMinimum(), yMax = axisLeft.getAxisMaximum();
        float yStep = Math.max(axisLeft.getGranularity(), (yMax - yMin) / 6f);
        for (float y = yMin; y <= yMax + yStep / 1000f; y += yStep) {
            paint.setColor(Color.LTGRAY);
            canvas.drawLine(content.left, py(y), content.right, py(y), paint);
            paint.setColor(Color.DKGRAY);
            if (axisLeft.isEnabled()) {
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(axisLeft.label(y), content.left - 4 * density, py(y) + 4 * density, paint);
            }
            if (axisRight.isEnabled()) {
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(axisRight.label(y), content.right + 4 * density, py(y) + 4 * density, paint);
            }
        }
    }

    private void drawDataSet(Canvas canvas, ILineDataSet set) {
        int count = set.getEntryCount();
        if (count == 0) {
            return;
        }
        int shown = Math.max(1, Math.min(count, (int) Math.ceil(count * phaseX)));
        Path line = new Path();
        for (int i = 0; i < shown; i++) {
            Entry e = set.getEntryForIndex(i);
            float x = px(e.getX()), y = py(animatedY(e.getY()));
            if (i == 0) line.moveTo(x, y); else line.lineTo(x, y);
        }
        if (set.isDrawFilledEnabled()) {
            float fillY = set.getFillFormatter() != null
                    ? set.getFillFormatter().getFillLinePosition(set, this) : axisLeft.getAxisMinimum();
            Path fill = new Path(line);
            fill.lineTo(px(set.getEntryForIndex(shown - 1).getX()), py(fillY));
            fill.lineTo(px(set.getEntryForIndex(0).getX()), py(fillY));
            fill.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getFillColor());
            paint.setAlpha(set.getFillAlpha());
            canvas.drawPath(fill, paint);
            paint.setAlpha(255);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(set.getLineWidth() * density);
        paint.setColor(set.getColor());
        canvas.drawPath(line, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(9 * density);
        for (int i = 0; i < shown; i++) {
            Entry e = set.getEntryForIndex(i);
            float x = px(e.getX()), y = py(animatedY(e.getY()));
            if (set.isDrawCirclesEnabled()) {
                paint.setColor(set.getCircleColor());
                // Circles are drawn solid here, without the white hole MPAndroidChart puts in them
                // by default.
                canvas.drawCircle(x, y, set.getCircleRadius() * density, paint);
            }
            paint.setColor(Color.DKGRAY);
            String text = set.getValueFormatter() != null
                    ? set.getValueFormatter().getFormattedValue(e.getY()) : axisLeft.label(e.getY());
            canvas.drawText(text, x, y - 6 * density, paint);
        }
        paint.setTextSize(11 * density);
    }

    private void drawLegend(Canvas canvas) {
        float x = content.left;
        float y = getHeight() - getPaddingBottom() - 6 * density;
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);
        for (ILineDataSet set : data.getDataSets()) {
            paint.setColor(set.getColor());
            canvas.drawRect(x, y - 8 * density, x + 8 * density, y, paint);
            x += 12 * density;
            String label = set.getLabel() == null ? "" : set.getLabel();
            paint.setColor(Color.DKGRAY);
            canvas.drawText(label, x, y, paint);
            x += paint.measureText(label) + 12 * density;
        }
    }

    private void drawHighlight(Canvas canvas) {
        if (highlight == null || highlight.getDataSetIndex() >= data.getDataSets().size()) {
            return;
        }
        ILineDataSet set = data.getDataSets().get(highlight.getDataSetIndex());
        float x = px(highlight.getX()), y = py(highlight.getY());
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        paint.setColor(set.getHighLightColor());
        canvas.drawLine(x, content.top, x, content.bottom, paint);
        if (set.isHorizontalHighlightIndicatorEnabled()) {
            canvas.drawLine(content.left, y, content.right, y, paint);
        }
        if (marker != null) {
            marker.draw(canvas, x, y);
        }
    }

    /** A tap highlights the nearest entry within the highlight distance, or clears the highlight. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null || data.getEntryCount() == 0) {
            return false;
        }
        // Only a lifting finger highlights here; unlike MPAndroidChart, dragging neither pans,
        // zooms nor moves the highlight, so the drag, scale, pinch and per-drag flags have no
        // effect.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            calculateAxes();
            Highlight nearest = null;
            Entry nearestEntry = null;
            float best = maxHighlightDistance * density;
            for (int s = 0; s < data.getDataSets().size(); s++) {
                ILineDataSet set = data.getDataSets().get(s);
                for (int i = 0; i < set.getEntryCount(); i++) {
                    Entry e = set.getEntryForIndex(i);
                    // Distance is taken to every entry here, unlike MPAndroidChart, which first
                    // picks the entries at the x value closest to the touch.
                    float d = (float) Math.hypot(px(e.getX()) - event.getX(), py(e.getY()) - event.getY());
                    if (d <= best) {
                        best = d;
                        nearest = new Highlight(e.getX(), e.getY(), s);
                        nearestEntry = e;
                    }
                }
            }
            if (nearest != null && highlight != null && nearest.getX() == highlight.getX()
                    && nearest.getDataSetIndex() == highlight.getDataSetIndex()) {
                nearest = null;
            }
            highlight = nearest;
            if (nearest != null && marker != null) {
                marker.refreshContent(nearestEntry, nearest);
            }
            invalidate();
        }
        return true;
    }
}
