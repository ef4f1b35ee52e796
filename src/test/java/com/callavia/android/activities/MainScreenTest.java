/*
 * End-to-end tests of the main screen: the app starts from its launcher through Launch against a
 * content server and is driven the way a reader would drive it. Most tests use the server from
 * Stand.fresh; those that need other data copy the server's data into a temporary folder with
 * RunApp.standOnCopy, edit its JSON with RunApp.edit, and call reset so the copy serves the edits,
 * and tearDown stops that copy. Launch's until polls a condition, idle lets time pass, and
 * nextIntent and follow catch the next activity; RunApp's find, row, tap, tab and text work on
 * views by their shown text. The private helpers at the end rebind feed rows, find a row by holder
 * type and open the debug menu.
 */
package com.callavia.android.activities;

import static com.callavia.android.Launch.idle;
import static com.callavia.android.Launch.until;
import static com.callavia.android.activities.RunApp.find;
import static com.callavia.android.activities.RunApp.row;
import static com.callavia.android.activities.RunApp.scrollTo;
import static com.callavia.android.activities.RunApp.shown;
import static com.callavia.android.activities.RunApp.tab;
import static com.callavia.android.activities.RunApp.tap;
import static com.callavia.android.activities.RunApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import com.callavia.android.AppTestRunner;
import com.callavia.android.Launch;
import com.callavia.android.R;
import com.callavia.android.Stand;
import com.callavia.android.db.Prefs;
import com.callavia.android.feed.viewholders.BreakingNewsViewHolder;
import com.callavia.android.feed.viewholders.LiveVideoViewHolder;
import com.callavia.android.feed.viewholders.MegaSliderViewHolder;
import com.callavia.android.feed.viewholders.PinnedContentViewHolder;
import com.callavia.android.fragments.DialogDebugMenu;
import com.callavia.android.fragments.DialogDebugMenuAppManVersion;
import com.callavia.android.fragments.HomeFragment;
import com.callavia.android.fragments.SectionFeedFragment;
import com.callavia.android.global.MainViewModel;
import com.callavia.android.mediaplayer.RealTimeAudioTrack;
import com.callavia.android.models.Card;
import com.callavia.android.utilities.GridAdLayoutManager;
import com.callavia.server.ContentServer;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The main screen's jobs, each through the app as it runs from its launcher against the content stand-in. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class MainScreenTest {
  /**
   * Common prefix of the web service paths whose requests the tests count.
   */
  private static final String API = "/tncms/webservice/v1/";

  /**
   * Holds a copied data set for tests that edit it; JUnit deletes it after each test.
   */
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private ContentServer server;
  private final Launch launch = new Launch();
  /**
   * Null unless a test made a copy with standOnCopy; tearDown stops it when set.
   */
  private ContentServer copy;

  @Before
  public void setUp() throws Exception {
    server = Stand.fresh();
  }

  @After
  public void tearDown() {
    launch.close();
    if (copy != null) {
      copy.stop();
    }
  }

  @Test
  public void splashOpensTheMainScreenWithTheProfilesTabs() {
    MainActivity main = (MainActivity) launch.start();

    // The tab order comes from the profile the server serves.
    assertEquals(List.of("Home", "Sections", "Search", "Saved", "Profile"), tabTitles(main));
    assertTrue(shown(main) instanceof HomeFragment);
  }

  @Test
  @Config(shadows = RealTimeAudioTrack.class)
  public void theLiveVideoOnAirPlaysItsStreamAndTheLiveIndicatorRaisesItsSound() {
    MainActivity main = (MainActivity) launch.start();
    // Waits up to 10 s until the live player exists and plays.
    MainViewModel viewModel = livePlaying(main);

    // The player fetched the stream's playlist and at least one segment from the server.
    assertFalse(server.requests("/live/stream.m3u8").isEmpty());
    assertTrue(server.requests().stream().anyMatch(request -> request.path().startsWith("/live/segment-")));
    // The live video starts muted at volume 0.
    assertEquals(0f, viewModel.getLivePlayer().getVolume(), 0);

    // Tapping the live indicator raises the volume to 1; the test lets 1 s pass first.
    RunApp.click(main.findViewById(R.id.tvLiveVideo));
    idle(1000);
    assertEquals(1f, viewModel.getLivePlayer().getVolume(), 0);
  }

  @Test
  public void splashOffersRetryWhileTheServerIsDown() {
    // Every profile request fails with 503, so the splash cannot finish.
    server.failPath(API + "app/profile", 503);
    AppSetupActivity splash = launch.splash(Launch.launcher());
    // Waits up to 10 s for the splash to show a dialog, which must offer a retry.
    assertTrue(until(() -> RunApp.dialog(splash.getSupportFragmentManager()) != null, 10000));
    assertTrue(text(RunApp.dialog(splash.getSupportFragmentManager()).requireView()).contains(splash.getString(R.string.retry)));
    // A wait of 0 ms checks that no activity has been started yet.
    assertNull(Launch.nextIntent(splash, 0));

    // With the failures cleared, confirming the dialog retries and the splash goes on to the main
    // activity.
    server.clearFailures();
    RunApp.yes(splash.getSupportFragmentManager());

    Intent next = Launch.nextIntent(splash, 10000);
    assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
  }

  @Test
  public void splashAsksForAnUpdateWhenTheProfileNeedsANewerApp() throws Exception {
    Path data = folder.getRoot().toPath();
    copy = RunApp.standOnCopy(data);
    // Sets the profile's minimum Android version to "99.0", so the version check has to ask for an
    // update.
    RunApp.edit(data.resolve("profiles/profile-1.json"), profile -> profile.getAsJsonObject("customization")
        .getAsJsonObject("general_settings").addProperty("android_min_version", "99.0"));
    // reset makes the copy serve the edited file.
    copy.reset();

    AppSetupActivity splash = launch.splash(Launch.launcher());
    assertTrue(until(() -> RunApp.dialog(splash.getSupportFragmentManager()) != null, 10000));
    // Time passes after the dialog appears so that a second dialog would also have appeared; the
    // fragment count then shows only one dialog.
    idle(2000);

    assertTrue(text(RunApp.dialog(splash.getSupportFragmentManager()).requireView()).contains(splash.getString(R.string.update)));
    assertEquals(1, splash.getSupportFragmentManager().getFragments().size());
    assertNull(Launch.nextIntent(splash, 0));
  }

  @Test
  public void homeShowsEveryBlockStyleAndPullToRefreshShowsAChangedConfig() throws Exception {
    Path data = folder.getRoot().toPath();
    copy = RunApp.standOnCopy(data);
    // A podcast for subscribers, whose audio card shows the flag.
    RunApp.edit(data.resolve("assets.json"), assets -> assets.getAsJsonArray("assets").get(11).getAsJsonObject()
        .add("flags", JsonParser.parseString("[\"premium\"]")));
    // The copy serves the edited assets only after reset.
    copy.reset();
    // Continue watching shows the signed-in user's markers (signed in after the reset, which drops tokens).
    AppState.signIn(copy, "subscriber@example.com", "subscriber-pass");
    MainActivity main = (MainActivity) launch.start();
    RecyclerView blocks = main.findViewById(R.id.rvBlocks);
    // Waits until the feed has rows before walking them.
    assertTrue(until(() -> blocks.getAdapter().getItemCount() > 0, 5000));

    StringBuilder shown = new StringBuilder();
    boolean podcastFlagged = false;
    // Each row is scrolled into view so its holder exists; its text is gathered, and
    // podcastFlagged is set once a row holds both "Podcasts" and "PREMIUM".
    for (int i = 0; i < blocks.getAdapter().getItemCount(); i++) {
      blocks.scrollToPosition(i);
      idle(200);
      View row = blocks.findViewHolderForAdapterPosition(i).itemView;
      shown.append(text(row));
      podcastFlagged |= find(row, "Podcasts") != null && find(row, "PREMIUM") != null;
    }
    assertTrue(podcastFlagged);
    List<String> missing = new ArrayList<>();
    // Every block title in the main config must appear in the gathered feed text; on failure the
    // message shows all that was shown.
    for (JsonElement block : feedBlocks(copy)) {
      String title = block.getAsJsonObject().get("title").getAsString();
      // Constants names weather_alert but the app has no holder for it: its row stays empty.
      if (!block.getAsJsonObject().get("style_2").getAsString().equals("weather_alert") && !shown.toString().contains(title)) {
        missing.add(title);
      }
    }
    assertEquals(shown.toString(), List.of(), missing);

    // The first block gets a new title and the second block is removed; after reset, a pull to
    // refresh from the top must show the new config.
    RunApp.edit(data.resolve("main.json"), config -> {
      JsonArray list = config.getAsJsonObject("asset_feed").getAsJsonArray("blocks");
      list.get(0).getAsJsonObject().addProperty("title", "Top stories this hour");
      list.remove(1);
    });
    copy.reset();
    blocks.scrollToPosition(0);
    idle(300);
    RunApp.pullDown(main.findViewById(R.id.swRefresh));

    assertTrue(until(() -> find(blocks, "Top stories this hour") != null, 5000));
    // Once the second block is removed, no "Latest" text is expected anywhere in the feed.
    assertFalse(text(blocks).contains("Latest"));
  }

  @Test
  public void aCardOpensItsArticleWhichTheReadingHistoryThenLists() {
    // The first card of the first block in the main config, whose title the test taps in the feed.
    JsonObject card = feedBlocks(server).get(0).getAsJsonObject().getAsJsonArray("assets").get(0).getAsJsonObject();
    String title = card.get("title").getAsString();
    MainActivity main = (MainActivity) launch.start();
    tap(main.findViewById(R.id.rvBlocks), title);

    // follow waits up to 3 s for the next activity and starts it.
    Activity article = launch.follow(main, 3000);
    assertTrue(String.valueOf(article), article instanceof ArticleDetailActivity);
    assertEquals(card.get("id").getAsString(), article.getIntent().getStringExtra("articleId"));
    // The article screen shows the same title, and the reading history under Sections lists it
    // afterwards.
    assertTrue(until(() -> find(article.getWindow().getDecorView(), title) != null, 5000));

    tab(main, "Sections");
    RunApp.click(main.findViewById(R.id.llReadingHistory));
    assertTrue(until(() -> find(main.findViewById(R.id.rvHistory), title) != null, 5000));
  }

  @Test
  public void sectionsOpenASectionFeedWithItsSubSectionsAndAMoreLink() {
    // Title of the first block of the Local sub-section's feed, read from the server's store.
    String localBlock = JsonParser.parseString(server.store().sectionFeed("news/local").text()).getAsJsonObject()
        .getAsJsonObject("asset_feed").getAsJsonArray("blocks").get(0).getAsJsonObject().get("title").getAsString();
    MainActivity main = (MainActivity) launch.start();
    tab(main, "Sections");
    tap(main.findViewById(R.id.rvTopics), "News");

    assertTrue(until(() -> shown(main) instanceof SectionFeedFragment, 3000));
    RecyclerView subSections = main.findViewById(R.id.rvSubSections);
    assertTrue(until(() -> find(subSections, "Politics") != null, 5000));
    tap(subSections, "Local");
    assertTrue(until(() -> find(main.findViewById(R.id.rvBlocks), localBlock) != null, 5000));
    // The Local section index is fetched exactly once.
    assertEquals(1, server.requests("/nowapp/news/local/index.json").size());

    // Going back returns to the sections list, whose More list holds "Contact us".
    main.onBackPressed();
    idle(500);
    tap(main.findViewById(R.id.rvMore), "Contact us");
    Intent page = Launch.nextIntent(main, 3000);
    assertEquals(ExternalWebViewActivity.class.getName(), page.getComponent().getClassName());
    assertEquals(server.origin() + "/pages/contact.html", page.getStringExtra("url"));
  }

  @Test
  public void searchShowsTheResultsOfOneSearchForTheQuery() {
    // The search screen starts on articles, newest first.
    JsonObject expected = json(server.store().webservice("editorial/search",
        Map.of("q", "park", "t", "article", "s", "start_time", "sd", "desc")).text());
    // Title of the first result the server gives for the query with those parameters.
    String first = expected.getAsJsonArray("items").get(0).getAsJsonObject().get("title").getAsString();
    MainActivity main = (MainActivity) launch.start();
    tab(main, "Search");

    SearchView box = main.findViewById(R.id.searchView);
    // setQuery with true also submits the query.
    box.setQuery("park", true);
    idle(300);

    // On failure the message shows the results' text and the search requests that reached the
    // server.
    assertTrue(first + " in " + text(main.findViewById(R.id.rvSearchItems)) + server.requests(API + "editorial/search"),
        until(() -> find(main.findViewById(R.id.rvSearchItems), first) != null, 5000));
    // One more second passes so that a repeated search would also show in the log; exactly one
    // search for "park" must be sent.
    idle(1000);
    assertEquals(1, server.requests(API + "editorial/search").stream().filter(r -> "park".equals(r.params().get("q"))).count());
    String count = ((TextView) main.findViewById(R.id.tvCount)).getText().toString();
    // The count view must include the server's total.
    assertTrue(count, count.contains(expected.get("total").getAsString()));
  }

  @Test
  public void profileLogsInTheSavedTabShowsTheUsersStoriesAndProfileLogsOut() {
    MainActivity main = (MainActivity) launch.start();
    tab(main, "Profile");
    main.findViewById(R.id.llLogin).performClick();
    // The login row starts the login screen; follow starts it so the test can fill it in.
    Activity login = launch.follow(main, 3000);
    ((EditText) login.findViewById(R.id.etEmail)).setText("reader@example.com");
    ((EditText) login.findViewById(R.id.etPassword)).setText("reader-pass");
    login.findViewById(R.id.bLogin).performClick();
    // Confirming the success dialog finishes the login screen and leaves the reader signed in.
    RunApp.yes(((LoginActivity) login).getSupportFragmentManager());
    assertTrue(Prefs.isLoggedIn());
    assertTrue(login.isFinishing());
    // Kept to check that logout sends the same token.
    String token = Prefs.getAuthToken();

    tab(main, "Saved");
    RecyclerView saved = main.findViewById(R.id.rvBookmarks);
    // The Saved tab must list the two stories saved for this reader.
    assertTrue(until(() -> find(saved, "City council approves new riverside park") != null
        && find(saved, "Storm expected to bring heavy rain this weekend") != null, 5000));

    tab(main, "Profile");
    assertTrue(until(() -> main.findViewById(R.id.llLogout).getVisibility() == View.VISIBLE, 5000));
    main.findViewById(R.id.llLogout).performClick();
    // The logout confirmation is a child of the shown fragment, so its child fragment manager is
    // used.
    RunApp.yes(shown(main).getChildFragmentManager());
    assertTrue(until(() -> !server.requests(API + "user/logout").isEmpty(), 5000));
    // The logout request carries the signed-in token as its authtoken parameter.
    assertEquals(token, server.requests(API + "user/logout").get(0).params().get("authtoken"));
    assertFalse(Prefs.isLoggedIn());
    assertEquals(View.GONE, main.findViewById(R.id.llLogout).getVisibility());
  }

  @Test
  public void aTopicAddedToTheFavouritesIsListedFirstInSections() {
    MainActivity main = (MainActivity) launch.start();
    tab(main, "Sections");
    RunApp.click(main.findViewById(R.id.tvAddFavorites));
    // Adds Sports from the available list.
    row(main.findViewById(R.id.rvAvailable), "Sports").findViewById(R.id.bAdd).performClick();
    idle(300);

    main.onBackPressed();
    idle(500);
    assertTrue(until(() -> find(main.findViewById(R.id.rvFavorites), "Sports") != null, 3000));
    // A favourite topic is listed in the favourites and no longer in the topic list.
    assertNull(find(main.findViewById(R.id.rvTopics), "Sports"));
  }

  @Test
  public void aLongPressOnAboutOpensTheDebugMenuAndAPickedVersionRestartsTheApp() {
    MainActivity main = (MainActivity) launch.start();
    openDebugMenu(main);

    // The select-profile row opens the list of profile versions.
    dialogOf(main, DialogDebugMenu.class).requireView().findViewById(R.id.tvSelectProfile).performClick();
    assertTrue(until(() -> dialogOf(main, DialogDebugMenuAppManVersion.class) != null, 3000));
    View versions = dialogOf(main, DialogDebugMenuAppManVersion.class).requireView().findViewById(R.id.rvVersion);
    assertTrue(until(() -> find(versions, "For You, e-edition and webkit tabs with onboarding") != null, 3000));
    row(versions, "version 2").performClick();
    idle(300);
    // The latest dialog asks for confirmation; tapping its OK text leads to the restart.
    tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.ok));

    // The restart intent points at the setup activity; starting it requests the profile again with
    // version "2", and that profile leads to onboarding.
    Intent restart = Launch.nextIntent(main, 1000);
    assertEquals(AppSetupActivity.class.getName(), restart.getComponent().getClassName());
    Activity next = launch.start(restart);
    List<ContentServer.Request> profiles = server.requests(API + "app/profile");
    assertEquals("2", profiles.get(profiles.size() - 1).params().get("version"));
    assertTrue(String.valueOf(next), next instanceof OnboardingActivity);
  }

  @Test
  public void theNotificationsListSubscribesTheDeviceToATopic() {
    // The device registered for push earlier.
    Prefs.setFirebaseToken("device-token-1");
    MainActivity main = (MainActivity) launch.start();
    tab(main, "Profile");
    RunApp.click(main.findViewById(R.id.llNotification));

    View topic = row(main.findViewById(R.id.rvNotifications), "Breaking news");
    RunApp.press(topic.findViewById(R.id.button_subscribe));

    // On failure the message shows the notification requests the server got; success means the
    // store lists the topic under the device token.
    assertTrue(String.valueOf(server.requests(API + "app/notification")),
        until(() -> server.store().subscribedTopics("device-token-1").contains("breaking"), 5000));
  }

  @Test
  public void profileVersionTwoShowsForYouEEditionAndWebTabs() {
    // Version 2 is picked and onboarding is marked shown before the launch.
    Prefs.setSelectedAppManVersion(2);
    Prefs.setOnboardingShown();
    // The first title the store returns for that search is the story expected in For You.
    String story = json(server.store().webservice("editorial/search", Map.of("c[]", "", "l", "20")).text())
        .getAsJsonArray("items").get(0).getAsJsonObject().get("title").getAsString();
    MainActivity main = (MainActivity) launch.start();
    assertEquals(List.of("Home", "For You", "E-Edition", "Events", "Profile"), tabTitles(main));

    tab(main, "For You");
    assertTrue(until(() -> find(main.findViewById(R.id.rvForYou), story) != null, 5000));
    tab(main, "E-Edition");
    assertTrue(until(() -> find(main.findViewById(R.id.recyclerView), "The Daily Example") != null, 5000));
    tab(main, "Events");
    WebView web = main.findViewById(R.id.webView);
    // The Events tab is a web view that loads the events page from the server's origin.
    assertEquals(server.origin() + "/pages/events.html", shadowOf(web).getLastLoadedUrl());
  }

  @Test
  public void theWeatherBugAndWeatherBlocksShowTheForecast() throws Exception {
    Path data = folder.getRoot().toPath();
    copy = RunApp.standOnCopy(data);
    // Without a native weather topic the bug opens the setup's weather page.
    RunApp.edit(data.resolve("main.json"), config -> config.getAsJsonObject("weather").addProperty("native_page", false));
    copy.reset();
    MainActivity main = (MainActivity) launch.start();
    View bar = main.getSupportActionBar().getCustomView();
    TextView temperature = bar.findViewById(R.id.tvTemperature);
    // The action bar's temperature must read "48°" within 5 s, and the feed must hold a block for
    // New York, NY.
    assertTrue(until(() -> "48°".contentEquals(temperature.getText()), 5000));
    assertTrue(scrollTo(main.findViewById(R.id.rvBlocks), "New York, NY"));

    // With native_page false, tapping the weather bug opens a section feed that fetches the
    // weather index and shows the forecast block.
    bar.findViewById(R.id.llWeather).performClick();
    assertTrue(until(() -> shown(main) instanceof SectionFeedFragment, 3000));
    assertTrue(until(() -> !copy.requests("/nowapp/weather/index.json").isEmpty(), 3000));
    assertTrue(until(() -> find(main.findViewById(R.id.rvBlocks), "New York, NY") != null, 5000));
  }

  private static List<String> tabTitles(MainActivity main) {
    TabLayout tabs = main.findViewById(R.id.tabLayout);
    List<String> titles = new ArrayList<>();
    for (int i = 0; i < tabs.getTabCount(); i++) {
      // String.valueOf keeps a tab without text as "null" instead of throwing.
      titles.add(String.valueOf(tabs.getTabAt(i).getText()));
    }
    return titles;
  }

  private static JsonObject json(String text) {
    return JsonParser.parseString(text).getAsJsonObject();
  }

  private static JsonArray feedBlocks(ContentServer server) {
    // Block list of the main config the server's store holds.
    return json(server.store().mainConfig().text()).getAsJsonObject("asset_feed").getAsJsonArray("blocks");
  }

  /** The main screen's view model, once its live player plays. */
  private static MainViewModel livePlaying(MainActivity main) {
    // A provider on the activity returns the activity's own view model, so this is the one whose
    // player the screen uses.
    MainViewModel viewModel = new ViewModelProvider(main).get(MainViewModel.class);
    assertTrue(until(() -> viewModel.getLivePlayer() != null && viewModel.getLivePlayer().isPlaying(), 10000));
    return viewModel;
  }

  /**
   * Returns the first shown fragment of the type, or null; a fragment without a view does not
   * count.
   */
  private static <T extends Fragment> T dialogOf(MainActivity main, Class<T> type) {
    for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
      if (type.isInstance(fragment) && fragment.getView() != null) {
        return type.cast(fragment);
      }
    }
    return null;
  }

  @Test
  @Config(shadows = RealTimeAudioTrack.class)
  public void clearingTheMainScreensViewModelsReleasesTheLivePlayer() {
    MainActivity main = (MainActivity) launch.start();
    MainViewModel viewModel = livePlaying(main);

    // As the finishing activity does when it is destroyed.
    main.getViewModelStore().clear();

    // Clearing the store releases the live player, so the view model no longer holds one.
    assertNull(viewModel.getLivePlayer());
  }

  @Test
  public void aBannerMidRowInAGridMovesToTheNextRowAndTheCardAfterItTakesOneSpan() {
    Card banner = new Card();
    banner.style = "banner";
    List<Card> cards = new ArrayList<>(List.of(new Card(), banner, new Card(), new Card()));
    // A grid of two spans over a card, a banner, a card and a card.
    GridLayoutManager.SpanSizeLookup lookup = new GridAdLayoutManager(RuntimeEnvironment.getApplication(), 2, cards).getSpanSizeLookup();

    List<Integer> spans = new ArrayList<>();
    for (int i = 0; i < cards.size(); i++) {
      spans.add(lookup.getSpanSize(i));
    }

    // The banner would start mid-row after the first card, so it is moved to index 2: the list
    // becomes card, card, banner, card and the spans read 1, 1, 2, 1.
    assertEquals(List.of(1, 1, 2, 1), spans);
    // assertSame shows the lookup changed the given list itself.
    assertSame(banner, cards.get(2));
  }

  @Test
  public void feedCardsShowARelatedItemWithoutTitleAndTheFlagsOfFlaggedCards() throws Exception {
    Path data = folder.getRoot().toPath();
    copy = RunApp.standOnCopy(data);
    RunApp.edit(data.resolve("assets.json"), assets -> {
      JsonArray list = assets.getAsJsonArray("assets");
      // In depth's first story has a related item without a title.
      list.get(5).getAsJsonObject().getAsJsonArray("related_content").get(0).getAsJsonObject().addProperty("title", "");
      // The second podcast and the second card of Don't miss are for subscribers.
      list.get(11).getAsJsonObject().add("flags", JsonParser.parseString("[\"premium\"]"));
      list.get(7).getAsJsonObject().add("flags", JsonParser.parseString("[\"premium\"]"));
    });
    copy.reset();
    MainActivity main = (MainActivity) launch.start();
    RecyclerView blocks = main.findViewById(R.id.rvBlocks);

    assertTrue(scrollTo(blocks, "In depth"));
    assertTrue(scrollTo(blocks, "Don't miss"));
    ViewPager2 mega = row(blocks, "Don't miss").findViewById(R.id.vpCards);
    // Shows item 2 of the pager without animation and lets it settle before looking for the flag.
    mega.setCurrentItem(2, false);
    idle(300);
    assertTrue(find(mega, "PREMIUM") != null);

    // The row of the first podcast, which has no flag, is bound again to the flagged one.
    assertTrue(scrollTo(blocks, "Podcasts"));
    RecyclerView podcasts = row(blocks, "Podcasts").findViewById(R.id.rvCards);
    RecyclerView.ViewHolder card = podcasts.findViewHolderForAdapterPosition(0);
    // The holder at position 0 is bound again to the item at 1, as when the list reuses the row.
    rebind(podcasts, card, 1);
    assertTrue(text(card.itemView), find(card.itemView, "PREMIUM") != null);
  }

  @Test
  public void reboundFeedRowsObserveOnceAndThePinnedRowKeepsOneBanner() throws Exception {
    Path data = folder.getRoot().toPath();
    copy = RunApp.standOnCopy(data);
    // Banners go between assets, so the pinned row shows one.
    RunApp.edit(data.resolve("main.json"), config -> config.getAsJsonObject("setup").addProperty("banner_ad_interval_display", "assets"));
    copy.reset();
    MainActivity main = (MainActivity) launch.start();
    RecyclerView blocks = main.findViewById(R.id.rvBlocks);
    assertTrue(until(() -> blocks.getAdapter().getItemCount() > 0, 5000));
    // The activity's lifecycle is a LifecycleRegistry here, which can count its observers.
    LifecycleRegistry lifecycle = (LifecycleRegistry) main.getLifecycle();

    List<String> piled = new ArrayList<>();
    // Stays -1 if no pinned row is found, which then fails the banner assertion.
    int banners = -1;
    for (int i = 0; i < blocks.getAdapter().getItemCount(); i++) {
      blocks.scrollToPosition(i);
      idle(150);
      RecyclerView.ViewHolder holder = blocks.findViewHolderForAdapterPosition(i);
      // The live video row is never bound twice: it keeps itself out of reuse.
      if (holder instanceof LiveVideoViewHolder) {
        continue;
      }
      // The observer count before and after each rebind must match; a row whose rebind adds an
      // observer is recorded by class name.
      int observers = lifecycle.getObserverCount();
      rebind(blocks, holder, i);
      if (lifecycle.getObserverCount() != observers) {
        piled.add(holder.getClass().getSimpleName());
      }
      if (holder instanceof PinnedContentViewHolder) {
        // Number of banners in the pinned row's ad view.
        banners = ((ViewGroup) holder.itemView.findViewById(R.id.adView)).getChildCount();
      }
    }
    assertEquals(List.of(), piled);
    assertEquals(1, banners);
  }

  @Test
  public void reboundSlidersMoveOnePagePerIntervalAndWrapByTheirNewBlock() throws Exception {
    Path data = folder.getRoot().toPath();
    copy = RunApp.standOnCopy(data);
    // Five alerts, so the alert row's page tells how many steps it took.
    RunApp.edit(data.resolve("main.json"), config -> {
      JsonArray alerts = config.getAsJsonObject("breaking_news").getAsJsonArray("blocks").get(0).getAsJsonObject().getAsJsonArray("assets");
      // Four ids are appended to the alert block.
      for (int id = 3; id <= 6; id++) {
        alerts.add("5a1d0c3e-2f4b-4c6d-8e9f-00000000000" + id);
      }
    });
    copy.reset();
    MainActivity main = (MainActivity) launch.start();
    RecyclerView blocks = main.findViewById(R.id.rvBlocks);
    assertTrue(until(() -> blocks.getAdapter().getItemCount() > 0, 5000));
    // Positions of the breaking and mega slider rows, found before the refresh.
    int breaking = position(blocks, BreakingNewsViewHolder.class);
    int mega = position(blocks, MegaSliderViewHolder.class);

    // Breaking gets a third story; a refresh binds the rows again.
    RunApp.edit(data.resolve("main.json"), config -> {
      JsonArray list = config.getAsJsonObject("asset_feed").getAsJsonArray("blocks");
      list.get(0).getAsJsonObject().addProperty("title", "Top stories this hour");
      // Block 13 gets one more asset.
      list.get(13).getAsJsonObject().getAsJsonArray("assets").add("5a1d0c3e-2f4b-4c6d-8e9f-000000000004");
    });
    copy.reset();
    blocks.scrollToPosition(0);
    idle(300);
    RunApp.pullDown(main.findViewById(R.id.swRefresh));
    assertTrue(until(() -> find(blocks, "Top stories this hour") != null, 5000));
    // The alert row is at position 0.
    ViewPager2 alerts = blocks.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.viewPager);
    ViewPager2 megaPages = pager(blocks, mega);
    ViewPager2 breakingPages = pager(blocks, breaking);
    // Three stories give five pager items: the count includes the copy of the first story the
    // comment below names.
    assertEquals(5, breakingPages.getAdapter().getItemCount());

    // The last of three stories is a real page, not the copy of the first: the pager stays on it.
    breakingPages.setCurrentItem(3, false);
    idle(1000);
    int lastStory = breakingPages.getCurrentItem();

    // Then one step each since the rebind: 15 s for Don't miss, 45 s for Breaking and the alerts.
    breakingPages.setCurrentItem(1, false);
    idle(15500);
    int megaPage = megaPages.getCurrentItem();
    idle(30000);
    assertEquals(List.of(3, 2, 2, 1), List.of(lastStory, megaPage, breakingPages.getCurrentItem(), alerts.getCurrentItem()));
  }

  /** Binds the list's row again to the item at position, as the list does when it reuses the row. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  private static void rebind(RecyclerView list, RecyclerView.ViewHolder holder, int position) {
    ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(holder, position);
    // Lets 200 ms pass so work posted by the bind is done.
    idle(200);
  }

  /** Scrolls the feed down to the first row of that holder type and returns its position. */
  private static int position(RecyclerView blocks, Class<?> type) {
    // Throws with the feed text when no row has that holder type.
    for (int i = 0; i < blocks.getAdapter().getItemCount(); i++) {
      blocks.scrollToPosition(i);
      idle(150);
      if (type.isInstance(blocks.findViewHolderForAdapterPosition(i))) {
        return i;
      }
    }
    throw new AssertionError("No " + type.getSimpleName() + " in " + text(blocks));
  }

  /** Opens the debug menu as a long press on the profile's About row does. */
  private static void openDebugMenu(MainActivity main) {
    tab(main, "Profile");
    long now = SystemClock.uptimeMillis();
    // Only a down event is sent; with no up event, the time that passes in until turns it into a
    // long press.
    main.findViewById(R.id.tvAbout).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
    assertTrue(until(() -> dialogOf(main, DialogDebugMenu.class) != null, 10000));
  }

  /** Scrolls the feed to the row and returns its pager of cards. */
  private static ViewPager2 pager(RecyclerView blocks, int position) {
    blocks.scrollToPosition(position);
    idle(300);
    return blocks.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.vpCards);
  }

  @Test
  public void theDebugMenuClosesWhenTheSystemRecreatesTheScreen() {
    MainActivity main = (MainActivity) launch.start();
    openDebugMenu(main);

    // The debug menu must not be shown again after the system recreates the screen.
    MainActivity recreated = (MainActivity) launch.controller(main).recreate().get();
    idle(500);

    assertNull(dialogOf(recreated, DialogDebugMenu.class));
  }

  @Test
  public void withNativeLogInOffTheAccountRowsStayHiddenAfterTheLogInCheckAndLeavingEarlyKeepsTheLogIn() throws Exception {
    Path data = folder.getRoot().toPath();
    copy = RunApp.standOnCopy(data);
    RunApp.edit(data.resolve("profiles/profile-1.json"), profile -> profile.getAsJsonObject("site_experiments")
        .addProperty("native_login", false));
    copy.reset();
    // The reader is signed in before the app starts.
    AppState.signIn(copy, "reader@example.com", "reader-pass");
    MainActivity main = (MainActivity) launch.start();
    tab(main, "Profile");
    // The profile runs the log-in check; a second later the user name row is still hidden.
    assertTrue(until(() -> !copy.requests(API + "user/check").isEmpty(), 5000));
    idle(1000);
    assertEquals(View.GONE, main.findViewById(R.id.tvUserName).getVisibility());

    // The check answers after the reader has left the profile.
    copy.delayPath(API + "user/check", 2000);
    tab(main, "Sections");
    tab(main, "Profile");
    tab(main, "Home");
    idle(6000);
    assertTrue(Prefs.isLoggedIn());
  }

  @Test
  public void aSubSectionThatIsAPageOpensItAndTheFeedReloadsItsSectionOnReturn() throws Exception {
    Path data = folder.getRoot().toPath();
    copy = RunApp.standOnCopy(data);
    RunApp.edit(data.resolve("sections.json"), sections -> {
      JsonObject page = new JsonObject();
      page.addProperty("title", "Obituaries");
      // The assertion below expects {{BASE}} to come back as the copy's origin.
      page.addProperty("url", "{{BASE}}/pages/contact.html");
      sections.getAsJsonObject("feeds").getAsJsonObject("news").getAsJsonArray("topics").add(page);
    });
    copy.reset();
    MainActivity main = (MainActivity) launch.start();
    tab(main, "Sections");
    tap(main.findViewById(R.id.rvTopics), "News");
    tap(main.findViewById(R.id.rvSubSections), "Obituaries");
    assertEquals(copy.origin() + "/pages/contact.html", Launch.nextIntent(main, 3000).getStringExtra("url"));

    // Clears the log so only requests made on return are counted.
    copy.clearRequests();
    // Takes the activity through pause, stop, restart, start and resume, as when the reader comes
    // back from the page.
    launch.controller(main).pause().stop().restart().start().resume();
    idle(1000);

    // On return the News section index is fetched once and the page is not fetched.
    assertEquals(1, copy.requests("/nowapp/news/index.json").size());
    assertTrue(copy.requests("/pages/contact.html").isEmpty());
  }

  @Test
  public void scrollingAtTheEndOfTheResultsAsksOnceForTheNextPage() throws Exception {
    Path data = folder.getRoot().toPath();
    copy = RunApp.standOnCopy(data);
    RunApp.edit(data.resolve("assets.json"), assets -> {
      JsonArray list = assets.getAsJsonArray("assets");
      // Adds 30 copies of the first asset, each with its own id, so the results run past the first
      // page.
      for (int i = 10; i < 40; i++) {
        JsonObject story = list.get(0).getAsJsonObject().deepCopy();
        story.addProperty("id", "5a1d0c3e-2f4b-4c6d-8e9f-1000000000" + i);
        list.add(story);
      }
    });
    copy.reset();
    MainActivity main = (MainActivity) launch.start();
    tab(main, "Search");
    RecyclerView results = main.findViewById(R.id.rvSearchItems);
    // The first page holds 25 results.
    assertTrue(until(() -> results.getAdapter().getItemCount() == 25, 5000));

    // Searches answer 1 s late, so the scrolls below come while the next-page request is still
    // pending.
    copy.delayPath(API + "editorial/search", 1000);
    results.scrollToPosition(24);
    idle(200);
    // A small scroll up and back down at the end fires the scroll listener more than once.
    results.scrollBy(0, -50);
    results.scrollBy(0, 50);
    idle(4000);

    // Exactly one request asks for offset 25, and the list then holds 42 results.
    assertEquals(1, copy.requests(API + "editorial/search").stream().filter(r -> "25".equals(r.params().get("o"))).count());
    assertEquals(42, results.getAdapter().getItemCount());
  }
}
