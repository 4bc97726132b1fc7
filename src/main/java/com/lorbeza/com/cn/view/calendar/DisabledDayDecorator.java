/*
 * Calendar decorator that matches only the date that was today when it was constructed, and
 * applies no visual changes to it.
 */
package com.lorbeza.com.cn.view.calendar;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

public class DisabledDayDecorator implements DayViewDecorator{
    private  CalendarDay disabledDay;

    public DisabledDayDecorator(){
            // Captured once; an instance kept past midnight keeps matching the earlier date.
            disabledDay=CalendarDay.today();
    }
    /**
     * 修饰该日期
     *
     * @param day 修饰日
     * @return true 修饰 / false掠过
     */
    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return disabledDay!=null&&day.equals(disabledDay);
    }

    /**
     * 就此日期修饰的视图
     *
     * @param view 修饰视图
     */
    @Override
    public void decorate(DayViewFacade view) {
    }
}
