package com.callavia.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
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

  /** Launches AppSetupActivity (notifications allowed) and returns the activity it starts once its data is in. */
  public Activity start() throws Exception {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    Activity setup = open(AppSetupActivity.class,
        new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    return follow(setup);
  }

  /** Builds and shows the activity that {@code from} started last, waiting for it to be started. */
  public Activity follow(Activity from) throws Exception {
    Intent[] next = new Intent[1];
    waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
    if (next[0] == null) {
      throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
    }
    Class<? extends Activity> type =
        Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
    return open(type, next[0]);
  }

  public <T extends Activity> T open(Class<T> type, Intent intent) {
    ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
    controllers.add(controller);
    return controller.get();
  }

  public void close() {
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
}
