/*
 * Plays audio cards through MainViewModel.setAudioPlayer in a MainActivity started by Launch, then
 * checks the audio bar, the DialogAudioPlayer sheet and the media notification against the shared
 * AudioPlayer.INSTANCE. The RealTimeAudioTrack shadow makes a clip take its real length on
 * Robolectric's clock, so tests that wait for a queue to end wait out the server's 3 s clip.
 * Helpers pick the cards of the audio_slider block, start a card and wait until it plays, open the
 * dialog by tapping the bar, look up the notification's play broadcast, drag rows through the
 * list's ItemTouchHelper, read row titles and write a silent WAV file.
 */
package com.callavia.android.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import com.callavia.android.AppTestRunner;
import com.callavia.android.Launch;
import com.callavia.android.R;
import com.callavia.android.Stand;
import com.callavia.android.activities.MainActivity;
import com.callavia.android.dialogs.DialogAudioPlayer;
import com.callavia.android.global.MainViewModel;
import com.callavia.android.models.Block;
import com.callavia.android.models.Card;
import com.callavia.android.utilities.Configuration;
import com.callavia.server.ContentServer;
import com.google.gson.Gson;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Audio cards played through MainViewModel: the audio bar, the player dialog and the notification. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w411dp-h891dp", shadows = RealTimeAudioTrack.class)
public class AudioPlayerTest {
  private ContentServer server;
  private final Launch launch = new Launch();
  private MainActivity main;
  private MainViewModel viewModel;

  @Before
  public void setUp() throws Exception {
    // The server is made before the activity starts, so the activity's configuration and home
    // blocks load from it.
    server = Stand.fresh();
    main = (MainActivity) launch.start();
    // ViewModelProvider on the activity returns the activity's own MainViewModel, the one its
    // audio bar observes.
    viewModel = new ViewModelProvider(main).get(MainViewModel.class);
  }

  @After
  public void tearDown() {
    launch.close();
  }

  @Test
  public void anAudioCardShowsTheAudioBarWithItsTitleUntilTheQueueEnds() throws Exception {
    List<Card> queue = podcasts().getAudioPlayerCards();

    // Card 1 is the last of the queue, so the bar closes when its clip ends.
    play(queue, queue.get(1));

    assertEquals(View.VISIBLE, main.findViewById(R.id.rlAudio).getVisibility());
    assertEquals("Business weekly podcast", ((TextView) main.findViewById(R.id.tvAudioTitle)).getText().toString());
    // The card's audio was fetched from the server.
    assertFalse(server.requests("/media/tone.wav").isEmpty());
    // The last card of the queue plays out (3 s) and the bar closes.
    assertTrue(Launch.waitFor(() -> main.findViewById(R.id.rlAudio).getVisibility() == View.GONE));
  }

  @Test
  public void playerDialogListsTheQueueReordersAndRemovesItems() throws Exception {
    List<Card> queue = podcasts().getAudioPlayerCards();
    play(queue, queue.get(0));
    View sheet = openDialog().requireView();
    RecyclerView rows = sheet.findViewById(R.id.rvCards);
    // Paused, so the queue stays as it is while it is rearranged.
    sheet.findViewById(R.id.ivPlay).performClick();

    assertEquals(List.of("Morning briefing podcast", "Business weekly podcast"), titles(rows));
    // vSelected marks the playing card, which is the first one here.
    assertEquals(View.VISIBLE, rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.vSelected).getVisibility());
    assertEquals(View.GONE, rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.vSelected).getVisibility());

    // Dragging row 0 onto row 1 swaps the two titles.
    drag(rows, 0, 1);
    assertEquals(List.of("Business weekly podcast", "Morning briefing podcast"), titles(rows));

    // After the swap, row 0 is "Business weekly podcast"; removing it also shortens the view
    // model's queue.
    rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivRemove).performClick();
    Launch.idle(200);
    assertEquals(List.of("Morning briefing podcast"), titles(rows));
    assertEquals(1, viewModel.getAudioCards().size());
  }

  @Test
  public void theQueueReachingACardForSubscribersClosesThePlayerDialog() throws Exception {
    List<Card> queue = podcasts().getAudioPlayerCards();
    // A Gson round trip copies the card, so setting flags leaves the configuration's card
    // unchanged.
    Card locked = new Gson().fromJson(new Gson().toJson(queue.get(1)), Card.class);
    locked.flags = "premium";
    play(List.of(queue.get(0), locked), queue.get(0));
    DialogAudioPlayer dialog = openDialog();

    // The first card plays out (3 s); the next one is for subscribers only.
    assertTrue(Launch.waitFor(() -> !dialog.isAdded()));
  }

  @Test
  public void forwardMovesFifteenSeconds() throws Exception {
    // The stand-in's clip lasts 3 s, too short for a 15 s step: this card plays a 40 s one.
    Card card = new Card();
    // A card built by hand, playing a local file rather than the server's clip.
    card.uuid = "5a1d0c3e-2f4b-4c6d-8e9f-000000000011";
    card.title = "Long briefing";
    card.asset_type = "audio";
    card.resource_url = "file://" + silence(40).getAbsolutePath();
    play(List.of(card), card);
    View sheet = openDialog().requireView();
    SeekBar seekBar = sheet.findViewById(R.id.seekBar);
    // The seek bar's progress is in milliseconds, as the 15_000 step below shows.
    int start = seekBar.getProgress();

    sheet.findViewById(R.id.tvForward).performClick();
    Launch.idle(300);

    // The bar follows the player every 200 ms, so it may also show up to 0.5 s of playing.
    assertEquals(start + 15_000, seekBar.getProgress(), 600);
  }

  @Test
  public void notificationPlayAndDismissReachThePlayer() throws Exception {
    List<Card> queue = podcasts().getAudioPlayerCards();
    play(queue, queue.get(0));
    NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
    // The player's notification is posted with id 0.
    assertTrue(Launch.waitFor(() -> shadowOf(manager).getNotification(0) != null));
    Notification notification = shadowOf(manager).getNotification(0);
    assertEquals("Morning briefing podcast", notification.extras.getString(Notification.EXTRA_TITLE));

    // The first play press pauses and the second resumes, so the same action toggles playback.
    playAction().send();
    assertTrue(Launch.waitFor(() -> !AudioPlayer.INSTANCE.isPlaying()));
    playAction().send();
    assertTrue(Launch.waitFor(AudioPlayer.INSTANCE::isPlaying));

    // Dismissing the notification stops playback and removes the notification.
    notification.deleteIntent.send();
    assertTrue(Launch.waitFor(() -> !AudioPlayer.INSTANCE.isPlaying()));
    assertTrue(Launch.waitFor(() -> shadowOf(manager).size() == 0));
  }

  private static Block podcasts() {
    // get() throws NoSuchElementException when no block has style_2 "audio_slider".
    return Configuration.getHomePageBlocks().stream().filter(b -> "audio_slider".equals(b.style_2)).findFirst().get();
  }

  /** Plays the card as an audio slider tap does and waits until it plays. */
  private void play(List<Card> queue, Card card) throws Exception {
    // Launch.waitFor until isPlaying, then 200 ms more so the bar and notification catch up.
    viewModel.setAudioPlayer(queue, card);
    assertTrue(Launch.waitFor(AudioPlayer.INSTANCE::isPlaying));
    Launch.idle(200);
  }

  private DialogAudioPlayer openDialog() {
    // Tapping the audio bar opens the player sheet under the tag "dialog"; 300 ms lets it attach.
    main.findViewById(R.id.rlAudio).performClick();
    Launch.idle(300);
    DialogAudioPlayer dialog = (DialogAudioPlayer) main.getSupportFragmentManager().findFragmentByTag("dialog");
    assertNotNull(dialog);
    return dialog;
  }

  /** The broadcast the notification's play button sends; only there once the notification made it. */
  private PendingIntent playAction() {
    Context context = RuntimeEnvironment.getApplication();
    // With FLAG_NO_CREATE, getBroadcast returns null unless a matching PendingIntent (same
    // receiver, action, request code 0) already exists, so assertNotNull also checks the
    // notification made it.
    PendingIntent play = PendingIntent.getBroadcast(context, 0,
        new Intent(context, AudioPlayerReceiver.class).setAction("ACTION_PLAY"),
        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_NO_CREATE);
    assertNotNull(play);
    return play;
  }

  /** Drags a row onto another, as the user reorders the queue. */
  private static void drag(RecyclerView rows, int from, int to) {
    ItemTouchHelper helper = null;
    // ItemTouchHelper is an ItemDecoration, so attaching it to the list adds it among the
    // decorations. If none is found, helper stays null and startDrag throws.
    for (int i = 0; i < rows.getItemDecorationCount(); i++) {
      if (rows.getItemDecorationAt(i) instanceof ItemTouchHelper) {
        helper = (ItemTouchHelper) rows.getItemDecorationAt(i);
      }
    }
    View source = rows.findViewHolderForAdapterPosition(from).itemView;
    float x = source.getWidth() / 2f;
    float y = source.getTop() + source.getHeight() / 2f;
    // Past the target's far edge, which is where a dragged row takes the target's place.
    float end = y + rows.findViewHolderForAdapterPosition(to).itemView.getTop() - source.getTop() + source.getHeight() * 0.2f;
    long now = SystemClock.uptimeMillis();
    // The down event gives the helper an active pointer, which startDrag needs before it can
    // follow the moves.
    rows.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    helper.startDrag(rows.getChildViewHolder(source));
    // The first move only makes the list take the gesture from the row; the second one moves.
    rows.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_MOVE, x, y + 1, 0));
    rows.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_MOVE, x, end, 0));
    rows.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, end, 0));
    // 500 ms lets the move and settle animations finish before the titles are read.
    Launch.idle(500);
  }

  private static List<String> titles(RecyclerView rows) {
    List<String> titles = new ArrayList<>();
    for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
      // findViewHolderForAdapterPosition gives null for rows not laid out, so this needs every row
      // on screen, which the tall screen in @Config gives.
      titles.add(((TextView) rows.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tvTitle)).getText().toString());
    }
    return titles;
  }

  /** A silent 8 kHz, 8-bit mono WAV of this many seconds. */
  private static File silence(int seconds) throws Exception {
    // 8000 one-byte samples per second: 40 s gives 320 000 data bytes after a 44-byte header.
    int data = 8000 * seconds;
    ByteBuffer wav = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
    // RIFF size is the file length minus 8, that is 36 + data. The fmt chunk is 16 bytes: PCM
    // format 1, 1 channel, 8000 Hz, byte rate 8000, block align 1, 8 bits per sample.
    wav.put("RIFF".getBytes()).putInt(36 + data).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
        .putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
        .put("data".getBytes()).putInt(data);
    for (int i = 0; i < data; i++) {
      // 8-bit PCM is unsigned, so 0x80 is the midpoint level, which is silence.
      wav.put((byte) 0x80);
    }
    File file = File.createTempFile("silence", ".wav");
    file.deleteOnExit();
    try (FileOutputStream out = new FileOutputStream(file)) {
      out.write(wav.array());
    }
    return file;
  }

  @Test
  public void thePlayerDialogOpensOfflineWithACardWithoutThumbnail() throws Exception {
    List<Card> queue = podcasts().getAudioPlayerCards();
    Card noThumbnail = new Gson().fromJson(new Gson().toJson(queue.get(1)), Card.class);
    // The second queued card keeps its title but has an empty thumbnail.
    noThumbnail.thumbnail = "";
    play(List.of(queue.get(0), noThumbnail), queue.get(0));
    // No server from here on: the description request gets no answer at all.
    System.setProperty("callavia.base_url", "localhost:1/");

    View sheet = openDialog().requireView();

    TextView description = sheet.findViewById(R.id.tvDescription);
    // The description request never succeeds, so the sheet must fall back to the no_description
    // string within the 30000 limit.
    assertTrue(Launch.until(() -> description.getText().toString().equals(main.getString(R.string.no_description)), 30000));
    // Both queued cards are still listed offline, including the one without a thumbnail.
    assertEquals(List.of("Morning briefing podcast", "Business weekly podcast"), titles(sheet.findViewById(R.id.rvCards)));
  }
}
