/*
 * Counts notification prompts per topic in a static in-memory map, so counts are shared
 * process-wide and lost when the process ends.
 */
package com.callavia.android.utilities;

import java.util.HashMap;
import java.util.Map;

public class SharedData {

    private static Map<String, Integer> sNotificationPromptCounts = new HashMap<>();

    public static int getNotificationPromptCount(String topicId) {
        // An unknown topic reads as 0.
        if (sNotificationPromptCounts.containsKey(topicId)) {
            return sNotificationPromptCounts.get(topicId);
        } else {
            return 0;
        }
    }

    public static void increaseNotificationPromptCount(String topicId) {
        int currentCount = getNotificationPromptCount(topicId) + 1;
        sNotificationPromptCounts.put(topicId, currentCount);
    }

    /**
     * Reset stores 1, not 0, so the next increase gives 2.
     */
    public static void resetNotificationPromptCount(String topicId) {
        sNotificationPromptCounts.put(topicId, 1);
    }
}
