package com.lorbeza.com.cn.event;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts EventMessages on the default EventBus.
 */
public class EventBusHelper {

    public static void post(EventMessage message) {
        EventBus.getDefault().post(message);
    }

    /** Kept by the bus, so subscribers that register later still receive the latest one. */
    public static void postSticky(EventMessage message) {
        EventBus.getDefault().postSticky(message);
    }
}
