/*
 * Shows a Baidu map centred on the user's last reported location and fills it with plant or device
 * markers for the city code saved through SpUtils. Locations arrive as sticky EventBus messages in
 * onRefresh, which stores them in location and calls showMyLocation; that sets the location dot,
 * centres the map, clears it and reloads plants through getPlants. The plant and device labels
 * clear the map and request their list, and each success callback turns the list into markers via
 * addMarkerPlant or addMarkerDevice. mMapView is set in onCreateView and nulled in onDestroy, and
 * showMyLocation and both success callbacks do nothing while it is null.
 */
package com.lorbeza.com.cn.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.LogoPosition;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorbeza.com.cn.AppConfig;
import com.lorbeza.com.cn.AppManager;
import com.lorbeza.com.cn.R;
import com.lorbeza.com.cn.request.ApiClient;
import com.lorbeza.com.cn.request.ApiClient.ApiCallback;
import com.lorbeza.com.cn.entity.DeviceListByCityRequestBody;
import com.lorbeza.com.cn.entity.PlantInfoEntity;
import com.lorbeza.com.cn.entity.ResponseObject;
import com.lorbeza.com.cn.entity.TDeviceEntity;
import com.lorbeza.com.cn.entity.WorldPlantsRequestBody;
import com.lorbeza.com.cn.util.SpUtils;
import com.lorbeza.com.cn.util.ToastUtils;
import com.lorbeza.com.cn.util.BitmapScaler;
import com.lorbeza.com.cn.event.EventMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

public class WorldFragment extends BasicFragment {

    private static final String TAG = WorldFragment.class.getSimpleName();

    private MapView mMapView;

    private FloatingActionButton floatingActionButton;
    private FloatingActionButton favLocation;
    private TextView tvDevice;
    private TextView tvPlants;

    /**
     * Last fix taken from an onRefresh event; it stays null until the first such event, and
     * showMyLocation reads it without a null check, so every caller must set or check it first.
     */
    private BDLocation location;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here, before onCreateView, means a sticky location event already posted can
        // reach onRefresh while mMapView is still null; showMyLocation then does nothing, but
        // location is kept for onCreateView to use.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_world, container, false);

        floatingActionButton = (FloatingActionButton) v.findViewById(R.id.fab);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToastUtils.show(getActivity(), "敬请期待");
            }
        });
        tvDevice = (TextView) v.findViewById(R.id.device);
        tvDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The map is cleared even when no city code is stored, in which case it stays
                // empty and no request is sent.
                mMapView.getMap().clear();
                String cityCode = SpUtils.getString(getActivity(), "location_city_code");
                if (!TextUtils.isEmpty(cityCode)) {
                    getDeviceList(getActivity(), cityCode);
                }
            }
        });
        tvPlants = (TextView) v.findViewById(R.id.plants);
        tvPlants.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // Same pattern as the device label: clear first so plant markers replace, not
                    // join, whatever was shown.
                    mMapView.getMap().clear();
                    showPlants();
            }
        });
        favLocation = (FloatingActionButton) v.findViewById(R.id.location);
        favLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only asks the app-wide location helper for a fix; this fragment takes locations
                // solely through onRefresh, so nothing on the map changes here directly.
                AppManager.getInstance().getLocationHelper().requestLocation();
            }
        });
        mMapView = (MapView) v.findViewById(R.id.bmapView);
        configMap();
        mMapView.getMap().setMyLocationEnabled(true);
        // Every marker gets the same generic button as its info window; the marker's own entity is
        // not looked up.
        mMapView.getMap().setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // 创建浮层所需的view
                Button btn = new Button(getActivity());
                btn.setBackgroundResource(R.drawable.ic_marker);
                btn.setText("InfoWindow");
                // The -100 is a vertical offset in pixels, lifting the window above the marker's
                // anchor point.
                InfoWindow infoWindow = new InfoWindow(btn, marker.getPosition(), -100);
                mMapView.getMap().showInfoWindow(infoWindow);
                // 显示浮层
                marker.showInfoWindow(infoWindow);
                return false;
            }
        });

        // If onRefresh already stored a location, as in the sticky case above, the map is centred
        // at once; otherwise a fresh fix is requested.
        if (null != location) {
            showMyLocation();
        } else {
            AppManager.getInstance().getLocationHelper().requestLocation();
        }
        return v;
    }

    private void configMap() {
        mMapView.setLogoPosition(LogoPosition.logoPostionleftBottom);
        mMapView.getMap().getUiSettings().setRotateGesturesEnabled(false);
        mMapView.getMap().getUiSettings().setZoomGesturesEnabled(true);
        mMapView.getMap().setTrafficEnabled(false);
        mMapView.showScaleControl(false);
        mMapView.showZoomControls(false);
        mMapView.getMap().setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // The style JSON ships inside the app's assets, under mapStyle; it is copied out first so
        // the map can be given a file path.
        String customStyleFilePath = getCustomStyleFilePath(getActivity(), CUSTOM_FILE_NAME_GRAY);
        mMapView.setMapCustomStylePath(customStyleFilePath);
        mMapView.setMapCustomStyleEnable(true);
    }

    private static final String CUSTOM_FILE_NAME_GRAY = "custom_map_config.json";

    /**
     * copy自定义样式文件到手机本地
     * @param context 当前Activity的context
     * @param styleName 自定义样式文件的文件名
     * @return String 自定义样式文件在手机的本地路径，关闭流出错时返回null
     */
    private String getCustomStyleFilePath(final Context context, String styleName) {
        InputStream inputStream = null;
        String moduleName = "mapStyle";
        String outputFilePath = null;
        FileOutputStream outputStream = null;
        try {
            inputStream = context.getAssets().open(moduleName + "/" + styleName);
            // The buffer is sized from available() and filled by a single read, so the whole asset
            // is held in memory before anything is written.
            byte[] b = new byte[inputStream.available()];
            inputStream.read(b);
            outputFilePath = context.getFilesDir().getAbsolutePath();
            File file = new File(outputFilePath + "/" + styleName);
            // Any earlier copy is deleted and recreated, so each call overwrites the file with the
            // asset's current contents.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            outputStream = new FileOutputStream(file);
            outputStream.write(b);
        } catch (IOException e) {
            Log.e(TAG, "Copy custom style file failed", e);
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                Log.e("CustomMapDemo", "Close stream failed", e);
                return null;
            }
        }
        // The path is built from outputFilePath, which is only set once the asset has been opened
        // and read.
        return outputFilePath + "/" + styleName;
    }

    private void showMyLocation() {
        if (mMapView != null) {
            // MyLocationData drives the location dot on the map; accuracy is the fix radius, used
            // for the circle drawn around the dot.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                            // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(location.getDirection())
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude())
                    .build();

            mMapView.getMap().setMyLocationData(locData);

            // Zoom level 15 is applied together with the new centre in one status update, so each
            // fix both recentres and resets the zoom.
            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 15);
            mMapView.getMap().setMapStatus(mapStatusUpdate);

            // Plants are reloaded every time the location changes, in place of the markers shown.
            mMapView.getMap().clear();
            showPlants();
        }
    }

    /**
     * Plants are only requested when a city code has been saved; with an empty value the map keeps
     * whatever was left after the caller's clear.
     */
    private void showPlants() {
        String cityCode = SpUtils.getString(getActivity(), "location_city_code");
        if (!TextUtils.isEmpty(cityCode)) {
            getPlants(getActivity(), cityCode);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // EventBus is unregistered first, so no new location event can call showMyLocation while
        // the map is being torn down.
        mMapView.getMap().setMyLocationEnabled(false);
        mMapView.onDestroy();
        // Nulling the field turns any later showMyLocation call, and any answer still on its way,
        // into a no-op.
        mMapView = null;
        super.onDestroy();
    }

    private void getPlants(final Context context, String cityCode) {
        WorldPlantsRequestBody requestBody = new WorldPlantsRequestBody();
        requestBody.cityCode = cityCode;
        ApiClient.listNearbyPlants(context, requestBody, new ApiCallback() {
            @Override public void onSuccess(String response) throws JSONException {
                Gson gson = new Gson();
                ResponseObject responseObject = gson.fromJson(response, ResponseObject.class);
                // Only status 200 responses are read; other statuses, network errors and answers
                // after onDestroy add nothing.
                if (responseObject.getStatus() == 200 && mMapView != null) {
                    // getData() is written back to JSON and parsed again with a TypeToken, so the
                    // elements become PlantInfoEntity objects rather than whatever generic form
                    // ResponseObject holds them in.
                    List<PlantInfoEntity> plants = gson.fromJson(gson.toJson(responseObject.getData()), new TypeToken<List<PlantInfoEntity>>() {
                    }.getType());
                    if (null != plants && plants.size() > 0) {
                        for (PlantInfoEntity entity : plants) {
                            // Coordinates arrive as strings; a value that is not a number makes
                            // parseDouble throw out of onSuccess, and no markers are added for the
                            // remaining entries.
                            addMarkerPlant(mMapView, Double.parseDouble(entity.getLat()), Double.parseDouble(entity.getLon()), entity);
                        }
                    }
                }
            }

            @Override public void onError(VolleyError error) {

            }
        });
    }

    private void getDeviceList(final Context context, String cityCode) {
        DeviceListByCityRequestBody requestBody = new DeviceListByCityRequestBody();
        requestBody.cityCode = cityCode;
        ApiClient.listDevicesByCity(context, requestBody, new ApiCallback() {
            @Override public void onSuccess(String response) throws JSONException {
                Gson gson = new Gson();
                ResponseObject responseObject = gson.fromJson(response, ResponseObject.class);
                if (responseObject.getStatus() == 200 && mMapView != null) {
                    // Same re-parse as for plants, this time into TDeviceEntity.
                    List<TDeviceEntity> deviceEntities = gson.fromJson(gson.toJson(responseObject.getData()), new TypeToken<List<TDeviceEntity>>() {
                    }.getType());
                    if (null != deviceEntities && deviceEntities.size() > 0) {
                        for (TDeviceEntity entity : deviceEntities) {
                            addMarkerDevice(mMapView, entity);
                        }
                    }
                }
            }

            @Override public void onError(VolleyError error) {
            }
        });
    }

    private void addMarkerPlant(final MapView mapView, double lat, double lon, PlantInfoEntity entity) {
        final LatLng latLng = new LatLng(lat, lon);
        // The image is requested at 100 by 100 pixels, matching the size BitmapScaler produces
        // below, so the scale step normally has little to change.
        final ImageSize targetSize = new ImageSize(100, 100);
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        // Loading is asynchronous; the marker is added only in onLoadingComplete, so a failed or
        // cancelled image load leaves that plant with no marker at all.
        ImageLoader.getInstance().loadImage(AppConfig.IMAGE_URL + entity.getHeadImg(), targetSize, options, new ImageLoadingListener() {
            @Override public void onLoadingStarted(String s, View view) {

            }

            @Override public void onLoadingFailed(String s, View view, FailReason fail) {

            }

            @Override public void onLoadingComplete(String s, View view, Bitmap loadedImage) {
                // The loaded avatar is scaled, rounded and half transparent, giving plant markers
                // the same look as device markers.
                Bitmap targetLogo = new BitmapScaler(100, 100).scale(loadedImage);
                // The overlay goes onto the mapView passed in, captured when the load started, not
                // onto the current value of the mMapView field.
                MarkerOptions markerOptions = new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromBitmap(BitmapScaler.round(targetLogo, 50))).draggable(true).flat(true).alpha(0.5f);
                mapView.getMap().addOverlay(markerOptions);
            }

            @Override public void onLoadingCancelled(String s, View view) {

            }
        });
    }

    private void addMarkerDevice(final MapView mapView, TDeviceEntity entity) {
        // The device icon is decoded from resources once per device, then scaled and rounded like
        // a plant avatar, so every device marker looks the same.
        Bitmap logo = BitmapFactory.decodeResource(getActivity().getResources(), R.mipmap.ic_device_icon);
        Bitmap target = new BitmapScaler(100, 100).scale(logo);
        Double lat = Double.parseDouble(entity.getLat());
        Double lon = Double.parseDouble(entity.getLon());
        LatLng latLng = new LatLng(lat, lon);
        MarkerOptions markerOptions = new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromBitmap(BitmapScaler.round(target, 50))).draggable(true).flat(true).alpha(0.5f);
        mapView.getMap().addOverlay(markerOptions);
    }

    /**
     * ThreadMode.MAIN lets this handler touch the map directly; sticky = true delivers the most
     * recent location event even if it was posted before this fragment registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)

    public void onRefresh(EventMessage eventMessage) {
        // 100442: location update event
        if (eventMessage.getType() == 100442) {
            // A message with the location type but any other payload is ignored, leaving the
            // stored location unchanged.
            if (eventMessage.getData() instanceof BDLocation) {
                location = (BDLocation) eventMessage.getData();
                showMyLocation();
            }
        }
    }
}
