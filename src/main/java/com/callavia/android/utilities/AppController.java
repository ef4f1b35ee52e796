package com.callavia.android.utilities;

import androidx.room.Room;

import com.google.firebase.FirebaseApp;
import com.segment.analytics.kotlin.android.AndroidAnalyticsKt;
import com.segment.analytics.kotlin.core.Analytics;
import com.callavia.android.db.AppDatabase;
import com.callavia.android.db.Prefs;

import dagger.hilt.android.HiltAndroidApp;

import java.util.UUID;

/**
 * The application. It holds the database, the session id and the Segment client for the whole
 * process, and readies Prefs and Firebase before any screen starts.
 */
@HiltAndroidApp
public class AppController extends Hilt_AppController {

    private static final String SEGMENT_WRITE_KEY = "YOUR_SEGMENT_WRITE_KEY";

    private static AppDatabase appDatabase;
    private static String sessionId;
    private static Analytics segmentAnalytics;

    @Override
    public void onCreate() {
        super.onCreate();
        // Every Prefs accessor needs this first.
        Prefs.init(this);
        sessionId = UUID.randomUUID().toString();
        // DbUtil calls the DAOs synchronously, often from the main thread.
        appDatabase = Room.databaseBuilder(this, AppDatabase.class, "callavia.db")
                .allowMainThreadQueries()
                .build();
        // Reads the google-services strings; returns the existing app if the init provider ran.
        FirebaseApp.initializeApp(this);
        // The Android entry point: app storage and the device context and lifecycle plugins.
        segmentAnalytics = AndroidAnalyticsKt.Analytics(SEGMENT_WRITE_KEY, this);
    }

    public static AppDatabase getAppDatabase() {
        return appDatabase;
    }

    /**
     * A new id for every process start.
     */
    public static String getSessionId() {
        return sessionId;
    }

    public static Analytics getSegmentAnalytics() {
        return segmentAnalytics;
    }
}
