package com.lorbeza.com.cn;

import android.app.Activity;
import android.content.Context;

import com.lorbeza.com.cn.location.client.LocationHelper;
import com.lorbeza.com.cn.util.SpUtils;
import com.lorbeza.com.cn.websocket.ChatSocket;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open activities (BasicActivity adds and removes itself), the session actions
 * (logout, exit) and the one location client. The application context is taken from the latest
 * activity added.
 */
public class AppManager {

    private static final AppManager INSTANCE = new AppManager();

    private final List<Activity> activities = new ArrayList<>();

    private Context appContext;

    private LocationHelper locationHelper;

    private AppManager() {
    }

    public static AppManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addActivity(Activity activity) {
        appContext = activity.getApplicationContext();
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes every open activity whose class has this simple name, e.g. "HomeActivity".
     */
    public synchronized void finishActivity(String simpleName) {
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass().getSimpleName().equals(simpleName)) {
                activity.finish();
                activities.remove(activity);
            }
        }
    }

    /**
     * Finishes every open activity and closes the chat connection.
     */
    public synchronized void exitApp() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
        ChatSocket.close();
    }

    /**
     * Ends the session on this device: the stored user is removed, the login flag cleared, the
     * chat connection closed and every open screen (which shows the old user) finished.
     */
    public synchronized void logout() {
        if (appContext != null) {
            SpUtils.remove(appContext, "user_info");
            SpUtils.putBoolean(appContext, "login", false);
        }
        exitApp();
    }

    /**
     * The one location client of the app.
     */
    public synchronized LocationHelper getLocationHelper() {
        if (locationHelper == null) {
            locationHelper = new LocationHelper(appContext);
        }
        return locationHelper;
    }
}
