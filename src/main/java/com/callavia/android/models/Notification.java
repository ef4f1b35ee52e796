/*
 * Holds the notification topics, which start as an empty list rather than null, together with a
 * version and nudge settings.
 */
package com.callavia.android.models;

import java.util.ArrayList;
import java.util.List;

public class Notification {

    public List<Topic> topics = new ArrayList<>();
    public Integer version;
    public String nudge_title;
    public Integer nudge_frequency;
}
