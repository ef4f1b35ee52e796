package com.callavia.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import androidx.lifecycle.ViewModelProvider;
import com.callavia.android.activities.AppSetupActivity;
import com.callavia.android.activities.MainActivity;
import com.callavia.android.global.MainViewModel;
import com.callavia.android.mediaplayer.AudioPlayer;
import com.callavia.android.mediaplayer.VideoPlayer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as the launcher does and follows the activities it opens, as the system would;
 * {@link #close()} ends every activity started here and the players they may have started.
 */
public final class Launch {
  private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

  /** The intent the launcher starts the app with. */
  public static Intent launcher() {
    return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
  }

  /** The intent a tapped link to the app's site starts it with. */
  public static Intent link(String url) {
    return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
  }

  /** Launches AppSetupActivity (notifications allowed) and returns the activity it starts once its data is in. */
  public Activity start() {
    return start(launcher());
  }

  /** Launches AppSetupActivity with the intent and returns the activity it starts once its data is in. */
  public Activity start(Intent intent) {
    return follow(splash(intent), 20000);
  }

  /** Launches the splash screen with the intent; the user allows notifications when the app asks. */
  public AppSetupActivity splash(Intent intent) {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    return open(AppSetupActivity.class, intent);
  }

  /** Builds and shows the activity that {@code from} starts, as the system would, waiting up to 10 seconds. */
  public Activity follow(Activity from) {
    return follow(from, 10000);
  }

  public Activity follow(Activity from, long maxMillis) {
    Intent next = nextIntent(from, maxMillis);
    if (next == null) {
      throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
    }
    try {
      return open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    } catch (ClassNotFoundException e) {
      throw new AssertionError(e);
    }
  }

  /** The next intent for an activity of this app that from starts within maxMillis; null if none. */
  public static Intent nextIntent(Activity from, long maxMillis) {
    Intent[] found = new Intent[1];
    until(() -> {
      Intent intent;
      while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
        if (intent.getComponent() != null) {
          found[0] = intent;
          return true;
        }
      }
      return false;
    }, maxMillis);
    return found[0];
  }

  public <T extends Activity> T open(Class<T> type, Intent intent) {
    ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
    controllers.add(controller);
    return controller.get();
  }

  /** Ends every activity started here, once the answers in flight have reached them, and the players they started. */
  public void close() {
    idle(500);
    for (ActivityController<? extends Activity> controller : controllers) {
      Activity activity = controller.get();
      if (activity instanceof MainActivity && !activity.isDestroyed()) {
        new ViewModelProvider((MainActivity) activity).get(MainViewModel.class).stopLiveVideo();
      }
      if (!activity.isDestroyed()) {
        controller.pause().stop().destroy();
      }
    }
    VideoPlayer.INSTANCE.releasePlayer();
    AudioPlayer.INSTANCE.releasePlayer();
    idle(200);
  }

  /** Idles the main looper in small steps until done holds, for at most 10 seconds. */
  public static boolean waitFor(BooleanSupplier done) {
    return until(done, 10000);
  }

  /**
   * Idles the main looper in steps of 100 ms until done holds, for at most maxMillis of looper time; network
   * answers arrive on other threads and are posted to the main looper, so each step also waits a little.
   */
  public static boolean until(BooleanSupplier done, long maxMillis) {
    for (long waited = 0; waited <= maxMillis; waited += 100) {
      if (done.getAsBoolean()) {
        return true;
      }
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      try {
        Thread.sleep(50);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
    return done.getAsBoolean();
  }

  /** Idles the main looper for about the given time, in small steps. */
  public static void idle(long millis) {
    until(() -> false, millis);
  }

  /** The controller of an activity started here, to take it through its lifecycle as the system does. */
  public ActivityController<? extends Activity> controller(Activity activity) {
    for (ActivityController<? extends Activity> controller : controllers) {
      if (controller.get() == activity) {
        return controller;
      }
    }
    throw new AssertionError(activity + " was not started here");
  }
}
