/*
 * Forwards register, unregister, the registration check and post straight to the default
 * greenrobot EventBus, so every caller shares that one bus.
 */
package com.eltaria.utils;

import org.greenrobot.eventbus.EventBus;

/**
 * 应用内事件总线
 */
public class EventBusManager {

    public static void register(Object subscriber) {
        // greenrobot throws here if the subscriber's class has no @Subscribe method.
        EventBus.getDefault().register(subscriber);
    }

    public static void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public static boolean isRegistered(Object subscriber) {
        return EventBus.getDefault().isRegistered(subscriber);
    }

    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }
}
