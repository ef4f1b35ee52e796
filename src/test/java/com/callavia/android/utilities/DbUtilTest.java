/*
 * Tests DbUtil's bookmarks and reading history in the app's Room database, and the bookmark sync a
 * signed-in toggle starts. Articles come straight from the server's ContentStore and are parsed
 * with Gson, so only the toggle's own sync makes HTTP calls. Signed-out toggles stay local and
 * unsynced; after signIn, toggles reach the server list and waitFor polls until that change shows.
 * tearDown closes the database after each test.
 */
package com.callavia.android.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.callavia.android.AppTestRunner;
import com.callavia.android.Stand;
import com.callavia.android.db.Prefs;
import com.callavia.android.db.model.ArticleHistory;
import com.callavia.android.models.Article;
import com.callavia.android.services.APIService;
import com.callavia.server.ContentServer;
import com.callavia.server.ContentStore;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import cz.msebera.android.httpclient.Header;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Bookmarks and reading history in the app's Room database, with the bookmark sync to the stand-in. */
@RunWith(AppTestRunner.class)
public class DbUtilTest {
  private static final String ASSET = "5a1d0c3e-2f4b-4c6d-8e9f-0000000000";

  private ContentServer server;

  @Before
  public void setUp() throws Exception {
    server = Stand.fresh();
  }

  @After
  public void tearDown() {
    // Each test opens the database again, so the shared instance is closed here.
    AppController.getAppDatabase().close();
  }

  @Test
  public void toggleSavesThenRemovesTheBookmark() {
    Article article = article("05");

    DbUtil.toggleBookmark(article);
    // The title check confirms the stored bookmark holds the article's data, not only its id.
    assertTrue(DbUtil.isBookmarked(article.id));
    assertEquals(article.title, DbUtil.getBookmarks().get(0).title);

    DbUtil.toggleBookmark(article);
    assertFalse(DbUtil.isBookmarked(article.id));
    assertTrue(DbUtil.getBookmarks().isEmpty());
  }

  @Test
  public void bookmarkOfASignedOutReaderStaysUnsynced() {
    DbUtil.toggleBookmark(article("05"));

    assertEquals(ASSET + "05", DbUtil.getUnsyncedBookmarks().get(0).id);
    // Without a token no request goes to the asset list path.
    assertTrue(server.requests("/tncms/webservice/v1/assetlist").isEmpty());
  }

  @Test
  public void signedInToggleReachesTheServerListAndMarksTheBookmarkSynced() throws Exception {
    signIn("reader@example.com", "reader-pass");
    Article article = article("05");

    DbUtil.toggleBookmark(article);
    // The sync runs in the background, so the wait lasts until no bookmark is unsynced any more.
    waitFor(() -> DbUtil.getUnsyncedBookmarks().isEmpty());
    assertTrue(server.store().listOf("reader@example.com", "articles").contains(article.id));

    DbUtil.toggleBookmark(article);
    // The second toggle removes the bookmark locally and from the server list; the wait runs until
    // the server no longer lists it.
    waitFor(() -> !server.store().listOf("reader@example.com", "articles").contains(article.id));
    assertFalse(DbUtil.isBookmarked(article.id));
  }

  @Test
  public void historyKeepsTheNewestThirtyStories() {
    for (int i = 1; i <= 30; i++) {
      // The value i orders the rows, so seen-1 is the oldest and seen-30 the newest.
      AppController.getAppDatabase().articleHistoryDao().insert(
          new ArticleHistory("seen-" + i, "", "Seen " + i, "article", "", "", i, "", ""));
    }

    DbUtil.saveArticleHistory(article("05"));

    List<ArticleHistory> history = DbUtil.getArticleHistory();
    // A 31st entry goes over the limit of 30, so seen-1, the oldest row, is dropped: the list runs
    // from 05 down to seen-2.
    assertEquals(30, history.size());
    assertEquals(ASSET + "05", history.get(0).id);
    assertEquals("seen-2", history.get(29).id);
  }

  @Test
  public void rereadStoryMovesToTheTopWithoutAddingARow() {
    AppController.getAppDatabase().articleHistoryDao().insert(
        new ArticleHistory(ASSET + "05", "", "Read before", "article", "", "", 1, "", ""));
    AppController.getAppDatabase().articleHistoryDao().insert(
        new ArticleHistory("seen", "", "Seen", "article", "", "", 2, "", ""));

    DbUtil.saveArticleHistory(article("05"));

    List<ArticleHistory> history = DbUtil.getArticleHistory();
    // Reading 05 again updates its row instead of adding one, so the count stays at 2 and 05 moves
    // above seen.
    assertEquals(2, history.size());
    assertEquals(ASSET + "05", history.get(0).id);
  }

  private Article article(String number) {
    String json = server.store().webservice("editorial/get", Map.of("id", ASSET + number)).text()
        .replace(ContentStore.BASE, server.origin());
    return new Gson().fromJson(json, Article.class);
  }

  // What the login screen keeps of a successful sign-in.
  private static void signIn(String user, String password) throws Exception {
    boolean[] done = {false};
    APIService.authenticateUser(user, password, new JsonHttpResponseHandler() {
      @Override
      public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        JSONObject token = response.optJSONObject("authtoken");
        // optLong gives 0 when expires is missing.
        Prefs.setAuthToken(token.optString("value"), token.optLong("expires"));
        done[0] = true;
      }
    });
    waitFor(() -> done[0]);
  }

  private static void waitFor(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      Thread.sleep(50);
    }
    // Fails the test if the condition never held after 100 rounds of about 150 ms each.
    assertTrue(done.getAsBoolean());
  }
}
