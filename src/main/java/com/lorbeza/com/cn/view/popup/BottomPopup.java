/*
 * PopupWindow created only through its Builder, which collects settings in a
 * PopupHelper.PopupParams and applies them to the popup's PopupHelper in build(). The builder then
 * hands the inflated view to an optional init listener and to ViewUtils.setupView before returning
 * the popup. Dismissing restores the host window's alpha to fully opaque, and the size getters
 * report the content view's measured size.
 */
package com.lorbeza.com.cn.view.popup;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import com.lorbeza.com.cn.util.ViewUtils;

public class BottomPopup extends PopupWindow {
    final PopupHelper helper;

    private BottomPopup(Context context) {
        helper = new PopupHelper(context, this);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Goes through setAlpha, which casts the popup's context to Activity, so the popup must be
        // created with an Activity context.
        helper.setAlpha(1.0F);
    }

    @Override
    public int getWidth() {
        // The measured width is 0 until the content view has been measured, for example before the
        // popup is first shown.
        return helper.contentView.getMeasuredWidth();
    }

    @Override
    public int getHeight() {
        return helper.contentView.getMeasuredHeight();
    }

    public static class Builder {
        private final PopupHelper.PopupParams params;
        private BottomPopup.OnInitViewListener listener;

        public Builder(Context context) {
            this.params = new PopupHelper.PopupParams(context);
        }

        public BottomPopup.Builder setLayoutId(int layoutId) {
            this.params.contentView = null;
            this.params.layoutId = layoutId;
            return this;
        }

        public BottomPopup.Builder setOnInitViewListener(BottomPopup.OnInitViewListener listener) {
            this.listener = listener;
            return this;
        }

        public BottomPopup.Builder setSize(int width, int height) {
            this.params.width = width;
            this.params.height = height;
            return this;
        }

        public BottomPopup.Builder setFocusable(boolean focusable) {
            this.params.focusable = focusable;
            return this;
        }

        public BottomPopup.Builder setAnimationStyle(int animationStyle) {
            this.params.animationEnabled = true;
            this.params.animationStyle = animationStyle;
            return this;
        }

        public BottomPopup build() {
            BottomPopup popup = new BottomPopup(this.params.context);
            this.params.apply(popup.helper);
            // The listener runs only when a layout id was set; with no layout id, params.apply has
            // already thrown IllegalArgumentException.
            if(null != this.listener && this.params.layoutId != 0) {
                this.listener.onInitView(popup.helper.contentView, this.params.layoutId);
            }
            ViewUtils.setupView(popup.helper.contentView);
            return popup;
        }
    }

    public interface OnInitViewListener {
        void onInitView(View view, int layoutId);
    }
}
