/*
 * Drives the search, saved items, reading history and favourite topics fragments inside a bare
 * AppCompatActivity against the ContentServer from Stand.fresh(), checking what they show, what
 * they send and what they store. Each test adds its fragment with show, then polls the
 * RecyclerViews through waitFor and rowTexts before asserting. State passes between the screens
 * and the checks through the requests the server records, DbUtil's bookmark and history tables and
 * Prefs' saved topics. Helpers build assets and articles from the server's editorial/get answer,
 * pick dates in the date picker and press buttons in topic rows.
 */
package com.callavia.android.fragments;

import static com.callavia.android.Launch.idle;
import static com.callavia.android.activities.AppState.rowTexts;
import static com.callavia.android.Launch.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.callavia.android.AppTestRunner;
import com.callavia.android.R;
import com.callavia.android.Stand;
import com.callavia.android.activities.AppState;
import com.callavia.android.adapters.ArticleHistoryAdapter;
import com.callavia.android.db.Prefs;
import com.callavia.android.db.model.ArticleHistory;
import com.callavia.android.db.model.Bookmark;
import com.callavia.android.dialogs.DialogSearchFilters;
import com.callavia.android.models.Article;
import com.callavia.android.utilities.DbUtil;
import com.callavia.server.ContentServer;
import com.google.gson.Gson;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Search, Saved, Reading history and Favourite topics, each shown in a plain activity: what they rest on
 * without MainActivity (the search request the filters build, the type filter over the saved items,
 * history trimming and clearing, the order of the favourite topics).
 */
@RunWith(AppTestRunner.class)
public class SearchAndListsTest {
  /**
   * Path under which the server records the search fragment's requests, so server.requests(SEARCH)
   * counts the searches sent.
   */
  private static final String SEARCH = "/tncms/webservice/v1/editorial/search";
  /**
   * Prefix of asset ids: asset and article append a two-digit number to it to pick one of the
   * server's assets.
   */
  private static final String ASSET = "5a1d0c3e-2f4b-4c6d-8e9f-0000000000";

  private ContentServer server;
  private ActivityController<AppCompatActivity> host;

  @Before
  public void setUp() throws Exception {
    // A server per test, so the request counts below start from what this test alone has sent.
    server = Stand.fresh();
    AppState.configs(server);
    // setup() takes the activity through create, start and resume, so fragments committed by show
    // get their views at once.
    host = Robolectric.buildActivity(AppCompatActivity.class).setup();
  }

  @After
  public void tearDown() {
    host.pause().stop().destroy();
  }

  @Test
  public void theFiltersChosenInTheDialogMakeOneNewSearch() throws Exception {
    SearchFragment search = show(SearchFragment.newInstance("park"));
    RecyclerView results = search.requireView().findViewById(R.id.rvSearchItems);
    assertTrue(waitFor(() -> results.getChildCount() > 0));
    assertEquals(1, server.requests(SEARCH).size());
    // The first search for "park" is counted above and then cleared, so the next count sees only
    // the search the dialog starts.
    server.clearRequests();

    search.requireView().findViewById(R.id.ivFilters).performClick();
    // Runs the pending transaction that shows the filters sheet, so it can be found under the tag
    // "dialog".
    shadowOf(Looper.getMainLooper()).idle();
    View sheet = ((DialogSearchFilters) search.getChildFragmentManager().findFragmentByTag("dialog")).requireView();
    // Picks title as the sort, ascending order and a range from the first to the fifteenth of
    // March 2025.
    sheet.findViewById(R.id.tvTitle).performClick();
    sheet.findViewById(R.id.tvAscending).performClick();
    pickDate(sheet.findViewById(R.id.tvFrom), 2025, Calendar.MARCH, 1);
    pickDate(sheet.findViewById(R.id.tvTo), 2025, Calendar.MARCH, 15);
    sheet.findViewById(R.id.bSearch).performClick();

    assertTrue(waitFor(() -> rowTexts(results, R.id.titleTextView).equals(List.of("Concert series returns to the park"))));
    // Still one request, so all the choices go out together in the single search that bSearch
    // starts.
    assertEquals(1, server.requests(SEARCH).size());
    Map<String, String> sent = server.requests(SEARCH).get(0).params();
    assertEquals("park", sent.get("q"));
    assertEquals("article", sent.get("t"));
    assertEquals("title", sent.get("s"));
    assertEquals("asc", sent.get("sd"));
    // Calendar.MARCH is month index 2, yet the request carries "03/01/2025": month/day/year with a
    // one-based month.
    assertEquals("03/01/2025", sent.get("d1"));
    assertEquals("03/15/2025", sent.get("d2"));
    assertEquals("0", sent.get("o"));
  }

  @Test
  public void savedItemsAreShownByTheChosenType() throws Exception {
    // Four assets are saved in this order; their types give three type tabs.
    for (String id : List.of("01", "09", "03", "15")) {
      JSONObject asset = asset(id);
      DbUtil.saveBookmark(new Bookmark(asset.getString("id"), asset.getString("title"), asset.getString("start_time"),
          asset.getJSONObject("preview_image").getString("url"), asset.getString("type"), null), false);
    }
    BookmarksFragment saved = show(new BookmarksFragment());
    RecyclerView types = saved.requireView().findViewById(R.id.rvAssetTypes);
    RecyclerView list = saved.requireView().findViewById(R.id.rvBookmarks);
    assertTrue(waitFor(() -> types.getChildCount() == 3 && list.getChildCount() > 0));

    assertEquals(List.of("Articles", "Videos", "Pdfs"), rowTexts(types, R.id.tvAssetType));
    // The latest saved comes first.
    assertEquals(List.of("Storm expected to bring heavy rain this weekend", "City council approves new riverside park"),
        rowTexts(list, R.id.titleTextView));
    // Child 1 is the Videos tab, so only the one saved video stays in the list.
    types.getChildAt(1).performClick();
    assertTrue(waitFor(() -> rowTexts(list, R.id.titleTextView).equals(List.of("Highlights: championship game"))));
  }

  @Test
  public void historyKeepsTheThirtyLatestArticlesOnce() throws Exception {
    // Saves asset 01 under 31 ids, read-1 to read-31, and advances the looper clock 10 ms between
    // saves so they are not all at one instant.
    for (int i = 1; i <= 31; i++) {
      DbUtil.saveArticleHistory(article("01", "read-" + i));
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }
    // Saving read-5 again moves it to the front rather than adding a second row.
    DbUtil.saveArticleHistory(article("01", "read-5"));

    List<String> ids = new ArrayList<>();
    for (ArticleHistory history : DbUtil.getArticleHistory()) {
      ids.add(history.id);
    }
    // The 31 saves leave read-31 down to read-2 (read-1, the oldest, is dropped). Moving read-5 to
    // the front keeps 30 entries: read-5, read-31, read-30 … read-6, read-4, read-3, read-2.
    assertEquals(30, ids.size());
    assertEquals(List.of("read-5", "read-31", "read-30"), ids.subList(0, 3));
    assertEquals("read-2", ids.get(29));
  }

  @Test
  public void clearingTheHistoryAfterConfirmingEmptiesIt() throws Exception {
    DbUtil.saveArticleHistory(article("01", ASSET + "01"));
    DbUtil.saveArticleHistory(article("03", ASSET + "03"));
    ArticleHistoryFragment history = show(new ArticleHistoryFragment());
    RecyclerView list = history.requireView().findViewById(R.id.rvHistory);
    assertTrue(waitFor(() -> list.getChildCount() == 2));

    // The clear button only asks for confirmation; idling shows that dialog so bYes can be
    // pressed.
    history.requireView().findViewById(R.id.tvClear).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    AppState.pressDialog(history.getChildFragmentManager(), R.id.bYes);

    assertTrue(DbUtil.getArticleHistory().isEmpty());
    // Once the history is empty, the empty text shows and the clear button hides.
    assertEquals(View.VISIBLE, history.requireView().findViewById(R.id.tvEmptyList).getVisibility());
    assertEquals(View.GONE, history.requireView().findViewById(R.id.tvClear).getVisibility());
  }

  @Test
  public void favouriteTopicsAreKeptInTheOrderChosen() throws Exception {
    // A topic saved earlier that the configuration no longer lists stays saved, after the chosen ones.
    Prefs.saveTopics(List.of("Gone"));
    FavoritesFragment favorites = show(new FavoritesFragment());
    RecyclerView available = favorites.requireView().findViewById(R.id.rvAvailable);
    RecyclerView selected = favorites.requireView().findViewById(R.id.rvSelected);
    // More than three rows must be laid out before press, because press finds rows by child index.
    assertTrue(waitFor(() -> available.getChildCount() > 3));

    press(available, "Sports", R.id.bAdd);
    press(available, "News", R.id.bAdd);
    // Topics are saved in the order pressed, and the earlier "Gone" stays after them.
    assertEquals(List.of("Sports", "News", "Gone"), Prefs.getSavedTopics());
    // "Gone" is saved but not shown among the selected, since the configuration no longer lists
    // it.
    assertEquals(List.of("Sports", "News"), rowTexts(selected, R.id.tvTopic));

    press(selected, "Sports", R.id.bRemove);
    assertEquals(List.of("News", "Gone"), Prefs.getSavedTopics());
    // The removed "Sports" returns to the available list, third after "Local" and "Politics".
    assertEquals(List.of("Local", "Politics", "Sports"), rowTexts(available, R.id.tvTopic).subList(0, 3));
  }

  private <T extends Fragment> T show(T fragment) {
    // commitNow adds the fragment synchronously to the activity's content view, so requireView
    // works as soon as this returns.
    host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    return fragment;
  }

  private JSONObject asset(String number) throws Exception {
    // The JSON the server's store answers for editorial/get with the id ASSET + number.
    return new JSONObject(server.store().webservice("editorial/get", Map.of("id", ASSET + number)).text());
  }

  /** The stand-in's article under another id, as ArticleDetailActivity reads it. */
  private Article article(String number, String id) throws Exception {
    // Gson maps the asset JSON onto Article. Replacing the id lets one asset's content be saved as
    // many distinct history entries.
    Article article = new Gson().fromJson(asset(number).toString(), Article.class);
    article.id = id;
    return article;
  }

  private static void pickDate(View field, int year, int month, int day) {
    // Clicking the field opens a DatePickerDialog; the latest dialog shown is taken to be that
    // picker.
    field.performClick();
    DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
    picker.updateDate(year, month, day);
    // Month is zero-based here, as in Calendar. Idling after the positive button lets the chosen
    // date reach the sheet.
    picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Presses a button in the row showing this topic, then lets the lists lay out again. */
  private static void press(RecyclerView list, String topic, int button) throws Exception {
    // indexOf gives -1 when the topic is not shown, and getChildAt(-1) returns null, so the click
    // then throws. Child index equals row index only while every row is laid out.
    int row = rowTexts(list, R.id.tvTopic).indexOf(topic);
    list.getChildAt(row).findViewById(button).performClick();
    // Waits for the relayout that follows the click, so the next rowTexts or press reads the rows
    // in their new order.
    waitFor(() -> !list.isLayoutRequested());
  }

  @Test
  public void resultsTappedAsANewSearchTakesThemAwayOpenNothing() throws Exception {
    SearchFragment search = show(SearchFragment.newInstance("park"));
    RecyclerView results = search.requireView().findViewById(R.id.rvSearchItems);
    assertTrue(waitFor(() -> results.getChildCount() > 0));
    // Keeps the old row views, so they can be tapped after the new search has emptied the adapter.
    List<View> rows = new ArrayList<>();
    for (int i = 0; i < results.getChildCount(); i++) {
      rows.add(results.getChildAt(i));
    }

    ((SearchView) search.requireView().findViewById(R.id.searchView)).setQuery("no such words", true);
    // Waits both for the emptied list and for the new query to reach the server, so the old rows
    // are no longer backed by any item when tapped.
    assertTrue(waitFor(() -> results.getAdapter().getItemCount() == 0
        && server.requests(SEARCH).stream().anyMatch(r -> "no such words".equals(r.params().get("q")))));
    for (View row : rows) {
      row.performClick();
    }

    // Tapping rows whose items are gone starts no activity.
    assertNull(shadowOf(host.get()).getNextStartedActivity());
  }

  @Test
  public void historyRowsBoundAgainToAFlaggedArticleShowTheFlag() throws Exception {
    String thumbnail = server.origin() + "/img/red.png";
    // Two pairs, each an unflagged entry followed by its flagged twin: first with a thumbnail,
    // then without one.
    ArticleHistoryAdapter adapter = new ArticleHistoryAdapter(List.of(entry(thumbnail, ""), entry(thumbnail, "breaking"),
        entry("", ""), entry("", "breaking")));
    // A row with a thumbnail and one without, each first bound to an article without a flag.
    for (int unflagged : new int[] {0, 2}) {
      // The holder is made for the unflagged entry's view type and then bound again to the flagged
      // one, as a recycled row would be.
      RecyclerView.ViewHolder row = adapter.createViewHolder(host.get().findViewById(android.R.id.content),
          adapter.getItemViewType(unflagged));
      adapter.bindViewHolder(row, unflagged);
      adapter.bindViewHolder(row, unflagged + 1);
      assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.flagTextView).getVisibility());
    }
  }

  private static ArticleHistory entry(String thumbnail, String flags) {
    // Only the thumbnail and the flags differ between entries; the other fields are fixed.
    return new ArticleHistory(ASSET + "01", "The Daily Example", "City council approves new riverside park", "article",
        "", thumbnail, 0, "2025-03-20T14:30:00+0000", flags);
  }

  @Test
  public void viewsMadeAgainListEachTypeTabAndEachChosenTopicOnceInTheChosenOrder() throws Exception {
    // Both fragments share the content container, and each keeps its own view.
    SearchFragment search = show(SearchFragment.newInstance("Search"));
    FavoritesFragment favorites = show(new FavoritesFragment());
    RecyclerView available = favorites.requireView().findViewById(R.id.rvAvailable);
    assertTrue(waitFor(() -> available.getChildCount() > 3));
    press(available, "Sports", R.id.bAdd);
    press(available, "News", R.id.bAdd);

    // As the fragment manager does for a fragment that comes back from the back stack.
    for (Fragment fragment : List.of(search, favorites)) {
      // Detach then attach destroys and recreates each fragment's view on the same instance.
      host.get().getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
      host.get().getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
    }

    RecyclerView types = search.requireView().findViewById(R.id.rvAssetTypes);
    // Six type tabs after the view is made again, with none added twice.
    assertEquals(6, types.getAdapter().getItemCount());
    RecyclerView selected = favorites.requireView().findViewById(R.id.rvSelected);
    assertTrue(waitFor(() -> !selected.isLayoutRequested()));
    assertEquals(List.of("Sports", "News"), rowTexts(selected, R.id.tvTopic));
    // Removing from the rebuilt selected list still updates the saved topics, leaving only "News".
    press(selected, "Sports", R.id.bRemove);
    assertEquals(List.of("News"), Prefs.getSavedTopics());
  }

  @Test
  public void aTypeTappedWhileASearchIsAwaitedShowsOnlyItsOwnResultsAndALeftSearchIsDropped() throws Exception {
    // The video results are read straight from the server's store, to compare with what the
    // fragment shows.
    JSONArray videos = new JSONObject(server.store().webservice("editorial/search", Map.of("q", "park", "t", "video")).text())
        .getJSONArray("items");
    // Every search answer is delayed 1000 ms, so the Videos tap falls while the first search is
    // still awaited.
    server.delayPath(SEARCH, 1000);
    SearchFragment search = show(SearchFragment.newInstance("park"));
    RecyclerView types = search.requireView().findViewById(R.id.rvAssetTypes);
    RecyclerView results = search.requireView().findViewById(R.id.rvSearchItems);
    assertTrue(waitFor(() -> types.getChildCount() > 0));

    types.getChildAt(rowTexts(types, R.id.tvAssetType).indexOf("Videos")).performClick();
    // 4000 ms outlasts both delayed answers.
    idle(4000);

    // The first search and the Videos search.
    assertEquals(2, server.requests(SEARCH).size());
    // The list holds exactly the video results, with the first video's title first; the answer to
    // the first search does not replace or add to them.
    assertEquals(videos.length(), results.getAdapter().getItemCount());
    assertEquals(videos.getJSONObject(0).getString("title"), rowTexts(results, R.id.titleTextView).get(0));

    // The user leaves the screen before the answer to a new search comes.
    ((SearchView) search.requireView().findViewById(R.id.searchView)).setQuery("rain", true);
    // The fragment is removed right after the "rain" search is sent, so its answer arrives after
    // the fragment is gone.
    host.get().getSupportFragmentManager().beginTransaction().remove(search).commitNow();
    idle(4000);
    // The third search was sent; the test passes only if its late answer causes no failure.
    assertEquals(3, server.requests(SEARCH).size());
  }
}
