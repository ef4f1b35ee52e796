package com.callavia.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.callavia.android.activities.AppSetupActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, run by stubs/run-app.sh (not by the test suite): launches AppSetupActivity as the launcher
 * intent (or a VIEW intent for -Dapp.link) does, against the content stand-in, follows the app to the screen it
 * opens, writes a PNG of that screen under target/screens/ and prints the screen's visible text.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class StartApp {

  @Test
  public void start() throws Exception {
    Stand.fresh();
    // The user allows notifications when the app asks.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    String link = System.getProperty("app.link", "");
    Intent intent = link.isEmpty()
        ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
    ActivityController<? extends Activity> controller =
        Robolectric.buildActivity(AppSetupActivity.class, intent).setup();
    Activity screen = controller.get();
    // Follows each activity the current one starts, as the system would.
    for (int hop = 0; hop < 5; hop++) {
      idle(5000);
      Intent next = shadowOf(screen).getNextStartedActivity();
      if (next == null || next.getComponent() == null) {
        System.out.println(next == null ? "" : "Not followed: " + next);
        break;
      }
      Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
      screen = Robolectric.buildActivity(type, next).setup().get();
    }
    idle(3000);
    View root = screen.getWindow().getDecorView();
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    File dir = new File("target/screens");
    dir.mkdirs();
    File png = new File(dir, screen.getClass().getSimpleName() + ".png");
    try (FileOutputStream out = new FileOutputStream(png)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    StringBuilder text = new StringBuilder();
    collectText(root, text);
    System.out.println("Screen: " + screen.getClass().getName() + "\nPicture: " + png.getAbsolutePath()
        + "\nText:\n" + text);
  }

  // Network answers and Picasso's batched deliveries arrive on the main looper: idle it in small steps.
  private static void idle(long millis) throws InterruptedException {
    for (long waited = 0; waited < millis; waited += 100) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      Thread.sleep(100);
    }
  }

  private static void collectText(View view, StringBuilder out) {
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof TextView) {
      CharSequence t = ((TextView) view).getText();
      if (t != null && t.toString().trim().length() > 0) {
        out.append(t.toString().trim()).append('\n');
      }
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        collectText(group.getChildAt(i), out);
      }
    }
  }
}
