// Stand-in for material-calendarview 2.x's MaterialCalendarView (com.prolificinteractive.materialcalendarview): a month grid with a header whose left/right halves page the month, tap selection, decorators and a min/max range.
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;
import org.threeten.bp.format.TextStyle;
import org.threeten.bp.temporal.TemporalAdjusters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class MaterialCalendarView extends View {
    public static final int SELECTION_MODE_MULTIPLE = 2;
    public static final int SHOW_ALL = 7;

    private int selectionMode;
    private int showOtherDates;
    private final Set<CalendarDay> selectedDays = new LinkedHashSet<>();
    private final List<DayViewDecorator> decorators = new ArrayList<>();
    private OnMonthChangedListener monthChangedListener;
    private LocalDate minimumDate, maximumDate;
    private LocalDate shownMonth = LocalDate.now().withDayOfMonth(1);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public class State {
        public StateBuilder edit() {
            return new StateBuilder();
        }
    }

    public class StateBuilder {
        private LocalDate min = minimumDate, max = maximumDate;

        public StateBuilder setMinimumDate(LocalDate date) {
            min = date;
            return this;
        }

        public StateBuilder setMaximumDate(LocalDate date) {
            max = date;
            return this;
        }

        /** Applies the range and moves the shown month into it. */
        public void commit() {
            minimumDate = min;
            maximumDate = max;
            if (minimumDate != null && shownMonth.isBefore(minimumDate.withDayOfMonth(1))) {
                shownMonth = minimumDate.withDayOfMonth(1);
            }
            if (maximumDate != null && shownMonth.isAfter(maximumDate)) {
                shownMonth = maximumDate.withDayOfMonth(1);
            }
            invalidate();
        }
    }

    public State state() {
        return new State();
    }

    public void setSelectionMode(int mode) {
        selectionMode = mode;
    }

    public void setShowOtherDates(int flags) {
        showOtherDates = flags;
        invalidate();
    }

    public void setOnMonthChangedListener(OnMonthChangedListener listener) {
        monthChangedListener = listener;
    }

    /** Makes the date the only selected one, or clears the selection for null. */
    public void setSelectedDate(LocalDate date) {
        selectedDays.clear();
        if (date != null) {
            selectedDays.add(CalendarDay.from(date));
        }
        invalidate();
    }

    public void setDateSelected(CalendarDay day, boolean selected) {
        if (day == null) {
            return;
        }
        if (selected) {
            selectedDays.add(day);
        } else {
            selectedDays.remove(day);
        }
        invalidate();
    }

    public void addDecorators(DayViewDecorator... newDecorators) {
        decorators.addAll(Arrays.asList(newDecorators));
        invalidate();
    }

    private boolean inRange(LocalDate date) {
        return (minimumDate == null || !date.isBefore(minimumDate))
                && (maximumDate == null || !date.isAfter(maximumDate));
    }

    private LocalDate gridStart() {
        // The grid always starts on Sunday here; the library starts it on the locale's first day
        // of the week unless told otherwise.
        return shownMonth.with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY));
    }

    private float headerHeight() {
        return 40 * density;
    }

    private float cellHeight() {
        return (getHeight() - headerHeight() - 24 * density) / 6f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int wanted = (int) (headerHeight() + 24 * density + 6 * 44 * density);
        setMeasuredDimension(width, resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 7f;
        float cellHeight = cellHeight();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(16 * density);
        paint.setColor(Color.BLACK);
        float headerY = headerHeight() / 2 + 6 * density;
        canvas.drawText(String.format(Locale.getDefault(), "%d-%02d", shownMonth.getYear(), shownMonth.getMonthValue()),
                getWidth() / 2f, headerY, paint);
        canvas.drawText("<", cellWidth / 2, headerY, paint);
        canvas.drawText(">", getWidth() - cellWidth / 2, headerY, paint);
        paint.setTextSize(12 * density);
        paint.setColor(Color.GRAY);
        for (int col = 0; col < 7; col++) {
            DayOfWeek dow = DayOfWeek.SUNDAY.plus(col);
            canvas.drawText(dow.getDisplayName(TextStyle.SHORT, Locale.getDefault()),
                    cellWidth * (col + 0.5f), headerHeight() + 16 * density, paint);
        }
        paint.setTextSize(14 * density);
        LocalDate day = gridStart();
        for (int i = 0; i < 42; i++, day = day.plusDays(1)) {
            boolean otherMonth = day.getMonthValue() != shownMonth.getMonthValue();
            // Only the exact value SHOW_ALL shows the neighbouring months' days here, while in the
            // library any flags that include SHOW_OTHER_MONTHS show them.
            if (otherMonth && showOtherDates != SHOW_ALL) {
                continue;
            }
            CalendarDay calendarDay = CalendarDay.from(day);
            DayViewFacade facade = new DayViewFacade();
            for (DayViewDecorator decorator : decorators) {
                if (decorator.shouldDecorate(calendarDay)) {
                    decorator.decorate(facade);
                }
            }
            int left = (int) (cellWidth * (i % 7));
            int top = (int) (headerHeight() + 24 * density + cellHeight * (i / 7));
            int right = (int) (left + cellWidth);
            int bottom = (int) (top + cellHeight);
            boolean selected = selectedDays.contains(calendarDay);
            drawDrawable(canvas, facade.getBackgroundDrawable(), left, top, right, bottom, new int[0]);
            Drawable selection = facade.getSelectionDrawable();
            if (selection != null) {
                drawDrawable(canvas, selection, left, top, right, bottom, selected
                        ? new int[]{android.R.attr.state_checked, android.R.attr.state_selected, android.R.attr.state_enabled}
                        : new int[]{android.R.attr.state_enabled});
            } else if (selected) {
                paint.setColor(Color.rgb(0x2E, 0x7D, 0x32));
                canvas.drawCircle((left + right) / 2f, (top + bottom) / 2f, Math.min(cellWidth, cellHeight) * 0.4f, paint);
            }
            if (!inRange(day)) {
                paint.setColor(Color.LTGRAY);
            } else if (selected && selection == null) {
                paint.setColor(Color.WHITE);
            } else {
                paint.setColor(otherMonth ? Color.GRAY : Color.BLACK);
            }
            canvas.drawText(String.valueOf(day.getDayOfMonth()), (left + right) / 2f, (top + bottom) / 2f + 5 * density, paint);
        }
    }

    private static void drawDrawable(Canvas canvas, Drawable drawable, int l, int t, int r, int b, int[] state) {
        if (drawable == null) {
            return;
        }
        drawable.setState(state);
        drawable.setBounds(l, t, r, b);
        drawable.draw(canvas);
    }

    /** Shows another month (kept within the range) and tells the month listener. */
    private void showMonth(LocalDate firstOfMonth) {
        if ((minimumDate != null && firstOfMonth.isBefore(minimumDate.withDayOfMonth(1)))
                || (maximumDate != null && firstOfMonth.isAfter(maximumDate))) {
            return;
        }
        shownMonth = firstOfMonth;
        invalidate();
        if (monthChangedListener != null) {
            monthChangedListener.onMonthChanged(this, CalendarDay.from(shownMonth));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_UP) {
            return true;
        }
        float x = event.getX(), y = event.getY();
        if (y < headerHeight()) {
            showMonth(x < getWidth() / 2f ? shownMonth.minusMonths(1) : shownMonth.plusMonths(1));
            return true;
        }
        float gridTop = headerHeight() + 24 * density;
        if (y < gridTop) {
            return true;
        }
        int col = Math.min(6, (int) (x / (getWidth() / 7f)));
        int row = (int) ((y - gridTop) / cellHeight());
        if (row > 5) {
            return true;
        }
        LocalDate date = gridStart().plusDays(row * 7 + col);
        boolean otherMonth = date.getMonthValue() != shownMonth.getMonthValue();
        if (!inRange(date) || (otherMonth && showOtherDates != SHOW_ALL)) {
            return true;
        }
        CalendarDay day = CalendarDay.from(date);
        // Every mode but SELECTION_MODE_MULTIPLE selects just the tapped day here, and that
        // includes 0; in the library, SELECTION_MODE_NONE (0) turns tap selection off.
        if (selectionMode == SELECTION_MODE_MULTIPLE) {
            setDateSelected(day, !selectedDays.contains(day));
        } else {
            setSelectedDate(date);
        }
        return true;
    }
}
