/*
 * Opens the For You tab of a MainActivity, with preferences set beforehand, and checks the stories
 * and the followed-authors row against the requests the ContentServer recorded. setUp resets the
 * server and marks onboarding as shown before each test; each test then stores topics and followed
 * authors in Prefs before openForYou starts the app and switches to the "foryou" fragment. Counts
 * of the list's children are the main signal, since story rows come first and the authors row,
 * when present, follows them. The last test feeds ForYouAdapter directly to check that items
 * handed over in quick succession are all kept.
 */
package com.callavia.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.callavia.android.AppTestRunner;
import com.callavia.android.Launch;
import com.callavia.android.R;
import com.callavia.android.Stand;
import com.callavia.android.activities.MainActivity;
import com.callavia.android.activities.RunApp;
import com.callavia.android.adapters.ForYouAdapter;
import com.callavia.android.db.Prefs;
import com.callavia.android.models.SearchItem;
import com.callavia.server.ContentServer;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The For You tab: stories of the picked topics from the stand-in, and a row by the followed authors. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w411dp-h2400dp")
public class ForYouFragmentTest {
  /**
   * Search endpoint path used to filter the server's recorded requests.
   */
  private static final String SEARCH = "/tncms/webservice/v1/editorial/search";
  private ContentServer server;
  private MainActivity main;
  private final Launch launch = new Launch();

  @Before
  public void setUp() throws Exception {
    server = Stand.fresh();
    // The profile with the For You tab, past onboarding.
    Prefs.setSelectedAppManVersion(2);
    Prefs.setOnboardingShown();
  }

  @After
  public void tearDown() {
    launch.close();
  }

  @Test
  public void showsThePickedTopicsStoriesThenARowByTheFollowedAuthors() throws Exception {
    // Topics and the followed author are stored before the app starts, so the first load already
    // uses them.
    Prefs.setForYouSections(List.of("sports"));
    Prefs.followAuthor("7c0e5b1a-1111-4a2b-9c3d-000000000003");

    RecyclerView list = openForYou();
    // Three sports stories plus one authors row make four children.
    assertTrue(Launch.waitFor(() -> list.getChildCount() == 4));

    List<String> stories = new ArrayList<>();
    for (int i = 0; i < 3; i++) {
      // Story order is not fixed, so the titles are compared as a set.
      stories.add(text(list.getChildAt(i), R.id.titleTextView));
    }
    assertEquals(Set.of("High school team clinches regional title", "Highlights: championship game",
        "Coach announces retirement"), Set.copyOf(stories));
    // Only the request with recommend=true is the topic-driven search; exactly one must have gone
    // out, with c[] set to "sports".
    List<ContentServer.Request> recommended = server.requests(SEARCH).stream()
        .filter(r -> "true".equals(r.params().get("recommend"))).collect(Collectors.toList());
    assertEquals(1, recommended.size());
    assertEquals("sports", recommended.get(0).params().get("c[]"));

    RecyclerView authors = list.getChildAt(3).findViewById(R.id.rvFollowedAuthors);
    // The authors row holds its own RecyclerView, which loads separately and must reach two
    // stories.
    assertTrue(Launch.waitFor(() -> authors.getChildCount() == 2));
    assertEquals(Set.of("Storm expected to bring heavy rain this weekend", "Weather forecast for the week"),
        Set.of(text(authors.getChildAt(0), R.id.tvTitle), text(authors.getChildAt(1), R.id.tvTitle)));
  }

  @Test
  public void topicsWithNoStoriesShowTheEmptyText() throws Exception {
    // A topic with no stories leaves the list empty and shows tvEmptyList from the list's parent.
    Prefs.setForYouSections(List.of("obituaries"));

    RecyclerView list = openForYou();
    View empty = ((View) list.getParent()).findViewById(R.id.tvEmptyList);
    assertTrue(Launch.waitFor(() -> empty.getVisibility() == View.VISIBLE));
    // Idling after the empty text appears makes sure no late rows arrive, and that exactly one
    // search was sent for the topic.
    Launch.idle(300);
    assertEquals(0, list.getChildCount());
    assertEquals(1, server.requests(SEARCH).stream().filter(r -> "obituaries".equals(r.params().get("c[]"))).count());
  }

  @Test
  public void topicsPickedFromTheTabAreListedFromTheFirstPage() throws Exception {
    Prefs.setForYouSections(List.of("sports"));
    RecyclerView sports = openForYou();
    assertTrue(Launch.waitFor(() -> sports.getChildCount() == 3));

    // The action button opens the topic picker; the switches turn Sports off and Business on
    // before going back.
    main.findViewById(R.id.ivAction).performClick();
    assertTrue(Launch.waitFor(() -> main.findViewById(R.id.rvTopics) != null));
    RunApp.row(main.findViewById(R.id.rvTopics), "Sports").findViewById(R.id.switchSelect).performClick();
    RunApp.row(main.findViewById(R.id.rvTopics), "Business").findViewById(R.id.switchSelect).performClick();
    main.onBackPressed();

    assertTrue(Launch.waitFor(() -> main.findViewById(R.id.rvForYou) != null
        && ((RecyclerView) main.findViewById(R.id.rvForYou)).getChildCount() == 3));
    // row() finds the Business story in the refreshed list.
    RunApp.row(main.findViewById(R.id.rvForYou), "Quarterly earnings beat expectations");
    // The recorded offsets for business searches must be exactly ["0"]: the new topic is listed
    // from its first page and requested only once.
    assertEquals(List.of("0"), server.requests(SEARCH).stream().filter(r -> "business".equals(r.params().get("c[]")))
        .map(r -> r.params().get("o")).collect(Collectors.toList()));
  }

  private RecyclerView openForYou() throws Exception {
    main = (MainActivity) launch.start();
    // After switching, the fragment and its view appear asynchronously, so both are waited for
    // before the list is read.
    main.setFragmentByTag("foryou");
    assertTrue(Launch.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("foryou") != null
        && main.getSupportFragmentManager().findFragmentByTag("foryou").getView() != null));
    return main.getSupportFragmentManager().findFragmentByTag("foryou").requireView().findViewById(R.id.rvForYou);
  }

  private static String text(View parent, int id) {
    return ((TextView) parent.findViewById(id)).getText().toString();
  }

  @Test
  public void storiesAndTheAuthorsRowAddedBeforeTheListCatchesUpAreAllKept() throws Exception {
    Prefs.setForYouSections(List.of("sports"));
    RecyclerView list = openForYou();
    assertTrue(Launch.waitFor(() -> list.getChildCount() == 3));

    // Two pages and the authors row, each handed over before the list has taken the one before.
    ForYouAdapter adapter = (ForYouAdapter) list.getAdapter();
    adapter.addItems(List.of(story("a"), story("b")));
    adapter.addItems(List.of(story("c")));
    adapter.addAuthorsElement(List.of(story("d")));

    // Three loaded stories, two and one added stories and one authors row make seven items.
    assertTrue(Launch.waitFor(() -> adapter.getItemCount() == 7));
  }

  private static SearchItem story(String id) {
    SearchItem story = new SearchItem();
    story.id = id;
    story.title = "Story " + id;
    story.type = "article";
    return story;
  }
}
