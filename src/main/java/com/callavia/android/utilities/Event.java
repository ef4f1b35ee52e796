package com.callavia.android.utilities;

import org.greenrobot.eventbus.EventBus;

/**
 * An app-wide EventBus message that carries only its type.
 */
public class Event {

    private final String type;

    public Event(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public static void sendSimpleEvent(String type) {
        EventBus.getDefault().post(new Event(type));
    }
}
