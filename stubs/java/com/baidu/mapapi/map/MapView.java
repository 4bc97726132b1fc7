// Stand-in for the Baidu map SDK's MapView (com.baidu.mapapi.map): draws no tiles, only a plain ground with its markers, my-location dot and info window placed by Web-Mercator projection; a drag pans, a pinch zooms, a tap on a marker calls the marker-click listener.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);
    private LogoPosition logoPosition = LogoPosition.logoPostionleftBottom;
    private boolean scaleControlShown = true;
    private boolean zoomControlsShown = true;
    private String customStylePath;
    private boolean customStyleEnabled;
    private boolean resumed;
    private View shownInfoView;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;
    private float lastX, lastY, downX, downY;
    private boolean dragged;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (map.getUiSettings().zoomGesturesEnabled) {
                    map.zoom = Math.max(3f, Math.min(21f, map.zoom + (float) (Math.log(detector.getScaleFactor()) / Math.log(2))));
                    refresh();
                }
                return true;
            }
        });
    }

    public BaiduMap getMap() {
        return map;
    }

    public void setLogoPosition(LogoPosition position) {
        // Logo position, scale control and zoom controls are only recorded here; nothing is drawn
        // for them, unlike the SDK view.
        logoPosition = position;
    }

    public void showScaleControl(boolean show) {
        scaleControlShown = show;
    }

    public void showZoomControls(boolean show) {
        zoomControlsShown = show;
    }

    public void setMapCustomStylePath(String path) {
        // The path is stored and never read: enabling a custom style only changes the ground
        // colour in onDraw, unlike the SDK, which loads the style file.
        customStylePath = path;
    }

    public void setMapCustomStyleEnable(boolean enabled) {
        customStyleEnabled = enabled;
        invalidate();
    }

    public void onResume() {
        // Only a flag that nothing reads: drawing and touch handling go on while paused, unlike
        // the SDK view, which pauses its rendering.
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    public void onDestroy() {
        resumed = false;
        map.clear();
    }

    /** Redraws and places the info window after the map's state changed. */
    void refresh() {
        View wanted = map.infoWindow != null ? map.infoWindow.view : null;
        if (wanted != shownInfoView) {
            if (shownInfoView != null) {
                removeView(shownInfoView);
            }
            shownInfoView = null;
            if (wanted != null && wanted.getParent() == null) {
                addView(wanted, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                shownInfoView = wanted;
            }
        }
        requestLayout();
        invalidate();
    }

    private double worldSize() {
        return 256 * Math.pow(2, map.zoom) * getResources().getDisplayMetrics().density;
    }

    private static double mercatorX(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private float screenX(LatLng p) {
        return (float) (getWidth() / 2.0 + (mercatorX(p.longitude) - mercatorX(map.target.longitude)) * worldSize());
    }

    private float screenY(LatLng p) {
        return (float) (getHeight() / 2.0 + (mercatorY(p.latitude) - mercatorY(map.target.latitude)) * worldSize());
    }

    private RectF markerBounds(Marker marker) {
        float x = screenX(marker.position), y = screenY(marker.position);
        float w = 24 * getResources().getDisplayMetrics().density, h = w;
        if (marker.icon != null) {
            w = marker.icon.getBitmap().getWidth();
            h = marker.icon.getBitmap().getHeight();
        }
        return new RectF(x - w / 2, y - h, x + w / 2, y);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (shownInfoView != null && map.infoWindow != null && map.infoWindow.position != null) {
            int x = (int) screenX(map.infoWindow.position);
            int y = (int) screenY(map.infoWindow.position) + map.infoWindow.yOffset;
            int w = shownInfoView.getMeasuredWidth(), h = shownInfoView.getMeasuredHeight();
            shownInfoView.layout(x - w / 2, y - h, x - w / 2 + w, y);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(customStyleEnabled ? Color.rgb(0xE4, 0xE8, 0xE4) : Color.rgb(0xF2, 0xEF, 0xE9));
        for (Overlay overlay : map.overlays) {
            if (!(overlay instanceof Marker)) continue;
            Marker marker = (Marker) overlay;
            RectF r = markerBounds(marker);
            paint.setAlpha((int) (255 * Math.max(0f, Math.min(1f, marker.alpha))));
            if (marker.icon != null) {
                Bitmap bitmap = marker.icon.getBitmap();
                canvas.drawBitmap(bitmap, r.left, r.top, paint);
            } else {
                paint.setColor(Color.RED);
                paint.setAlpha((int) (255 * Math.max(0f, Math.min(1f, marker.alpha))));
                canvas.drawCircle(r.centerX(), r.centerY(), r.width() / 2, paint);
            }
            paint.setAlpha(255);
        }
        MyLocationData me = map.myLocationData;
        if (map.myLocationEnabled && me != null) {
            LatLng p = new LatLng(me.latitude, me.longitude);
            float metersPerPixel = (float) (40075016.686 * Math.cos(Math.toRadians(me.latitude)) / worldSize());
            float density = getResources().getDisplayMetrics().density;
            paint.setColor(Color.argb(60, 0x21, 0x96, 0xF3));
            canvas.drawCircle(screenX(p), screenY(p), Math.max(6 * density, me.accuracy / metersPerPixel), paint);
            paint.setColor(Color.rgb(0x21, 0x96, 0xF3));
            canvas.drawCircle(screenX(p), screenY(p), 6 * density, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    float dx = event.getX() - lastX, dy = event.getY() - lastY;
                    if (Math.abs(event.getX() - downX) + Math.abs(event.getY() - downY) > 8) {
                        dragged = true;
                    }
                    double lng = map.target.longitude - dx / worldSize() * 360;
                    double my = mercatorY(map.target.latitude) - dy / worldSize();
                    double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my))));
                    map.target = new LatLng(lat, lng);
                    refresh();
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragged && map.markerClickListener != null) {
                    for (int i = map.overlays.size() - 1; i >= 0; i--) {
                        Overlay overlay = map.overlays.get(i);
                        if (overlay instanceof Marker && markerBounds((Marker) overlay).contains(event.getX(), event.getY())) {
                            map.markerClickListener.onMarkerClick((Marker) overlay);
                            break;
                        }
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
