package com.lorbeza.com.cn.location.client;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * The app's location client (AppManager keeps one): a wrapper over the Baidu LocationClient.
 * There is one client per process, so the option set through the static setOption applies to
 * every helper. Results reach the registered listeners on the main thread.
 */
public class LocationHelper {

    private static final Object LOCK = new Object();

    private static LocationClient client;

    public LocationHelper(Context context) {
        synchronized (LOCK) {
            if (client == null) {
                client = new LocationClient(context == null ? null : context.getApplicationContext());
                client.setLocOption(getDefaultOption());
            }
        }
    }

    /**
     * One result per start or request, with city code, city and address.
     */
    public LocationClientOption getDefaultOption() {
        LocationClientOption option = new LocationClientOption();
        option.setIsNeedAddress(true);
        option.setScanSpan(0);
        return option;
    }

    /**
     * Uses the option from the next result on. Returns false for null, which is ignored.
     */
    public static boolean setOption(LocationClientOption option) {
        if (option == null) {
            return false;
        }
        synchronized (LOCK) {
            if (client == null) {
                return false;
            }
            client.setLocOption(option);
        }
        return true;
    }

    public void registerListener(BDAbstractLocationListener listener) {
        client.registerLocationListener(listener);
    }

    public void unregisterListener(BDAbstractLocationListener listener) {
        client.unRegisterLocationListener(listener);
    }

    public void start() {
        client.start();
    }

    public void stop() {
        client.stop();
    }

    /**
     * Asks for a fresh result; ignored while the client is stopped.
     */
    public void requestLocation() {
        client.requestLocation();
    }

    public String getVersion() {
        return client.getVersion();
    }
}
