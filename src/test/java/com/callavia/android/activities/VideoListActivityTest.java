/*
 * Drives the video list screen through the same card tap the feed's video slider makes, then
 * checks playback, the row marked as playing, shuffle and repeat, the details sheet, sharing,
 * bookmarks, the paywall and the full-screen dialog. Player state is read from the shared
 * VideoPlayer.INSTANCE rather than from the screen alone, so each test acts, lets Launch.waitFor
 * or Launch.idle run pending work, and only then asserts. setUp takes a new ContentServer from
 * Stand.fresh() for origin and request checks, and tearDown closes the Launch each test uses.
 * openVideo is the common entry: it starts the app from the splash, builds a slider adapter over
 * the home page's video_slider block, optionally rewritten, taps one card and returns the activity
 * that tap started.
 */
package com.callavia.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;
import com.callavia.android.AppTestRunner;
import com.callavia.android.Launch;
import com.callavia.android.R;
import com.callavia.android.Stand;
import com.callavia.android.dialogs.CardDetailsBottomDialog;
import com.callavia.android.dialogs.DialogFullScreenVideo;
import com.callavia.android.feed.adapter.ContinueWatchingSliderCardAdapter;
import com.callavia.android.feed.adapter.VideoSliderCardAdapter;
import com.callavia.android.mediaplayer.RealTimeAudioTrack;
import com.callavia.android.mediaplayer.VideoPlayer;
import com.callavia.android.models.Block;
import com.callavia.android.models.Card;
import com.callavia.android.utilities.Configuration;
import com.callavia.android.utilities.DbUtil;
import com.callavia.server.ContentServer;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The video list, opened as the feed's video slider opens it, and the full-screen video dialog. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w411dp-h891dp", shadows = RealTimeAudioTrack.class)
public class VideoListActivityTest {
  /**
   * Card uuids are this prefix plus two digits. In block order row 0 is ID + "09", row 1 is ID +
   * "10" and row 2 is ID + "19", which is what the positions passed to openVideo below resolve to.
   */
  private static final String ID = "5a1d0c3e-2f4b-4c6d-8e9f-0000000000";

  private ContentServer server;
  /**
   * One Launch per test instance; tearDown closes it so activities from one test do not carry into
   * the next.
   */
  private final Launch launch = new Launch();

  @Before
  public void setUp() throws Exception {
    server = Stand.fresh();
  }

  @After
  public void tearDown() {
    launch.close();
  }

  @Test
  public void playsTheTappedVideo() throws Exception {
    // Position 1 with the identity operator opens the unchanged block at its second card, ID +
    // "10".
    VideoListActivity list = openVideo(1, block -> block);

    assertEquals(ID + "10", VideoPlayer.INSTANCE.getCard().uuid);
    assertEquals("Mayor's press conference on the new park", text(list, R.id.tvTitle));
    // A request for the audio file reaching the server shows that the player really fetched media,
    // not only that a card was set.
    assertTrue(Launch.waitFor(() -> !server.requests("/media/tone.wav").isEmpty()));
    // The list's PlayerView must hold the very ExoPlayer the singleton owns, hence assertSame
    // rather than assertEquals.
    assertSame(VideoPlayer.INSTANCE.getExoPlayer(), ((PlayerView) list.findViewById(R.id.videoView)).getPlayer());
    RecyclerView rows = list.findViewById(R.id.rvVideos);
    // Row 1 is the tapped row, so its playing-now marker is the one shown.
    assertEquals(View.VISIBLE, rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.clPlayingNow).getVisibility());
  }

  @Test
  public void movesToTheNextVideoWhenOneEnds() throws Exception {
    VideoListActivity list = openVideo(1, block -> block);

    // The stand-in's clip lasts 3 s.
    assertTrue(Launch.waitFor(() -> VideoPlayer.INSTANCE.getCard().uuid.equals(ID + "19")));
    // When the clip ends, the player moves from row 1 (ID + "10") to the next row (ID + "19"), and
    // the title on screen follows the new card.
    assertEquals("Weather forecast for the week", text(list, R.id.tvTitle));
    // No toast means the switch to the next video raised no error message.
    assertNull(ShadowToast.getLatestToast());
  }

  @Test
  public void shufflePlaysTheFirstOfTheNewOrderAndRepeatRestoresTheBlockOrder() throws Exception {
    VideoListActivity list = openVideo(2, block -> block);
    RecyclerView rows = list.findViewById(R.id.rvVideos);
    List<String> order = titles(rows);

    // Shuffle can return the order it started from, so the button is pressed up to 10 times until
    // the rows differ from the block order.
    boolean reordered = false;
    for (int i = 0; i < 10 && !reordered; i++) {
      list.findViewById(R.id.ivShuffle).performClick();
      // The playing title is read right after the click and before idling, so it is the card the
      // shuffle itself chose; after the list redraws it must be the new first row.
      String playing = VideoPlayer.INSTANCE.getCard().title;
      Launch.idle(200);
      reordered = !titles(rows).equals(order);
      assertEquals(titles(rows).get(0), playing);
    }
    assertTrue(reordered);

    // Repeat puts the rows back in block order and plays the first of them, row 0, ID + "09".
    list.findViewById(R.id.ivRepeat).performClick();
    assertEquals(ID + "09", VideoPlayer.INSTANCE.getCard().uuid);
    Launch.idle(200);
    assertEquals(order, titles(rows));
  }

  @Test
  public void descriptionOpensTheDetailsSheetWithItsBookmark() throws Exception {
    VideoListActivity list = openVideo(2, block -> block);

    // The description opens a CardDetailsBottomDialog under the tag "dialog", filled from the
    // playing card, here row 2.
    list.findViewById(R.id.clDescription).performClick();
    Launch.idle(300);
    CardDetailsBottomDialog sheet = (CardDetailsBottomDialog) list.getSupportFragmentManager().findFragmentByTag("dialog");
    assertNotNull(sheet);
    assertEquals("Marcus Okafor looks at the week ahead.",
        ((TextView) sheet.requireView().findViewById(R.id.tvDescription)).getText().toString());

    // The sheet's bookmark acts on the card the sheet shows, ID + "19".
    sheet.requireView().findViewById(R.id.ivBookmark).performClick();
    assertTrue(DbUtil.isBookmarked(ID + "19"));
  }

  @Test
  public void shareStartsAChooserWithTheVideoLink() throws Exception {
    VideoListActivity list = openVideo(2, block -> block);

    list.findViewById(R.id.ivShare).performClick();

    // Share starts an ACTION_CHOOSER whose EXTRA_INTENT carries the link as EXTRA_TEXT.
    Intent chooser = shadowOf(list).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    // The link is the server origin, the card's section, a slug of its title, an underscore, the
    // uuid and ".html"; for card 19 that gives "/weather/weather-forecast-for-the-week_" + ID +
    // "19.html".
    assertEquals(server.origin() + "/weather/weather-forecast-for-the-week_" + ID + "19.html",
        send.getStringExtra(Intent.EXTRA_TEXT));
  }

  @Test
  public void bookmarkTogglesTheVideoInDbUtil() throws Exception {
    VideoListActivity list = openVideo(2, block -> block);
    View bookmark = list.findViewById(R.id.ivBookmark);

    // Each click flips the state: the first stores the bookmark and the second removes it.
    bookmark.performClick();
    assertTrue(DbUtil.isBookmarked(ID + "19"));
    bookmark.performClick();
    assertFalse(DbUtil.isBookmarked(ID + "19"));
  }

  @Test
  public void aVideoTheAccessRulesDenyShowsThePaywallAndKeepsTheCurrentVideo() throws Exception {
    // Row 0 is flagged premium while the list opens at row 2, which is not, so the screen starts
    // unlocked.
    VideoListActivity list = openVideo(2, premiumAt(0));
    RecyclerView rows = list.findViewById(R.id.rvVideos);
    // Row 0 may not be laid out yet; scrolling to it and idling gives it a view holder before the
    // lookup below.
    rows.scrollToPosition(0);
    Launch.idle(200);

    // Tapping the flagged row shows the restricted panel instead of switching, and the player
    // stays on ID + "19".
    rows.findViewHolderForAdapterPosition(0).itemView.performClick();

    assertEquals(View.VISIBLE, list.findViewById(R.id.clRestricted).getVisibility());
    assertEquals("Subscribers only", text(list, R.id.tvRestrictedTitle));
    assertEquals(ID + "19", VideoPlayer.INSTANCE.getCard().uuid);
  }

  @Test
  public void fullScreenPlaysTheCurrentVideo() throws Exception {
    VideoListActivity list = openVideo(2, block -> block);

    // Full screen opens a DialogFullScreenVideo under the tag "fullscreen_video" that plays
    // through the same ExoPlayer.
    list.findViewById(R.id.ivFullScreen).performClick();
    Launch.idle(300);

    DialogFullScreenVideo dialog = (DialogFullScreenVideo) list.getSupportFragmentManager().findFragmentByTag("fullscreen_video");
    assertNotNull(dialog);
    assertSame(VideoPlayer.INSTANCE.getExoPlayer(),
        ((PlayerView) dialog.requireView().findViewById(R.id.vv_fullscreen)).getPlayer());

    dialog.requireView().findViewById(R.id.ivClose).performClick();
    Launch.idle(300);
    // Closed, the list's view shows the player's picture again.
    SurfaceView surface = (SurfaceView) ((PlayerView) list.findViewById(R.id.videoView)).getVideoSurfaceView();
    // The player's private surfaceHolder field is read by reflection and must be the holder of the
    // list's own SurfaceView, which shows the player was attached back to the list's view.
    assertSame(surface.getHolder(), ReflectionHelpers.getField(VideoPlayer.INSTANCE.getExoPlayer(), "surfaceHolder"));
  }

  @Test
  public void continueWatchingOpensFullScreenAtTheMarkersSecond() throws Exception {
    // Signing in before the start lets the start load this user's continue-watching markers.
    AppState.signIn(server, "subscriber@example.com", "subscriber-pass");
    Activity main = launch.start();
    // The start loads the signed-in user's markers: video 09 was left at 1 s.
    ContinueWatchingSliderCardAdapter adapter = new ContinueWatchingSliderCardAdapter(Configuration.getContinueWatchingMarkers());
    // The adapter is built over the loaded markers and row 0 is bound by hand, as the feed would,
    // with a FrameLayout on the main activity as parent.
    ContinueWatchingSliderCardAdapter.ContinueWatchingSliderViewHolder row = adapter.onCreateViewHolder(new FrameLayout(main), 0);
    adapter.onBindViewHolder(row, 0);

    row.itemView.performClick();
    // The dialog registers its listener with the player; ours, added after it, sees where it put the player.
    ShadowLooper looper = shadowOf(Looper.getMainLooper());
    // Main-looper tasks run one at a time, at most 500, and the loop stops at the first task after
    // which the player's card is ID + "09". Running single tasks rather than idling lets the
    // listener below be added before the player can report ready.
    for (int i = 0; i < 500 && (VideoPlayer.INSTANCE.getCard() == null || !VideoPlayer.INSTANCE.getCard().uuid.equals(ID + "09")); i++) {
      looper.runOneTask();
    }
    // A one-element array lets the lambda write the position; -1 stands for not ready yet, since a
    // playback position is never negative.
    long[] startedAt = {-1};
    VideoPlayer.INSTANCE.addListener(new ReadyListener(() -> startedAt[0] = VideoPlayer.INSTANCE.getExoPlayer().getCurrentPosition()));

    assertTrue(Launch.waitFor(() -> startedAt[0] >= 0));
    DialogFullScreenVideo fullScreen = (DialogFullScreenVideo) ((MainActivity) main).getSupportFragmentManager()
        .findFragmentByTag("fullscreen_video");
    assertEquals(ID + "09", fullScreen.getMarker().getAssetId());
    // The marker left the video at 1 s, so playback must start at 1000 ms.
    assertEquals(1000, startedAt[0]);

    // The video has no other view: closing the full screen stops it.
    fullScreen.requireView().findViewById(R.id.ivClose).performClick();
    Launch.idle(300);
    // Closing releases the player entirely, so the singleton no longer holds an ExoPlayer.
    assertNull(VideoPlayer.INSTANCE.getExoPlayer());
  }

  /** Starts the app, then taps the card at this position of the feed's video slider, as the feed does. */
  private VideoListActivity openVideo(int position, UnaryOperator<Block> data) throws Exception {
    // The splash is started from the launcher intent, and waiting for the next activity it starts
    // comes before reading Configuration's home page blocks.
    Activity setup = launch.splash(Launch.launcher());
    assertTrue(Launch.waitFor(() -> shadowOf(setup).getNextStartedActivity() != null));
    // The first block whose style_2 is "video_slider" is taken and passed through the data
    // operator; get() throws NoSuchElementException if there is none.
    Block block = data.apply(Configuration.getHomePageBlocks().stream()
        .filter(b -> "video_slider".equals(b.style_2)).findFirst().get());
    VideoSliderCardAdapter slider = new VideoSliderCardAdapter(block);
    VideoSliderCardAdapter.VideoSliderHolder card = slider.onCreateViewHolder(new FrameLayout(setup), 0);
    slider.onBindViewHolder(card, position);

    card.itemView.performClick();
    // The click started VideoListActivity from the splash; follow returns that activity, cast.
    return (VideoListActivity) launch.follow(setup);
  }

  /** A copy of the block with its card at this index flagged premium, as no video in the stand-in's data is. */
  private static UnaryOperator<Block> premiumAt(int index) {
    return block -> {
      // A Gson round trip builds a new Block, so setting the flag changes only the copy and
      // Configuration's own block keeps its values.
      Block copy = new Gson().fromJson(new Gson().toJson(block), Block.class);
      // The "premium" flag on that card is what makes the access rules deny it.
      copy.assets.get(index).flags = "premium";
      return copy;
    };
  }

  /** Runs an action when the player reports ready. */
  private static final class ReadyListener implements VideoPlayer.PlayerListener {
    /**
     * Only onReady runs the action; every other callback is left empty.
     */
    private final Runnable action;

    ReadyListener(Runnable action) {
      this.action = action;
    }

    @Override public void onReady() {
      action.run();
    }

    @Override public void onPaused() {
    }

    @Override public void onResumed() {
    }

    @Override public void onReleased() {
    }

    @Override public void onError(Exception error) {
    }

    @Override public void onCompleted() {
    }
  }

  private static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  /**
   * Every row must be laid out: findViewHolderForAdapterPosition returns null for a row with no
   * bound view, and the cast chain would then throw.
   */
  private static List<String> titles(RecyclerView rows) {
    List<String> titles = new ArrayList<>();
    for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
      titles.add(((TextView) rows.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tvTitle)).getText().toString());
    }
    return titles;
  }

  @Test
  public void aVideoReleasedBeforeItsAdSetupEndsStartsNoPlayer() throws Exception {
    VideoListActivity list = openVideo(1, block -> block);
    Card card = VideoPlayer.INSTANCE.getCard();

    // The current card is set again and the player released straight away, before the setup that
    // setCard began can end; after idling, no ExoPlayer may exist.
    VideoPlayer.INSTANCE.setCard(card, list.findViewById(R.id.videoView), true);
    VideoPlayer.INSTANCE.releasePlayer();
    Launch.idle(300);

    assertNull(VideoPlayer.INSTANCE.getExoPlayer());
  }

  @Test
  public void aRowCanBeBookmarkedWhenTheStartingVideoIsLocked() throws Exception {
    // Row 2 is both flagged and opened, so the list starts on the restricted panel.
    VideoListActivity list = openVideo(2, premiumAt(2));
    assertEquals(View.VISIBLE, list.findViewById(R.id.clRestricted).getVisibility());
    RecyclerView rows = list.findViewById(R.id.rvVideos);

    // Row 0's own bookmark still works while the starting video is locked, storing ID + "09".
    rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivBookmark).performClick();

    assertTrue(DbUtil.isBookmarked(ID + "09"));
  }

  @Test
  public void recreatedAfterTheProcessWasKilledTheListCloses() throws Exception {
    // A new process has no block: only newInstance sets it.
    ReflectionHelpers.setStaticField(VideoListActivity.class, "block", null);

    // The activity is opened with a bare intent and no block, so it finishes itself instead of
    // showing a list.
    VideoListActivity list = launch.open(VideoListActivity.class, new Intent(RuntimeEnvironment.getApplication(), VideoListActivity.class));

    assertTrue(list.isFinishing());
  }
}
