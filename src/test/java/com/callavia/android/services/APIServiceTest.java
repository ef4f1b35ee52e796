/*
 * Checks APIService against a live ContentServer: search, article fetch, login, bookmark sync,
 * user check and the live video schedule. Each test starts its own server through Stand.fresh(),
 * calls APIService with a Reply handler, and polls with waitFor until the handler records a
 * status. Sign-in always runs first where the server needs a token: authenticateUser's authtoken
 * is stored through Prefs.setAuthToken, and later calls read it from there. Tests that install a
 * main config clear it afterwards, because Configuration keeps it process-wide.
 */
package com.callavia.android.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.callavia.android.AppTestRunner;
import com.callavia.android.Stand;
import com.callavia.android.db.Prefs;
import com.callavia.android.db.model.Bookmark;
import com.callavia.android.global.AppConfiguration;
import com.callavia.android.utilities.Configuration;
import com.callavia.android.utilities.DbUtil;
import com.callavia.server.ContentServer;
import com.callavia.server.ContentStore;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import cz.msebera.android.httpclient.Header;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class APIServiceTest {
  /**
   * Tests append a two-digit number to this prefix to make an asset id, for example ASSET + "01".
   */
  private static final String ASSET = "5a1d0c3e-2f4b-4c6d-8e9f-0000000000";

  /**
   * Every test gets its own server, so request logs, stored lists and injected failures do not
   * carry over.
   */
  private ContentServer server;

  @Before
  public void setUp() throws Exception {
    server = Stand.fresh();
  }

  @Test
  public void searchSendsTheFiltersAndGetsOnlyMatchingAssets() throws Exception {
    // "park" alone matches an article of 03/11, a video and an image too.
    RequestParams params = new RequestParams();
    // Each filter narrows "park": t keeps only articles, and d1 to d2 leaves out the 03/11 one, so
    // exactly one asset remains.
    params.put("q", "park");
    params.put("sd", "desc");
    params.put("o", "0");
    params.put("t", "article");
    params.put("d1", "03/15/2025");
    params.put("d2", "03/31/2025");
    Reply reply = new Reply();

    APIService.search(params, reply);
    waitFor(reply::done);

    // A 200 status alone would also follow from an empty result, so the total and the first id are
    // checked as well.
    assertEquals(200, reply.status);
    assertEquals(1, reply.json.getInt("total"));
    JSONArray items = reply.json.getJSONArray("items");
    assertEquals(ASSET + "01", items.getJSONObject(0).getString("id"));
    // The first recorded request to the search path holds the query as the server received it.
    Map<String, String> sent = server.requests("/tncms/webservice/v1/editorial/search").get(0).params();
    // The test never sets "l", so this checks that APIService adds a limit of 25 by itself.
    assertEquals("25", sent.get("l"));
    assertEquals("article", sent.get("t"));
  }

  @Test
  public void getArticleOfAnUnknownIdFailsWithTheServersMessage() throws Exception {
    Reply reply = new Reply();

    APIService.getArticle("no-such-asset", reply);
    waitFor(reply::done);

    // The 404 comes through the JSONObject failure overload, which keeps the server's error body
    // in reply.error.
    assertEquals(404, reply.status);
    assertEquals("The requested asset could not be found.", reply.error.getString("message"));
  }

  @Test
  public void loginThenBookmarkSyncPushesLocalOnesAndTakesTheServersList() throws Exception {
    Reply login = new Reply();
    APIService.authenticateUser("reader@example.com", "reader-pass", login);
    waitFor(login::done);
    // Expires is passed on as the server sent it; Prefs treats the token as signed in until then.
    JSONObject token = login.json.getJSONObject("authtoken");
    Prefs.setAuthToken(token.getString("value"), token.getLong("expires"));
    // Saved while offline, so not yet on the server.
    DbUtil.saveBookmark(new Bookmark(ASSET + "05", "High school team clinches regional title",
        "2025-03-17T21:00:00+0000", "", "article", ""), false);
    // Synced earlier and since removed on another device.
    Bookmark removedElsewhere = new Bookmark(ASSET + "07", "Museum unveils summer exhibition",
        "2025-03-15T10:00:00+0000", "", "article", "");
    // Saving with false leaves the bookmark unsynced, and setBookmarkSynced then marks it as
    // already known to the server.
    DbUtil.saveBookmark(removedElsewhere, false);
    DbUtil.setBookmarkSynced(removedElsewhere);
    Reply sync = new Reply();

    // The sync pushes the unsynced 05 and then takes the server's list as it stands. 07 is marked
    // synced but is no longer on that list, so it is dropped locally.
    APIService.updateBookmarks(sync);
    waitFor(sync::done);

    assertEquals(200, sync.status);
    // The server list starts with the pushed 05, followed by 01 and 03, which were already on it.
    assertEquals(List.of(ASSET + "05", ASSET + "01", ASSET + "03"),
        server.store().listOf("reader@example.com", "articles"));
    List<String> local = new ArrayList<>();
    for (Bookmark bookmark : DbUtil.getBookmarks()) {
      // The id is the failure message, so a bookmark left unsynced is named in the report.
      assertTrue(bookmark.id, bookmark.synced);
      local.add(bookmark.id);
    }
    // Local rows have no set order, so they are sorted by their natural order before being
    // compared.
    local.sort(null);
    assertEquals(List.of(ASSET + "01", ASSET + "03", ASSET + "05"), local);
  }

  /**
   * Each round runs 100 ms of queued main-looper work and then sleeps 50 ms of real time for the
   * HTTP threads. After 100 rounds it returns even if nothing arrived; the caller's status
   * assertion then fails on 0.
   */
  private static void waitFor(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      Thread.sleep(50);
    }
  }

  /** Keeps the one reply a call delivers. */
  private static class Reply extends JsonHttpResponseHandler {
    /**
     * 0 means no reply yet; done() relies on this.
     */
    int status;
    JSONObject json;
    /**
     * Filled only by the JSONObject failure overload; a failure with a plain text body leaves it
     * null.
     */
    JSONObject error;

    boolean done() {
      return status != 0;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
      json = response;
      status = statusCode;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
      error = errorResponse;
      // A failure without a response arrives as status 0, which done() would read as still
      // waiting, so it is stored as -1 to end the wait.
      status = statusCode == 0 ? -1 : statusCode;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
      status = statusCode == 0 ? -1 : statusCode;
    }
  }

  @Test
  public void aBookmarkWhosePushFailsStaysLocalAndUnsynced() throws Exception {
    signIn("reader@example.com", "reader-pass");
    DbUtil.saveBookmark(new Bookmark(ASSET + "05", "High school team clinches regional title",
        "2025-03-17T21:00:00+0000", "", "article", ""), false);
    // Only pushes of new assets fail; fetching the list still works.
    server.failPath("/tncms/webservice/v1/assetlist/add_asset", 500);
    Reply sync = new Reply();

    APIService.updateBookmarks(sync);
    waitFor(sync::done);

    // The sync as a whole still reports 200 even though the push failed.
    assertEquals(200, sync.status);
    // Because the push failed, 05 stays unsynced for the next sync instead of being lost.
    assertEquals(List.of(ASSET + "05"), DbUtil.getUnsyncedBookmarks().stream().map(b -> b.id).collect(Collectors.toList()));
  }

  @Test
  public void aFailedUserCheckKeepsTheUserSignedInUnlessTheServerRefusesTheToken() throws Exception {
    signIn("reader@example.com", "reader-pass");
    // A 503 means the server was unreachable, not that the token was refused.
    server.failPath("/tncms/webservice/v1/user/check", 503);
    Reply check = new Reply();

    APIService.verifyUser(check);
    waitFor(check::done);

    assertEquals(503, check.status);
    // A server error alone does not sign the user out.
    assertTrue(Prefs.isLoggedIn());

    server.clearFailures();
    // The expiry is one hour ahead in seconds, so the token is still valid on the device and only
    // the server's 401 can end the session.
    Prefs.setAuthToken("no-such-token", System.currentTimeMillis() / 1000 + 3600);
    Reply refused = new Reply();
    APIService.verifyUser(refused);
    waitFor(refused::done);

    assertEquals(401, refused.status);
    // A refused token clears the sign-in.
    assertFalse(Prefs.isLoggedIn());
  }

  @Test
  public void liveScheduleFinishesOnceOnTheMainThread() throws Exception {
    // The stored main config refers to ContentStore.BASE; that base is swapped for this server's
    // origin so the schedule request reaches it.
    String main = server.store().mainConfig().text().replace(ContentStore.BASE, server.origin());
    AppConfiguration.INSTANCE.setConfiguration(main);
    Prefs.setMainConfig(main);
    // onFinish may run on any thread, so the list is synchronized.
    List<Boolean> onMain = Collections.synchronizedList(new ArrayList<>());
    try {
      APIService.loadLiveVideoSchedule(new JsonHttpResponseHandler() {
        @Override
        public void onFinish() {
          onMain.add(Looper.myLooper() == Looper.getMainLooper());
        }
      });
      waitFor(() -> !onMain.isEmpty());
      // After the first onFinish, 500 ms more of main-looper work would let any second call show
      // up, so a double finish fails the next assertion.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

      assertEquals(List.of(true), onMain);
      assertEquals(3, Configuration.getAlertBanner().scheduleList.size());
    } finally {
      // Configuration holds the main data process-wide; clearing it keeps later tests from seeing
      // this config.
      Configuration.clearMainData();
    }
  }

  /**
   * Performs the same login and token storage as the bookmark sync test, for tests that only need
   * a signed-in user.
   */
  private static void signIn(String user, String password) throws Exception {
    Reply login = new Reply();
    APIService.authenticateUser(user, password, login);
    waitFor(login::done);
    JSONObject token = login.json.getJSONObject("authtoken");
    Prefs.setAuthToken(token.getString("value"), token.getLong("expires"));
  }
}
