package com.callavia.android.utilities;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts live only in this static map, so they restart at zero when the process restarts.
 */
public class SharedData {

    private static Map<String, Integer> sNotificationPromptCounts = new HashMap<>();

    public static int getNotificationPromptCount(String packageName) {
        if (sNotificationPromptCounts.containsKey(packageName)) {
            return sNotificationPromptCounts.get(packageName);
        } else {
            return 0;
        }
    }

    public static void increaseNotificationPromptCount(String packageName) {
        int currentCount = getNotificationPromptCount(packageName) + 1;
        sNotificationPromptCounts.put(packageName, currentCount);
    }

    /**
     * Stores 1, not 0, so the next get returns 1.
     */
    public static void resetNotificationPromptCount(String packageName) {
        sNotificationPromptCounts.put(packageName, 1);
    }
}
