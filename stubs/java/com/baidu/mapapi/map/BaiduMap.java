// Stand-in for the Baidu map SDK's BaiduMap (com.baidu.mapapi.map): the state of one map view — overlays, info window, my-location data, centre and zoom, settings — and its marker-click listener.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView view;
    final List<Overlay> overlays = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    OnMarkerClickListener markerClickListener;
    InfoWindow infoWindow;
    MyLocationData myLocationData;
    boolean myLocationEnabled;
    boolean trafficEnabled;
    int mapType = MAP_TYPE_NORMAL;
    LatLng target = new LatLng(39.915, 116.404);
    float zoom = 12f;

    BaiduMap(MapView view) {
        this.view = view;
    }

    /** Removes every overlay and the info window. */
    public void clear() {
        overlays.clear();
        infoWindow = null;
        view.refresh();
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay(this);
        overlays.add(overlay);
        view.refresh();
        return overlay;
    }

    public void showInfoWindow(InfoWindow infoWindow) {
        this.infoWindow = infoWindow;
        view.refresh();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        view.refresh();
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
        view.refresh();
    }

    public void setTrafficEnabled(boolean enabled) {
        // Only recorded: MapView never draws traffic, unlike the SDK map, which shows a traffic
        // layer.
        trafficEnabled = enabled;
    }

    public void setMapType(int type) {
        // The type is kept, but MapView draws the same plain ground for every type.
        mapType = type;
        view.refresh();
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update.target != null) {
            target = update.target;
        }
        zoom = Math.max(3f, Math.min(21f, update.zoom));
        view.refresh();
    }
}
