/*
 * Tests how AccessControl decides access to articles and cards under the server's access rules and
 * under single-rule documents built here. setUp resets user access and loads the served rules with
 * createRules; each test then calls verifyArticle or verifyCard and checks the access flag, the
 * offer texts and the meter count kept in Prefs under "meter-1". The meter tests change the stored
 * reset date and call createRules again, because that call decides whether the count restarts. The
 * helper applies turns one criterion into a rule whose denial shows that the criterion matched.
 * tearDown loads an empty rule set so later classes start without rules.
 */
package com.callavia.android.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import androidx.preference.PreferenceManager;
import com.callavia.android.AppTestRunner;
import com.callavia.android.Stand;
import com.callavia.android.db.Prefs;
import com.callavia.android.models.Article;
import com.callavia.android.models.Card;
import com.callavia.android.models.SearchItem;
import com.callavia.android.services.APIService;
import com.callavia.server.ContentServer;
import com.callavia.server.ContentStore;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import cz.msebera.android.httpclient.Header;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The access rules of the content stand-in (stubs/data/access.json) and small rule documents. */
@RunWith(AppTestRunner.class)
public class AccessControlTest {
  private static final String ASSET = "5a1d0c3e-2f4b-4c6d-8e9f-0000000000";
  /**
   * The expected offer message of the premium rule; it is returned as getMessage().first when
   * access is denied.
   */
  private static final String PREMIUM_OFFER = "This story is for subscribers. Subscribe or sign in to keep reading.";
  private static final String METER_OFFER = "You have read all your free stories this month. Subscribe for unlimited access.";

  private ContentServer server;
  /**
   * Kept so tests can call createRules again with the same document to trigger the meter's period
   * check.
   */
  private JSONObject rules;

  @Before
  public void setUp() throws Exception {
    server = Stand.fresh();
    AccessControl.resetUserAccess();
    // Reads the rules straight from the ContentStore rather than over HTTP, with BASE replaced by
    // this server's origin as for every served body.
    rules = new JSONObject(served(server.store().webservice("access/rules", Map.of())));
    AccessControl.createRules(rules);
  }

  // Rules and access ids are process-wide; later test classes start from none, as a fresh app does.
  @After
  public void tearDown() throws Exception {
    // Besides empty rules, a valid meter_lifespan keeps the document in the shape createRules
    // reads.
    AccessControl.createRules(new JSONObject("{\"rules\": [], \"meters\": [], \"meter_lifespan\": {\"mode\": \"monthly\"}}"));
    AccessControl.resetUserAccess();
  }

  @Test
  public void premiumRuleOutranksTheMeterAndDeniesWithItsOffer() {
    AccessControl.Result result = AccessControl.verifyArticle(article("04"));

    assertFalse(result.getAccess());
    assertEquals(PREMIUM_OFFER, result.getMessage().first);
    // The second part of the message is the offer title.
    assertEquals("Subscribers only", result.getMessage().second);
    // A denied story is not counted on the meter.
    assertEquals(0, Prefs.getMeter("meter-1"));
  }

  @Test
  public void storyNoRuleAppliesToIsOpenAndNotCounted() {
    assertTrue(AccessControl.verifyArticle(article("09")).getAccess());
    // The video matches no rule, so it is open without using up a free story.
    assertEquals(0, Prefs.getMeter("meter-1"));
  }

  @Test
  public void meterLetsFiveStoriesThroughWithTheMessageOfEachCount() {
    String[] messages = new String[5];
    // The five stories the meter counts; 04 is premium and 09 matches no rule, so both are
    // skipped.
    String[] stories = {"01", "02", "03", "05", "06"};
    for (int i = 0; i < stories.length; i++) {
      AccessControl.Result result = AccessControl.verifyArticle(article(stories[i]));
      assertTrue(result.getAccess());
      messages[i] = result.getMessage().first;
    }

    // The meter gives a message only at some counts: after the third story, 5 − 3 = 2 stories
    // remain, and after the fifth it is the last one. The first message is not checked.
    assertEquals("", messages[1]);
    assertEquals("You have 2 free stories left this month.", messages[2]);
    assertEquals("", messages[3]);
    assertEquals("This is your last free story this month.", messages[4]);
  }

  @Test
  public void storyBeyondTheMeterIsDeniedWhileCountedOnesStayOpen() {
    readStories("01", "02", "03", "05", "06");

    AccessControl.Result sixth = AccessControl.verifyArticle(article("07"));
    assertFalse(sixth.getAccess());
    assertEquals(METER_OFFER, sixth.getMessage().first);
    assertEquals("You have reached your limit", sixth.getMessage().second);

    // A story already counted reopens without being counted again, so the meter stays the same.
    int count = Prefs.getMeter("meter-1");
    assertTrue(AccessControl.verifyArticle(article("01")).getAccess());
    assertEquals(count, Prefs.getMeter("meter-1"));
  }

  @Test
  public void monthlyMeterKeepsItsCountWithinTheMonthAndRestartsInANewOne() {
    readStories("01", "02", "03", "05", "06");
    // A new createRules within the same month keeps the count of five, so 07 is still denied.
    AccessControl.createRules(rules);
    assertFalse(AccessControl.verifyArticle(article("07")).getAccess());

    // Forty days back is past any month boundary, so the next createRules starts a new period with
    // a count of 0.
    setMeterResetDate(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(40));
    AccessControl.createRules(rules);
    assertEquals(0, Prefs.getMeter("meter-1"));
    assertTrue(AccessControl.verifyArticle(article("07")).getAccess());
  }

  @Test
  public void dayModeRestartsMetersOnSwitchAndAfterItsNumberOfDays() throws Exception {
    readStories("01", "02");
    JSONObject days = new JSONObject(rules.toString());
    // Switching from monthly to total_days restarts the meter even though two stories were
    // counted.
    days.getJSONObject("meter_lifespan").put("mode", "total_days").put("number_of_days", 30);
    AccessControl.createRules(days);
    assertEquals(0, Prefs.getMeter("meter-1"));

    readStories("03", "05");
    // After 29 of the 30 days the period still runs, so the count of 2 from 03 and 05 stays.
    setMeterResetDate(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(29));
    AccessControl.createRules(days);
    assertEquals(2, Prefs.getMeter("meter-1"));

    // After 31 days the 30-day period has ended and the count goes back to 0.
    setMeterResetDate(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(31));
    AccessControl.createRules(days);
    assertEquals(0, Prefs.getMeter("meter-1"));
  }

  @Test
  public void cardIsJudgedByItsFlagsAndTypeLikeAnArticle() {
    Card card = new Card();
    card.uuid = ASSET + "04";
    card.asset_type = "article";
    // Premium is the flag that makes the premium rule deny article 04.
    card.flags = "Premium";
    card.pubDate = "Tue, 18 Mar 2025 09:15:00 GMT";

    AccessControl.Result result = AccessControl.verifyCard(card);

    assertFalse(result.getAccess());
    assertEquals(PREMIUM_OFFER, result.getMessage().first);
  }

  @Test
  public void assetCriteriaMatchTypeFlagAndKeyword() throws Exception {
    assertTrue(applies("assettype", "{\"assettype\": [\"video\"]}", false, article("09")));
    // Only 09 is a video, so the article-only 01 passes.
    assertFalse(applies("assettype", "{\"assettype\": [\"video\"]}", false, article("01")));
    assertTrue(applies("assetflag", "{\"assetflag\": [\"breaking\"]}", false, article("02")));
    assertFalse(applies("assetflag", "{\"assetflag\": [\"breaking\"]}", false, article("01")));
    assertTrue(applies("keyword", "{\"keyword\": [\"parks\"]}", false, article("01")));
    assertFalse(applies("keyword", "{\"keyword\": [\"parks\"]}", false, article("02")));
  }

  @Test
  public void negatedCriterionAppliesWhereItsCheckFails() throws Exception {
    assertTrue(applies("assetflag", "{\"assetflag\": [\"breaking\"]}", true, article("01")));
    // With negate the result flips: 01, which lacks the breaking flag, is denied, and the flagged
    // 02 is open.
    assertFalse(applies("assetflag", "{\"assetflag\": [\"breaking\"]}", true, article("02")));
  }

  @Test
  public void urlCriteriaMatchThePathAndHonourExclusions() throws Exception {
    // A story must match a url entry and none of url_exclude.
    String news = "{\"url\": [\"/news/\"], \"url_exclude\": [\"/politics/\"]}";
    assertTrue(applies("url", news, false, article("01")));
    // 02 is under /news/ but also under /politics/, so the exclusion lets it through; 05 is not
    // under /news/ at all.
    assertFalse(applies("url", news, false, article("02")));
    assertFalse(applies("url", news, false, article("05")));
    assertTrue(applies("urlpattern", "{\"pattern\": [\"/sports/\"]}", false, article("05")));
    assertFalse(applies("urlpattern", "{\"pattern\": [\"/sports/\"]}", false, article("01")));
  }

  @Test
  public void startTimeCriterionMatchesOnlyRecentStories() throws Exception {
    Article fresh = article("01");
    // The pattern matches the Z offset that start_time uses, and the current time falls inside any
    // "7 days" window.
    fresh.start_time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault()).format(new Date());

    assertTrue(applies("starttime", "{\"starttime\": \"7 days\"}", false, fresh));
    // The served 01 has an older start_time, so it is outside the window.
    assertFalse(applies("starttime", "{\"starttime\": \"7 days\"}", false, article("01")));
  }

  @Test
  public void userCriterionFollowsTheSignInState() throws Exception {
    assertTrue(applies("user", "{\"login_required\": \"0\"}", false, article("01")));
    // login_required "1" matches only a signed-in reader and "0" only a signed-out one.
    assertFalse(applies("user", "{\"login_required\": \"1\"}", false, article("01")));

    signIn();
    assertTrue(applies("user", "{\"login_required\": \"1\"}", false, article("01")));
    assertFalse(applies("user", "{\"login_required\": \"0\"}", false, article("01")));
  }

  @Test
  public void userMethodOpensTheRuleToSignedInReaders() throws Exception {
    // A "user" method denies only until the reader signs in; the denial then shows the offer title
    // from singleRule.
    AccessControl.createRules(singleRule("assettype", "{\"assettype\": [\"article\"]}", false, "user"));
    AccessControl.Result out = AccessControl.verifyArticle(article("01"));
    assertFalse(out.getAccess());
    assertEquals("Members only", out.getMessage().second);

    signIn();
    assertTrue(AccessControl.verifyArticle(article("01")).getAccess());
  }

  @Test
  public void subscriberEntitlementsFromTheServerOpenPremiumUntilLogout() throws Exception {
    String token = authenticate("subscriber@example.com", "subscriber-pass");
    // The far-future expiry means only Prefs.logout ends this session.
    Prefs.setAuthToken(token, TimeUnit.DAYS.toSeconds(365 * 100));
    boolean[] loaded = {false};
    // getUserEntitlements stores the subscriber's access ids on success; only the success callback
    // ends the wait, so a failure ends in waitFor's assertion.
    APIService.getUserEntitlements(new JsonHttpResponseHandler() {
      @Override
      public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        loaded[0] = true;
      }
    });
    waitFor(() -> loaded[0]);

    assertTrue(AccessControl.isSubscriber());
    assertTrue(AccessControl.verifyArticle(article("04")).getAccess());

    // Logout also drops the entitlements, so premium closes again.
    Prefs.logout();
    assertFalse(AccessControl.isSubscriber());
    assertFalse(AccessControl.verifyArticle(article("04")).getAccess());
  }

  @Test
  public void purchasedSubscriptionOpensPremium() {
    // A subscription stored in Prefs needs no sign-in or server call to count as subscribed.
    Prefs.setSubscription("premium_monthly");

    assertTrue(AccessControl.isSubscriber());
    assertTrue(AccessControl.verifyArticle(article("04")).getAccess());
  }

  @Test
  public void accessIdOpensOnlyItsOwnMethodButAnyServiceIdMakesASubscriber() throws Exception {
    // An id without the service prefix does not make the reader a subscriber.
    AccessControl.setUserAccess(new JSONObject("{\"access_ids\": [\"newsletter-7\"]}"));
    assertFalse(AccessControl.isSubscriber());

    AccessControl.setUserAccess(new JSONObject("{\"access_ids\": [\"tncms-service-2\"]}"));
    assertTrue(AccessControl.isSubscriber());
    // The subscriber status still does not grant tncms-service-1, so the premium story stays
    // denied.
    assertFalse(AccessControl.hasAuthorization("tncms-service-1"));
    assertFalse(AccessControl.verifyArticle(article("04")).getAccess());
  }

  /** Whether a rule with this one criterion and a subscription method denies the article. */
  private boolean applies(String type, String data, boolean negate, Article article) throws Exception {
    // The rule replaces the loaded one; its subscription method denies this reader, so a denial
    // shows that the criterion matched.
    AccessControl.createRules(singleRule(type, data, negate, "subscription"));
    return !AccessControl.verifyArticle(article).getAccess();
  }

  private static JSONObject singleRule(String type, String data, boolean negate, String method) throws Exception {
    // data is inserted as raw JSON, so callers pass an object literal. negate becomes 1 or 0, and
    // with empty meters nothing is counted.
    return new JSONObject("{\"rules\": [{\"id\": \"r\", \"name\": \"R\", \"priority\": 1, \"enabled\": 1,"
        + " \"criteria\": [{\"id\": \"c\", \"driver\": \"" + type + "\", \"name\": \"C\", \"negate\": " + (negate ? 1 : 0)
        + ", \"enabled\": 1, \"data\": " + data + "}],"
        + " \"methods\": [{\"id\": \"svc-x\", \"name\": \"M\", \"type\": \"" + method + "\", \"metadata\": null}],"
        + " \"offer_config\": {\"title\": \"Members only\", \"message\": \"Sign in\"}}],"
        + " \"meters\": [], \"meter_lifespan\": {\"mode\": \"monthly\"}}");
  }

  private Article article(String number) {
    // Each call parses a fresh Article from the served JSON, so changes a test makes do not carry
    // over to the next call.
    return new Gson().fromJson(served(server.store().webservice("editorial/get", Map.of("id", ASSET + number))), Article.class);
  }

  private String served(ContentStore.Reply reply) {
    return reply.text().replace(ContentStore.BASE, server.origin());
  }

  private void readStories(String... numbers) {
    for (String number : numbers) {
      // Each story must be open, and each one opened is counted on the meter.
      assertTrue(AccessControl.verifyArticle(article(number)).getAccess());
    }
  }

  // The reset date as a device would hold it from an earlier period.
  private static void setMeterResetDate(long millis) {
    // The meter's period start is kept under "meter-1/reset" in milliseconds; createRules compares
    // it with the current time.
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
        .putLong("meter-1/reset", millis).apply();
  }

  private static void signIn() {
    // The token is never checked with the server; only the local signed-in state changes.
    Prefs.setAuthToken("token", TimeUnit.DAYS.toSeconds(365 * 100));
  }

  private static String authenticate(String user, String password) throws Exception {
    String[] token = {null};
    APIService.authenticateUser(user, password, new JsonHttpResponseHandler() {
      @Override
      public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        // optString gives "" when value is missing, which also ends the wait.
        token[0] = response.optJSONObject("authtoken").optString("value");
      }
    });
    waitFor(() -> token[0] != null);
    return token[0];
  }

  private static void waitFor(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      Thread.sleep(50);
    }
    // Unlike the other polls, this fails the test at once if the condition never became true.
    assertTrue(done.getAsBoolean());
  }

  @Test
  public void englishCardDatesAreReadUnderAnotherDeviceLanguage() throws Exception {
    Locale device = Locale.getDefault();
    // Under a French default locale, a pubDate parsed with the default locale would fail on "Tue"
    // and "Mar".
    Locale.setDefault(Locale.FRANCE);
    try {
      AccessControl.createRules(singleRule("starttime", "{\"starttime\": \"7 days\"}", false, "subscription"));
      Card card = new Card();
      card.uuid = ASSET + "01";
      card.asset_type = "article";
      card.pubDate = "Tue, 18 Mar 2025 09:15:00 GMT";

      // An old card: the rule for recent stories does not apply to it.
      assertTrue(AccessControl.verifyCard(card).getAccess());
      // The feed's timestamps and search results read the same date.
      assertEquals(1742289300000L, card.getDate().getTime());
      assertEquals(1742289300000L, new SearchItem(card).getDate().getTime());
    } finally {
      // The default locale is process-wide, so it is restored even if an assertion fails.
      Locale.setDefault(device);
    }
  }
}
