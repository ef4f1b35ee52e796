/*
 * Tests for the web page screen: the URL it loads and the header sent with it, the script it
 * injects when a page starts, the native paywall it shows or hides for the page's paywall event,
 * and the file picker it opens for a page's file input. setUp gives each test a fresh server and
 * sets the app's configs from it before any activity is built. open builds the activity through
 * its full start-up and keeps the controller so tearDown can pause, stop and destroy it.
 * Robolectric runs no page script, so the tests call the web clients' callbacks and the JavaScript
 * bridge themselves.
 */
package com.callavia.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import com.callavia.android.AppTestRunner;
import com.callavia.android.R;
import com.callavia.android.Stand;
import com.callavia.android.db.Prefs;
import com.callavia.server.ContentServer;
import com.shz.imagepicker.imagepicker.ImagePickerActivity;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(AppTestRunner.class)
public class ExternalWebViewActivityTest {
  private ContentServer server;
  /**
   * Set by open; it stays null in a test that never opens the screen, which tearDown checks.
   */
  private ActivityController<ExternalWebViewActivity> controller;

  @Before
  public void setUp() throws Exception {
    server = Stand.fresh();
    // The app's configs are set from this server before the activity is built, since the activity
    // is built only afterwards in open.
    AppState.configs(server);
  }

  @After
  public void tearDown() {
    if (controller != null) {
      controller.pause().stop().destroy();
    }
  }

  @Test
  public void thePagesPaywallEventShowsTheNativePaywallToAReaderWhoIsNotSubscribed() throws Exception {
    String url = server.origin() + "/newsletters";
    ExternalWebViewActivity activity = open(url);
    WebView webView = activity.findViewById(R.id.webView);
    ShadowWebView page = shadowOf(webView);
    assertEquals(url, page.getLastLoadedUrl());
    // The page load must carry the API version header with the value "3.0".
    assertEquals("3.0", page.getLastAdditionalHttpHeaders().get("X-Callavia-Now-API-Version"));

    // Robolectric does not call the WebViewClient on its own, so onPageStarted is called here; the
    // script the activity injects is then recorded as the last loaded URL, which the next
    // assertion inspects.
    page.getWebViewClient().onPageStarted(webView, url, null);
    assertTrue(page.getLastLoadedUrl(), page.getLastLoadedUrl().contains("'ShowNowappPaywall'"));
    firePaywallEvent(webView);

    // After the event, a reader without a subscription sees the restricted panel, and its login
    // link starts the login screen.
    assertEquals(View.VISIBLE, activity.findViewById(R.id.clRestricted).getVisibility());
    activity.findViewById(R.id.tvLogin).performClick();
    Intent next = shadowOf(activity).getNextStartedActivity();
    assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
  }

  @Test
  public void aSubscriberGetsNoNativePaywall() throws Exception {
    // The subscription is stored before the screen opens.
    Prefs.setSubscription("premium_monthly");
    String url = server.origin() + "/newsletters";
    ExternalWebViewActivity activity = open(url);
    WebView webView = activity.findViewById(R.id.webView);

    shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
    // For a subscriber the injected script sets the in-app purchase flag to true.
    assertTrue(shadowOf(webView).getLastLoadedUrl().contains("window.nowapp_in_app_purchase = true"));
    firePaywallEvent(webView);

    // The same paywall event leaves the restricted panel hidden for a subscriber.
    assertEquals(View.GONE, activity.findViewById(R.id.clRestricted).getVisibility());
  }

  @Test
  public void aPagesFileInputGetsTheFilePickedInThePicker() throws Exception {
    ExternalWebViewActivity activity = open(server.origin() + "/newsletters");
    WebView webView = activity.findViewById(R.id.webView);
    // Receives the Uri array the activity hands to the page's file chooser callback.
    AtomicReference<Uri[]> chosen = new AtomicReference<>();

    // onShowFileChooser must return true, which means the activity takes the callback and will
    // answer it later through chosen::set.
    assertTrue(shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, chosen::set, null));
    // The screen starts the picker by intent; Robolectric does not run it, so it is built from
    // that recorded intent and set up here.
    Activity picker = Robolectric.buildActivity(ImagePickerActivity.class,
        shadowOf(activity).getNextStartedActivity()).setup().get();
    Intent getContent = shadowOf(picker).getNextStartedActivityForResult().intent;
    // The picker in turn asks the system for content with ACTION_GET_CONTENT.
    assertEquals(Intent.ACTION_GET_CONTENT, getContent.getAction());
    Uri uri = Uri.parse("content://test.images/1");
    // Registers bytes under the content Uri so that reading it through the picker's resolver
    // yields "picked image bytes".
    shadowOf(picker.getContentResolver()).registerInputStream(uri,
        new ByteArrayInputStream("picked image bytes".getBytes(StandardCharsets.UTF_8)));
    // Delivering the result to the picker sends a Uri back to the web screen's callback.
    shadowOf(picker).receiveResult(getContent, Activity.RESULT_OK, new Intent().setData(uri));

    assertEquals(1, chosen.get().length);
    // The Uri handed to the page must be a file path whose contents equal the registered bytes, so
    // the chosen content has been written to a file.
    assertEquals("picked image bytes", Files.readString(Paths.get(chosen.get()[0].getPath())));
  }

  private ExternalWebViewActivity open(String url) {
    // The screen reads the page address from the "url" extra.
    Intent intent = new Intent().putExtra("url", url);
    // setup takes the activity through create, start and resume, so its views and web view are
    // ready before the test touches them.
    controller = Robolectric.buildActivity(ExternalWebViewActivity.class, intent).setup();
    return controller.get();
  }

  /**
   * Robolectric's WebView runs no script, so this does what the injected listener does: calls the
   * registered bridge, from a thread of its own as a WebView does.
   */
  private static void firePaywallEvent(WebView webView) throws Exception {
    // Fetches the object the activity registered as a JavaScript interface under "interfaceName"
    // and looks up its event method by name and signature.
    Object bridge = shadowOf(webView).getJavascriptInterface("interfaceName");
    Method method = bridge.getClass().getMethod("getPawWallEvent", String.class);
    method.setAccessible(true);
    AtomicReference<Exception> failure = new AtomicReference<>();
    Thread script = new Thread(() -> {
      try {
        // The argument is a JSON string literal, quotes included, as a page script would pass it.
        method.invoke(bridge, "\"NativePaywall\"");
      } catch (Exception e) {
        failure.set(e);
      }
    });
    script.start();
    // join waits at most 5 s; an exception thrown on the script thread is stored and rethrown
    // here, so it fails the test and is not lost.
    script.join(5000);
    if (failure.get() != null) {
      throw failure.get();
    }
    // The bridge's effect is posted to the main thread, so the main looper runs for 100 ms before
    // the caller checks the views.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
  }
}
