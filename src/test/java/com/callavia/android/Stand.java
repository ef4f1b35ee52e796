package com.callavia.android;

import com.callavia.android.global.NotificationConfig;
import com.callavia.server.ContentServer;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Collection;

/** The content stand-in for tests: one server per class loader, its state and the app's process state reset for each test. */
public final class Stand {
  private static ContentServer server;

  private Stand() {
  }

  /** Starts the server once, points the app at it and resets its data and records. */
  public static synchronized ContentServer fresh() throws IOException {
    if (server == null) {
      server = ContentServer.start(0);
    }
    System.setProperty("callavia.base_url", server.baseUrl());
    server.reset();
    clearProcessState();
    return server;
  }

  /** Tests share one process: what a new process of the app starts without is cleared. */
  private static void clearProcessState() {
    try {
      for (String name : new String[] {"notificationTopics", "subscribedTopics"}) {
        Field field = NotificationConfig.class.getDeclaredField(name);
        field.setAccessible(true);
        ((Collection<?>) field.get(null)).clear();
      }
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }
}
