// Stand-in for the Baidu map SDK's UiSettings (com.baidu.mapapi.map): which gestures the map accepts.
package com.baidu.mapapi.map;

public class UiSettings {
    boolean rotateGesturesEnabled = true;
    boolean zoomGesturesEnabled = true;

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
    }
}
