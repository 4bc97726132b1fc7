/*
 * Applies popup settings to a PopupWindow: PopupParams holds the values a builder collects, and
 * its apply method pushes them into a PopupHelper in a fixed order of content, size, focus, window
 * alpha and animation. The helper keeps the resolved content view in a package-visible field so
 * the owning popup can read it. setAlpha changes the alpha of the host Activity's whole window,
 * not of the popup itself.
 */
package com.lorbeza.com.cn.view.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

class PopupHelper {
    /**
     * Set only by apply(); stays null until a layout id or custom view has been given.
     */
    View contentView;
    private Context context;
    private PopupWindow popupWindow;
    private Window window;
    private int layoutId;
    private View customView;

    PopupHelper(Context context, PopupWindow popupWindow) {
        this.context = context;
        this.popupWindow = popupWindow;
    }

    public void setLayoutResource(int layoutId) {
        this.customView = null;
        this.layoutId = layoutId;
        this.apply();
    }

    public void setContentView(View view) {
        this.customView = view;
        this.layoutId = 0;
        this.apply();
    }

    private void apply() {
        // A layout id wins over a custom view, and each call inflates a new view, replacing any
        // view from an earlier call.
        if(this.layoutId != 0) {
            this.contentView =  LayoutInflater.from(context).inflate(layoutId,null);
        } else if(this.customView != null) {
            this.contentView = this.customView;
        }

        this.popupWindow.setContentView(this.contentView);
    }

    private void setSize(int width, int height) {
        // Both dimensions must be non-zero to be used. If either is 0, both become WRAP_CONTENT,
        // so setSize(300, 0) wraps in both directions.
        if(width != 0 && height != 0) {
            this.popupWindow.setWidth(width);
            this.popupWindow.setHeight(height);
        } else {
            this.popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            this.popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }

    }

    void setAlpha(float alpha) {
        // Requires the context to be an Activity; any other Context fails the cast with
        // ClassCastException. Alpha 1.0 is fully opaque, and lower values fade the whole screen
        // behind the popup.
        this.window = ((Activity)this.context).getWindow();
        WindowManager.LayoutParams lp = this.window.getAttributes();
        lp.alpha = alpha;
        this.window.setAttributes(lp);
    }

    private void setAnimationStyle(int animationStyle) {
        this.popupWindow.setAnimationStyle(animationStyle);
    }

    private void setFocusable(boolean focusable) {
        // The transparent background is set whatever the value of focusable, so outside-touch
        // dismissal also works on older platform versions.
        this.popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.popupWindow.setOutsideTouchable(focusable);
        this.popupWindow.setFocusable(focusable);
    }

    static class PopupParams {
        public Context context;
        public View contentView;
        public int layoutId;
        public boolean alphaEnabled;
        public float alpha;
        /**
         * Defaults to true, so a popup closes on outside touches unless the builder turns this
         * off.
         */
        public boolean focusable = true;
        public boolean animationEnabled;
        public int animationStyle;
        public int width;
        public int height;

        public PopupParams(Context context) {
            this.context = context;
        }

        public void apply(final PopupHelper helper) {
            // An explicit view takes precedence over layoutId; with neither, the popup cannot be
            // built.
            if(null != this.contentView) {
                helper.setContentView(this.contentView);
            } else {
                if(this.layoutId == 0) {
                    throw new IllegalArgumentException("PopupView\'s contentView is null");
                }

                helper.setLayoutResource(this.layoutId);
            }

            // Unset builder sizes are 0, so by default the popup wraps its content.
            helper.setSize(this.width, this.height);
            helper.setFocusable(this.focusable);
            // Alpha is changed only when alphaEnabled is set; otherwise the host window keeps its
            // current alpha.
            if(this.alphaEnabled) {
                helper.setAlpha(this.alpha);
            }

            if(this.animationEnabled) {
                helper.setAnimationStyle(this.animationStyle);
            }

        }
    }
}
