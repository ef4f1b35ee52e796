package com.callavia.android;

import com.callavia.server.ContentServer;
import java.io.IOException;

/** The content stand-in for tests: one server per class loader, its state reset for each test. */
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
    return server;
  }
}
