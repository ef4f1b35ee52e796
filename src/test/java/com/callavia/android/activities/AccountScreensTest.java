package com.callavia.android.activities;

import static com.callavia.android.activities.AppState.dialogMessage;
import static com.callavia.android.Launch.waitFor;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import com.callavia.android.AppTestRunner;
import com.callavia.android.R;
import com.callavia.android.Stand;
import com.callavia.android.db.Prefs;
import com.callavia.server.ContentServer;
import java.io.InputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Map;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The account screens the profile opens: web log-in, manage account and text size. */
@RunWith(AppTestRunner.class)
public class AccountScreensTest {
  private ContentServer server;
  /**
   * Set by open to the activity last started; the null check in tearDown covers a test that fails
   * before opening one.
   */
  private ActivityController<? extends Activity> controller;

  @Before
  public void setUp() throws Exception {
    server = Stand.fresh();
    AppState.configs(server);
  }

  @After
  public void tearDown() {
    if (controller != null) {
      controller.pause().stop().destroy();
    }
  }

  /**
   * The whole round trip: the page loads, the form POST answers a 302 carrying a code, the client
   * takes over that redirect, and the app exchanges the code at user/authenticate.
   */
  @Test
  public void webLogInCompletesWhenThePageRedirectsWithACode() throws Exception {
    // Opened as LoginActivity.newInstance opens it when the profile asks for the web log-in.
    WebLoginActivity activity = open(WebLoginActivity.class,
        new Intent().putExtra(LoginActivity.CALLED_FROM, LoginActivity.FROM_PROFILE));
    WebView web = activity.findViewById(R.id.webview);
    String page = shadowOf(web).getLastLoadedUrl();
    assertEquals(200, https(page, null).statusCode());

    // The reader signs in on the page; the stand-in redirects to the app's return address with a code.
    Uri loaded = Uri.parse(page);
    HttpResponse<String> post = https(server.origin() + "/tncms/auth/federated/", "source=native&return="
        + URLEncoder.encode(loaded.getQueryParameter("return"), UTF_8) + "&user=reader%40example.com&password=reader-pass");
    assertEquals(302, post.statusCode());
    // orElseThrow fails the test when the 302 carries no Location header.
    String location = post.headers().firstValue("Location").orElseThrow();
    // true means the client handled the redirect instead of letting the WebView follow it.
    assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect(location)));

    assertTrue(waitFor(() -> activity.getString(R.string.login_successful).equals(dialogMessage(activity.getSupportFragmentManager()))));
    // The code from the redirect must reach the server unchanged, as the key parameter of the
    // first recorded authenticate request.
    assertEquals(Uri.parse(location).getQueryParameter("code"),
        server.requests("/tncms/webservice/v1/user/authenticate").get(0).params().get("key"));
    assertTrue(Prefs.isLoggedIn());
    assertEquals("reader@example.com", Prefs.getUserName());
    assertEquals("reader", Prefs.getScreenName());
  }

  @Test
  public void manageAccountChangesTheScreenName() throws Exception {
    // Stores the user and auth token in Prefs as LoginActivity does, so the screen opens for a
    // signed-in reader.
    AppState.signIn(server, "reader@example.com", "reader-pass");
    ManageAccountActivity activity = open(ManageAccountActivity.class, new Intent());
    changeName(activity, "Evening Reader", "Evening Reader");

    assertTrue(waitFor(() -> activity.getString(R.string.screenname_changed).equals(dialogMessage(activity.getSupportFragmentManager()))));
    assertEquals("Evening Reader", Prefs.getScreenName());
    // Checks the server's side as well: user/get with the stored token answers the new name, so
    // the change was not only kept in Prefs.
    assertEquals("Evening Reader", new JSONObject(server.store().webservice("user/get",
        Map.of("authtoken", Prefs.getAuthToken())).text()).getString("screen_name"));
    AppState.pressDialog(activity.getSupportFragmentManager(), R.id.bYes);
    // Confirming the success dialog finishes the screen.
    assertTrue(activity.isFinishing());
  }

  @Test
  public void aNameUnlikeItsRepeatIsNotSentAndATakenNameGetsTheServersMessage() throws Exception {
    AppState.signIn(server, "reader@example.com", "reader-pass");
    ManageAccountActivity activity = open(ManageAccountActivity.class, new Intent());
    changeName(activity, "Evening Reader", "Evening");
    assertTrue(waitFor(() -> activity.getString(R.string.fields_dont_match).equals(dialogMessage(activity.getSupportFragmentManager()))));
    // The one message serves passwords and screen names alike.
    assertFalse(dialogMessage(activity.getSupportFragmentManager()).toLowerCase().contains("password"));
    // No change_screen_name request was recorded: the mismatch is caught before anything is sent.
    assertTrue(server.requests("/tncms/webservice/v1/user/change_screen_name").isEmpty());
    // The mismatch dialog is answered before the next attempt, which shows its own dialog under
    // the same tag.
    AppState.pressDialog(activity.getSupportFragmentManager(), R.id.bYes);

    changeName(activity, "subscriber", "subscriber");
    assertTrue(waitFor(() -> "That screen name is taken.".equals(dialogMessage(activity.getSupportFragmentManager()))));
    // The screen name stays the one the sign-in stored.
    assertEquals("reader", Prefs.getScreenName());
  }

  @Test
  public void textSettingChangesTheSizeArticlesUse() {
    TextSettingActivity activity = open(TextSettingActivity.class, new Intent());
    TextView preview = activity.findViewById(R.id.tvTemplate);
    // density turns dp into pixels: at step 3 the preview must be 27 dp, so 54 px at a density of
    // 2.
    float density = activity.getResources().getDisplayMetrics().density;

    ((SeekBar) activity.findViewById(R.id.seekBar)).setProgress(3);
    // Worked example of the rule below: step 3 gives 15 + 4 × 3 = 27.
    assertEquals(3, Prefs.getFontSetting());
    // Article text is sized with Prefs.getTypedValue() and Prefs.getFontValue(): 15 + 4 per step, in dp.
    assertEquals(27, Prefs.getFontValue());
    assertEquals(TypedValue.COMPLEX_UNIT_DIP, Prefs.getTypedValue());
    assertEquals(27 * density, preview.getTextSize(), 0.01);

    ((SwitchCompat) activity.findViewById(R.id.swDynamic)).setChecked(true);
    // With dynamic size on, the unit becomes sp, so applyDimension with the display metrics, which
    // include the font scale, gives the expected pixel size.
    assertEquals(TypedValue.COMPLEX_UNIT_SP, Prefs.getTypedValue());
    assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 27, activity.getResources().getDisplayMetrics()),
        preview.getTextSize(), 0.01);
  }

  /**
   * Builds an explicit intent for the type carrying the given extras and runs it through setup;
   * only the last controller is kept for tearDown.
   */
  private <T extends AppCompatActivity> T open(Class<T> type, Intent extras) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtras(extras);
    ActivityController<T> started = Robolectric.buildActivity(type, intent).setup();
    controller = started;
    return started.get();
  }

  /**
   * Fills both fields and clicks; all checking of the two values is left to the screen.
   */
  private static void changeName(ManageAccountActivity activity, String name, String repeat) {
    ((EditText) activity.findViewById(R.id.etName)).setText(name);
    ((EditText) activity.findViewById(R.id.etRepeatName)).setText(repeat);
    activity.findViewById(R.id.bChangeName).performClick();
  }

  /** A request to the stand-in, a POST of the form when one is given; redirects are not followed. */
  private static HttpResponse<String> https(String url, String form) throws Exception {
    // The JDK's own trust manager: the default one here is Conscrypt's, which cannot read the JDK's sessions.
    KeyStore trusted = KeyStore.getInstance("PKCS12", "SUN");
    try (InputStream in = Files.newInputStream(ContentServer.trustStorePath())) {
      trusted.load(in, ContentServer.trustStorePassword().toCharArray());
    }
    TrustManagerFactory trust = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
    trust.init(trusted);
    SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
    tls.init(null, trust.getTrustManagers(), null);
    // A GET unless a form is given, which turns the request into a form-encoded POST.
    HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url));
    if (form != null) {
      request.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form));
    }
    // Redirects are never followed, so the test sees the 302 and its Location itself.
    return HttpClient.newBuilder().sslContext(tls).followRedirects(HttpClient.Redirect.NEVER).build()
        .send(request.build(), HttpResponse.BodyHandlers.ofString());
  }

  /**
   * A main-frame GET marked as a redirect, the shape a WebViewClient gets when a page redirects;
   * only getUrl varies.
   */
  private static WebResourceRequest redirect(String url) {
    return new WebResourceRequest() {
      @Override
      public Uri getUrl() {
        return Uri.parse(url);
      }

      @Override
      public boolean isForMainFrame() {
        return true;
      }

      @Override
      public boolean isRedirect() {
        return true;
      }

      @Override
      public boolean hasGesture() {
        return false;
      }

      @Override
      public String getMethod() {
        return "GET";
      }

      @Override
      public Map<String, String> getRequestHeaders() {
        return Map.of();
      }
    };
  }

  /**
   * The authenticate call answers 502 with an HTML page instead of JSON; the screen must show its
   * unexpected-error message and hide its progress bar.
   */
  @Test
  public void webLogInShowsAnErrorWhenAGatewayAnswersWithAPage() throws Exception {
    server.failPath("/tncms/webservice/v1/user/authenticate", 502, "<!DOCTYPE html><p>Bad gateway</p>");
    WebLoginActivity activity = open(WebLoginActivity.class,
        new Intent().putExtra(LoginActivity.CALLED_FROM, LoginActivity.FROM_PROFILE));
    WebView web = activity.findViewById(R.id.webview);

    // The page step is skipped: the redirect goes straight to an address with the package name as
    // scheme and a made-up code.
    shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect(activity.getPackageName() + "://login?code=abc"));

    assertTrue(waitFor(() -> activity.getString(R.string.login_unexpected_error).equals(dialogMessage(activity.getSupportFragmentManager()))));
    assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
  }
}
