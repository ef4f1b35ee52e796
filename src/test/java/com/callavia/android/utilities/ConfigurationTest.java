/*
 * Checks the values Configuration and AppConfiguration derive from a stored profile and main
 * config, stored the way the app stores them. setUp fetches both from the server's ContentStore,
 * replaces BASE with this server's origin, and stores them through storeProfile and
 * storeMainConfig. Configuration reads from Prefs and keeps what it derives, so storeProfile
 * clears the profile data first, and tearDown clears both caches. Some tests store a changed or
 * empty document to check fallbacks and cache replacement.
 */
package com.callavia.android.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.Parcel;
import com.callavia.android.AppTestRunner;
import com.callavia.android.Stand;
import com.callavia.android.db.Prefs;
import com.callavia.android.global.AppConfiguration;
import com.callavia.android.models.Block;
import com.callavia.android.models.ForYouTopic;
import com.callavia.android.models.SectionTopic;
import com.callavia.server.ContentServer;
import com.callavia.server.ContentStore;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Configuration and AppConfiguration reading the stand-in's profile and main config as the app stores them. */
@RunWith(AppTestRunner.class)
public class ConfigurationTest {
  private ContentServer server;
  /**
   * The served main config as text, so a test can edit a copy and store it again.
   */
  private String mainConfig;

  @Before
  public void setUp() throws Exception {
    server = Stand.fresh();
    storeProfile(served(server.store().webservice("app/profile", Map.of("id", "YOUR_PROFILE_ID"))));
    mainConfig = served(server.store().mainConfig());
    storeMainConfig(mainConfig);
  }

  // The caches are process-wide; later test classes start from none, as a fresh app does.
  @After
  public void tearDown() {
    Configuration.clearProfileData();
    Configuration.clearMainData();
  }

  @Test
  public void profileSettingsComeFromTheStoredProfile() {
    // The stored profile has version 1; version 2 below changes the tabs.
    assertEquals(1, Configuration.getActiveProfileVersion());
    assertEquals(Arrays.asList("premium_monthly", "premium_yearly"), Configuration.getSubscribeProducts());
    assertEquals(3, Configuration.getNudgeFrequency());
    assertEquals(Color.parseColor("#2D52A9"), Configuration.getNavBarColor());
    assertTrue(Configuration.tabExists("saved"));
    assertFalse(Configuration.tabExists("eedition"));
  }

  @Test
  public void forYouTopicsListEachTopicFollowedByItsSubTopics() {
    List<ForYouTopic> topics = Configuration.getForYouTopics();

    // Each topic is followed by its sub-topics, so only top-level entries such as "news" are
    // headers.
    assertEquals(Arrays.asList("news", "news/local", "news/politics", "sports", "business", "entertainment"),
        topics.stream().map(ForYouTopic::getSystemName).collect(Collectors.toList()));
    assertTrue(topics.get(0).isHeader);
    assertFalse(topics.get(1).isHeader);
  }

  @Test
  public void newProfileIsReadOnceProfileDataIsCleared() {
    assertTrue(Configuration.tabExists("saved"));

    // storeProfile clears the cached profile first; without that, the version-1 values would still
    // be returned.
    storeProfile(served(server.store().webservice("app/profile", Map.of("id", "YOUR_PROFILE_ID", "version", "2"))));

    assertEquals(2, Configuration.getActiveProfileVersion());
    assertTrue(Configuration.tabExists("eedition"));
    assertFalse(Configuration.tabExists("saved"));
  }

  @Test
  public void appLinksMapToTheProfileActions() {
    assertEquals("content", Configuration.getAppLinkingAction("https://news.example/news/local/park.html"));
    assertEquals("search", Configuration.getAppLinkingAction("https://news.example/search?q=park"));
    assertEquals("sign-in", Configuration.getAppLinkingAction("https://news.example/login"));
    // A URL path with no profile action gives null.
    assertNull(Configuration.getAppLinkingAction("https://news.example/sports/score.html"));
  }

  @Test
  public void mainConfigGivesBlocksTopicsWeatherAndPaywall() {
    assertEquals("top-stories", Configuration.getHomePageBlocks().get(0).id);
    assertEquals("pinned", Configuration.getPinnedContent().get(0).id);
    assertEquals("breaking-news", Configuration.getBreakingNews().get(0).id);
    assertEquals("Contact us", Configuration.getMoreLinks().get(0).title);
    assertEquals("10001", Configuration.getDefaultZipcode());
    assertEquals("Weather", Configuration.getNativeWeatherTopicIfExists().title);
    assertEquals("Subscribe for unlimited access to local news.", Configuration.getPaywallSetup().paywall_description);
  }

  @Test
  public void newMainConfigReplacesTheCachedBlocksAndTopics() throws Exception {
    assertTrue(Configuration.getHomePageBlocks().size() > 1);
    // Both caches are filled first, so the next assertions show that storing a new main config
    // replaces them.
    Configuration.getTopics();

    JSONObject changed = new JSONObject(mainConfig);
    JSONArray blocks = changed.getJSONObject("asset_feed").getJSONArray("blocks");
    // Keeps only the second block and the fourth topic, so the expected result is one "latest"
    // block and one "Sports" topic.
    changed.getJSONObject("asset_feed").put("blocks", new JSONArray().put(blocks.get(1)));
    changed.put("topics", new JSONArray().put(changed.getJSONArray("topics").get(3)));
    storeMainConfig(changed.toString());

    List<Block> now = Configuration.getHomePageBlocks();
    assertEquals(1, now.size());
    assertEquals("latest", now.get(0).id);
    assertEquals("Sports", Configuration.getTopics().get(0).title);
    assertEquals(1, Configuration.getTopics().size());
  }

  @Test
  public void setupValuesComeFromTheMainConfig() {
    assertEquals(Color.BLACK, AppConfiguration.INSTANCE.getDefaultTextColor());
    assertEquals(Color.parseColor("#2D52A9"), AppConfiguration.INSTANCE.getDefaultHeaderColor());
    assertEquals(Color.WHITE, AppConfiguration.INSTANCE.getDefaultHeaderTextColor());
    assertEquals("About us", AppConfiguration.INSTANCE.getAboutText());
    // The terms URL carries the server's origin because served() replaced BASE in the stored main
    // config.
    assertEquals(server.origin() + "/pages/terms.html", AppConfiguration.INSTANCE.getTermsUrl());
    assertEquals(1, AppConfiguration.INSTANCE.getBannerAdInterval());
    assertTrue(AppConfiguration.INSTANCE.getWeatherBug());
  }

  @Test
  public void savedZipcodeWinsOverTheConfiguredOne() {
    assertEquals("10001", AppConfiguration.INSTANCE.getZipcode());

    Prefs.setZipcode("94103");

    // Once set, the zipcode from Prefs wins over the configured 10001.
    assertEquals("94103", AppConfiguration.INSTANCE.getZipcode());
  }

  @Test
  public void profileWithoutCustomizationFallsBackToTheSetupColours() {
    // An empty profile has no customization, so the getters fall back to the setup colors and a
    // collection ad interval of 3.
    storeProfile("{}");

    assertEquals(AppConfiguration.INSTANCE.getDefaultHeaderColor(), Configuration.getNavBarColor());
    assertEquals(Color.BLACK, Configuration.getBlockTextColor());
    assertEquals(3, Configuration.getCollectionAdInterval());
  }

  // As AppSetupViewModel stores a fetched profile and main config.
  private static void storeProfile(String profile) {
    Configuration.clearProfileData();
    Prefs.setProfileConfig(profile);
  }

  private static void storeMainConfig(String main) {
    // AppConfiguration parses the text, and Prefs keeps it for Configuration to read.
    AppConfiguration.INSTANCE.setConfiguration(main);
    Prefs.setMainConfig(main);
  }

  private String served(ContentStore.Reply reply) {
    return reply.text().replace(ContentStore.BASE, server.origin());
  }

  @Test
  public void profileWithoutUniversalLinksGivesNoLinkAction() {
    storeProfile("{}");

    assertNull(Configuration.getAppLinkingAction("https://news.example/news/local/park.html"));
    // "subscribe" still maps without universal links in the profile, while content paths give
    // null.
    assertEquals("subscribe", Configuration.getAppLinkingAction("https://news.example/subscribe"));
  }

  @Test
  public void aWebTopicKeepsItsWebViewFlagThroughAParcel() {
    // get() throws if no topic has webkit_view, which would fail the test.
    SectionTopic events = Configuration.getTopics().stream().filter(topic -> topic.webkit_view).findFirst().get();
    Parcel parcel = Parcel.obtain();
    events.writeToParcel(parcel, 0);
    // The parcel must be rewound to the start before a new object can be read from what was
    // written.
    parcel.setDataPosition(0);

    SectionTopic copy = new SectionTopic(parcel);
    parcel.recycle();

    assertTrue(copy.webkit_view);
    // The whole topic must compare equal, not only the flag.
    assertEquals(events, copy);
  }
}
