// Stand-in for material-calendarview's DayViewFacade (com.prolificinteractive.materialcalendarview): collects what decorators set for a day's cell.
package com.prolificinteractive.materialcalendarview;

import android.graphics.drawable.Drawable;

public class DayViewFacade {
    private Drawable backgroundDrawable;
    private Drawable selectionDrawable;

    /** Drawn behind the day in every state. */
    public void setBackgroundDrawable(Drawable drawable) {
        backgroundDrawable = drawable;
    }

    /** Drawn behind the day with the checked/selected state when the day is selected (a selector picks its look). */
    public void setSelectionDrawable(Drawable drawable) {
        selectionDrawable = drawable;
    }

    Drawable getBackgroundDrawable() {
        return backgroundDrawable;
    }

    Drawable getSelectionDrawable() {
        return selectionDrawable;
    }
}
