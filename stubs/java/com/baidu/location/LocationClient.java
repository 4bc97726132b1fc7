// Stand-in for the Baidu location SDK's LocationClient (com.baidu.location): reports the place given by the JVM system property lorbeza.location, "lat,lng[,cityCode[,city[,addrStr]]]" (addrStr is the rest and may hold commas), e.g. -Dlorbeza.location=39.9087,116.3975,131,北京市,北京市东城区东长安街; without the property, or with one that does not parse, each result has type TypeServerError (no fix).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    public static final String LOCATION_PROPERTY = "lorbeza.location";

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable periodic = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            deliver(locate());
            if (option.getScanSpan() >= 1000) {
                handler.postDelayed(this, option.getScanSpan());
            }
        }
    };

    private final Runnable single = new Runnable() {
        @Override
        public void run() {
            if (started) {
                deliver(locate());
            }
        }
    };

    public LocationClient(Context context) {
        // The context is stored and never read: this stub runs no location service, unlike the SDK
        // client, which binds one.
        this.context = context;
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    /** Starts locating; the first result follows on the main thread. */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.post(periodic);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(periodic);
        handler.removeCallbacks(single);
    }

    /** Asks for one more result: 0 when it is on its way, 1 when the client is not started. */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        handler.post(single);
        return 0;
    }

    public String getVersion() {
        // A fixed string here; the SDK returns its own version number.
        return "lorbeza-location-stand-in";
    }

    private void deliver(BDLocation location) {
        for (BDAbstractLocationListener listener : listeners) {
            listener.onReceiveLocation(location);
        }
    }

    private BDLocation locate() {
        BDLocation location = new BDLocation();
        location.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        String value = System.getProperty(LOCATION_PROPERTY);
        if (value == null || value.trim().isEmpty()) {
            return location;
        }
        String[] parts = value.split(",", 5);
        try {
            double latitude = Double.parseDouble(parts[0].trim());
            double longitude = Double.parseDouble(parts[1].trim());
            if (Math.abs(latitude) > 90 || Math.abs(longitude) > 180) {
                return location;
            }
            location.latitude = latitude;
            location.longitude = longitude;
        } catch (RuntimeException e) {
            return location;
        }
        location.locType = BDLocation.TypeNetWorkLocation;
        if (option.isNeedAddress()) {
            location.cityCode = parts.length > 2 ? parts[2].trim() : null;
            location.city = parts.length > 3 ? parts[3].trim() : null;
            location.addrStr = parts.length > 4 ? parts[4].trim() : null;
            location.streetNumber = "";
        }
        return location;
    }
}
