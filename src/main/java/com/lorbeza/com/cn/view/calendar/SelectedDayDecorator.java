/*
 * Calendar decorator that matches Saturdays and Sundays and gives those day cells a transparent
 * background.
 */
package com.lorbeza.com.cn.view.calendar;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import org.threeten.bp.DayOfWeek;

public class SelectedDayDecorator implements DayViewDecorator {

    private final Drawable drawable;

    public SelectedDayDecorator() {
        // One transparent drawable is shared by every matched day.
        this.drawable = new ColorDrawable(Color.TRANSPARENT);
    }

    @Override
    public boolean shouldDecorate(CalendarDay calendarDay) {
        // Reads the weekday from the ThreeTenBP date behind the CalendarDay, so the match ignores
        // month and year.
        DayOfWeek dayOfWeek = calendarDay.getDate().getDayOfWeek();
        return dayOfWeek == DayOfWeek.SATURDAY || dayOfWeek == DayOfWeek.SUNDAY;
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setBackgroundDrawable(drawable);
    }
}
