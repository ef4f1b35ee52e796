/*
 * Robolectric tests that start the app through Launch, either with a link or with a launcher
 * intent carrying push extras, and check which screen the main activity then shows or starts. Each
 * test gets its own content server from Stand.fresh, whose request log some tests read, and the
 * Launch is closed after each test. Tests that expect a new activity go through opened, which
 * starts the app, insists the main activity came up, and waits for the next intent it starts.
 * Tests that expect a fragment inside the main activity poll for it with until.
 */
package com.callavia.android.activities;

import static com.callavia.android.Launch.until;
import static com.callavia.android.activities.RunApp.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import androidx.appcompat.widget.SearchView;
import com.callavia.android.AppTestRunner;
import com.callavia.android.Launch;
import com.callavia.android.R;
import com.callavia.android.Stand;
import com.callavia.android.fragments.SearchFragment;
import com.callavia.android.fragments.onboarding.NotificationsListFragment;
import com.callavia.server.ContentServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** Each link the profile's universal_linking names, and each push, opens its screen from the app's start. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class DeepLinkTest {
  /**
   * Base for every link in these tests; each test appends the path whose handling it checks.
   */
  private static final String SITE = "https://news.example/";
  /**
   * One article id used both as a link path segment and as a push extra, so both routes can be
   * checked for handing it on unchanged as the articleId extra.
   */
  private static final String ASSET = "5a1d0c3e-2f4b-4c6d-8e9f-000000000001";

  private ContentServer server;
  /**
   * A new Launch per test, since JUnit builds a fresh instance of the class for each test method.
   */
  private final Launch launch = new Launch();

  @Before
  public void setUp() throws Exception {
    // A fresh server per test keeps request logs from one test out of the next.
    server = Stand.fresh();
  }

  @After
  public void tearDown() {
    // Closes whatever this test's Launch started, so no activity carries over to the next test.
    launch.close();
  }

  @Test
  public void aSearchLinkSearchesItsLastWord() {
    // The link ends in "park", and the assertions below expect that last path segment to become
    // the query.
    MainActivity main = (MainActivity) launch.start(Launch.link(SITE + "search/park"));

    // until polls the condition for up to 3000 ms and reports whether it became true.
    assertTrue(until(() -> shown(main) instanceof SearchFragment, 3000));
    assertEquals("park", ((SearchView) main.findViewById(R.id.searchView)).getQuery().toString());
    // The query must also reach the server: the search endpoint has to log a request whose q
    // parameter is "park" within 5 s.
    assertTrue(until(() -> server.requests("/tncms/webservice/v1/editorial/search").stream()
        .anyMatch(r -> "park".equals(r.params().get("q"))), 5000));
  }

  @Test
  public void aSubscribeLinkAsksTheSignedOutReaderToSignInFirst() {
    // Nothing in this test signs in, so the link meets a signed-out reader.
    Intent next = opened(Launch.link(SITE + "subscribe"));

    assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    // CALLED_FROM tells the login screen why it was opened; here it must name the new-subscription
    // path.
    assertEquals("subscription_new_account", next.getStringExtra(LoginActivity.CALLED_FROM));
  }

  @Test
  public void aContentLinkOpensItsArticle() {
    // A content link carries the asset id as the segment after "news/".
    Intent next = opened(Launch.link(SITE + "news/" + ASSET));

    assertEquals(ArticleDetailActivity.class.getName(), next.getComponent().getClassName());
    assertEquals(ASSET, next.getStringExtra("articleId"));
  }

  @Test
  public void aNotificationsLinkOpensTheTopicList() {
    // This link is handled inside the main activity itself, so the test checks the shown fragment
    // instead of a started intent.
    MainActivity main = (MainActivity) launch.start(Launch.link(SITE + "notifications"));

    assertTrue(until(() -> shown(main) instanceof NotificationsListFragment, 3000));
  }

  @Test
  public void aSignInLinkOpensTheSignIn() {
    Intent next = opened(Launch.link(SITE + "login"));

    assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
  }

  @Test
  public void aPushWithAnAssetOpensItsArticle() {
    // A launcher intent with an asset_id extra is how a push arrives here; it must open the same
    // article screen as the content link.
    Intent next = opened(Launch.launcher().putExtra("asset_id", ASSET));

    assertEquals(ArticleDetailActivity.class.getName(), next.getComponent().getClassName());
    assertEquals(ASSET, next.getStringExtra("articleId"));
  }

  @Test
  public void aPushWithAUrlOpensItsPage() {
    // The page URL is built on the test server's origin, so the web screen would load it from that
    // server.
    String url = server.origin() + "/pages/contact.html";
    Intent next = opened(Launch.launcher().putExtra("url", url));

    assertEquals(ExternalWebViewActivity.class.getName(), next.getComponent().getClassName());
    assertEquals(url, next.getStringExtra("url"));
  }

  /** What the main screen opens for the link or push the app was started with. */
  private Intent opened(Intent start) {
    // The asserted message is the started activity's string form, which shows what came up instead
    // of the main screen.
    Activity main = launch.start(start);
    assertTrue(String.valueOf(main), main instanceof MainActivity);
    // Waits up to 5000 ms for the main activity to start its next activity and returns that
    // intent.
    return Launch.nextIntent(main, 5000);
  }
}
