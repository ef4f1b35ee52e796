// Stand-in for Nielsen's App SDK (not served): keeps what it is given, sends nothing.
package com.nielsen.app.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AppSdk {
    private final JSONObject appInfo;
    private final List<JSONObject> metadata = new ArrayList<>();
    private JSONObject channelInfo;
    private long playheadPosition;
    private boolean playing;

    /**
     * Context and notifier go unused: unlike the real SDK, this never calls the notifier.
     */
    public AppSdk(Context context, JSONObject appInfo, IAppNotifier notifier) {
        this.appInfo = appInfo;
    }

    public void play(JSONObject channelInfo) {
        this.channelInfo = channelInfo;
        playing = true;
    }

    public void loadMetadata(JSONObject metadata) {
        this.metadata.add(metadata);
    }

    public void setPlayheadPosition(long playheadPosition) {
        this.playheadPosition = playheadPosition;
    }

    public void stop() {
        playing = false;
    }

    public void end() {
        playing = false;
        channelInfo = null;
    }
}
