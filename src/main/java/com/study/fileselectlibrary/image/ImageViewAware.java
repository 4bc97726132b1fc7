/*
 * Adapts an ImageView to Universal Image Loader's ImageAware interface. It holds the view through
 * a WeakReference so a pending load does not keep the view alive, and every call checks for a
 * collected view. The target size comes from the measured size, then the layout params, then
 * ImageView's max-size fields read by reflection. Bitmaps pass through BitmapUtils.transform with
 * the wrapper's key before they are shown.
 */
package com.study.fileselectlibrary.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.study.fileselectlibrary.util.BitmapUtils;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * 描述：图片处理
 */

public class ImageViewAware implements ImageAware{
    /**
     * Once the view has been collected, the size getters return 0, getScaleType returns null, and
     * the setters return false.
     */
    protected Reference<ImageView> viewRef;
    protected boolean checkActualSize;

    private String key;

    @Override
    public View getWrappedView() {
        return getImageView();
    }

    /**
     * Passes false for checkActualSize, so the measured width and height are skipped; the key is
     * handed to BitmapUtils.transform.
     */
    public ImageViewAware(ImageView imageView,String key) {
        this(imageView, false);
        this.key = key;
    }

    public ImageViewAware(ImageView imageView, boolean checkActualSize) {
        viewRef = new WeakReference<>(imageView);
        this.checkActualSize = checkActualSize;
    }

    @Override
    public int getWidth() {
        int width = 0;
        ImageView imageView = (ImageView)getWrappedView();
        if (imageView != null){
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            // The measured width is used only when checkActualSize is set and the width is not
            // WRAP_CONTENT.
            if (((this.checkActualSize) && (params != null) && (params.width != ViewGroup.LayoutParams.WRAP_CONTENT)))
            {
                width = imageView.getWidth();
            }
            // MATCH_PARENT (-1) and WRAP_CONTENT (-2) are both at most 0 and fall through. For
            // example, params.width 200 gives 200, while -2 moves on to the max-width field.
            if (width <= 0 && params != null){
                width = params.width;
            }
            if (width <= 0){
                // Gives 0 when the field cannot be read or holds no usable limit.
                width = readIntField(imageView, "mMaxWidth");
            }
        }
        return width;
    }

    /**
     * Same fallback chain as getWidth(), applied to height.
     */
    @Override
    public int getHeight() {
        int height = 0;
        ImageView imageView = (ImageView)getWrappedView();
        if (imageView != null){
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            if (((this.checkActualSize) && (params != null) && (params.height != ViewGroup.LayoutParams.WRAP_CONTENT)))
            {
                height = imageView.getHeight();
            }
            if (height <= 0 && params != null){
                height = params.height;
            }
            if (height <= 0){
                height = readIntField(imageView, "mMaxHeight");
            }
        }
        return height;
    }

    @Override
    public ViewScaleType getScaleType() {
        ImageView imView = (ImageView)getWrappedView();
        if (imView != null){
            return ViewScaleType.fromImageView(imView);
        }
        return null;
    }

    public ImageView getImageView(){
        return viewRef.get();
    }

    @Override
    public boolean isCollected() {
        // Becomes true once the garbage collector has cleared the view.
        return this.viewRef.get() == null;
    }

    @Override
    public int getId() {
        View imageView = getWrappedView();
        // Uses the view's hashCode so that requests for the same view share an id; after
        // collection it falls back to this wrapper's own hash.
        return imageView == null ? super.hashCode() : imageView.hashCode();
    }

    private static int readIntField(Object obj,String fieldName){
        int result = 0;
        try {
            // Looks the field up on ImageView itself; any reflection failure is swallowed and
            // leaves the result at 0.
            Field targetField = ImageView.class.getDeclaredField(fieldName);
            targetField.setAccessible(true);
            int fieldValue = (Integer)targetField.get(obj);
            // Values of 0 or less, and Integer.MAX_VALUE, are treated as no limit and return 0.
            if ((fieldValue > 0) && (fieldValue < Integer.MAX_VALUE))
            {
                result = fieldValue;
            }
        }catch (Exception e){
        }
        return result;
    }

    @Override
    public boolean setImageDrawable(Drawable drawable) {
        ImageView view = viewRef.get();
        if (view != null){
            view.setImageDrawable(drawable);
            return true;
        }
        return false;
    }

    @Override
    public boolean setImageBitmap(Bitmap bitmap) {
        ImageView imageView = (ImageView)getWrappedView();
        if (imageView != null){
            // Only bitmaps are transformed with the key; drawables set through setImageDrawable
            // are shown unchanged.
            imageView.setImageBitmap(BitmapUtils.transform(bitmap,key));
            return true;
        }
        return false;
    }
}
