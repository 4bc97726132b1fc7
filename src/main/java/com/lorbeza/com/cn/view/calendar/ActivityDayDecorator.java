/*
 * Calendar decorator that gives every day the same selection drawable, loaded once from resources
 * when the decorator is built from an Activity.
 */
package com.lorbeza.com.cn.view.calendar;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.lorbeza.com.cn.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

public class ActivityDayDecorator implements DayViewDecorator{
    private final Drawable drawable;

    public ActivityDayDecorator(Activity activity) {
        drawable = ContextCompat.getDrawable(activity, R.drawable.my_selector);
    }

    @Override
    public boolean shouldDecorate(CalendarDay calendarDay) {
        // Returns true for every date, so the drawable applies to the whole calendar.
        return   true ;
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setSelectionDrawable(drawable);
    }

}
