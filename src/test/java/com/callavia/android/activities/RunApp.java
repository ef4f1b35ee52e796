package com.callavia.android.activities;

import static com.callavia.android.Launch.idle;
import static com.callavia.android.Launch.until;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.callavia.android.R;
import com.callavia.android.dialogs.DialogSimpleMessage;
import com.callavia.server.ContentServer;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.Consumer;
import java.util.stream.Stream;

/**
 * Acts on the running app's screens as a user does, finding views by their text, for the screen tests that
 * start the app with {@link com.callavia.android.Launch}; and a content stand-in on a copy of its data.
 */
public final class RunApp {
  private RunApp() {
  }

  /** The fragment MainActivity shows in its content frame. */
  static Fragment shown(FragmentActivity activity) {
    return activity.getSupportFragmentManager().findFragmentById(R.id.frMain);
  }

  /** Taps the tab with that title, as the user picks a tab. */
  static void tab(MainActivity main, String title) {
    TabLayout tabs = main.findViewById(R.id.tabLayout);
    for (int i = 0; i < tabs.getTabCount(); i++) {
      if (title.contentEquals(tabs.getTabAt(i).getText())) {
        tabs.getTabAt(i).view.performClick();
        idle(500);
        return;
      }
    }
    throw new AssertionError("No tab " + title);
  }

  /** The message dialog this manager shows, once its view is up; null if none. */
  static DialogSimpleMessage dialog(FragmentManager manager) {
    for (Fragment fragment : manager.getFragments()) {
      if (fragment instanceof DialogSimpleMessage && fragment.getView() != null) {
        return (DialogSimpleMessage) fragment;
      }
    }
    return null;
  }

  /** Answers yes on the message dialog this manager shows. */
  static void yes(FragmentManager manager) {
    until(() -> dialog(manager) != null, 5000);
    dialog(manager).requireView().findViewById(R.id.bYes).performClick();
    idle(300);
  }

  /** Scrolls the list row by row until the text shows; false if it never does. */
  static boolean scrollTo(RecyclerView list, String text) {
    for (int i = 0; i < list.getAdapter().getItemCount() && find(list, text) == null; i++) {
      list.scrollToPosition(i);
      idle(150);
    }
    return find(list, text) != null;
  }

  /** The first visible text view under root whose text is exactly text; null if none. */
  static TextView find(View root, String text) {
    if (root == null || root.getVisibility() != View.VISIBLE) {
      return null;
    }
    if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()).trim())) {
      return (TextView) root;
    }
    if (root instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
        TextView found = find(((ViewGroup) root).getChildAt(i), text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /** Waits for the text to show under root, then taps it (or the clickable view holding it). */
  static void tap(View root, String text) {
    until(() -> find(root, text) != null, 5000);
    View view = find(root, text);
    if (view == null) {
      throw new AssertionError("No \"" + text + "\" on screen: " + text(root));
    }
    while (!view.isClickable() && view.getParent() instanceof View) {
      view = (View) view.getParent();
    }
    view.performClick();
    idle(300);
  }

  /** The list row (a RecyclerView's child) that shows the text. */
  public static View row(View list, String text) {
    until(() -> find(list, text) != null, 5000);
    View view = find(list, text);
    if (view == null) {
      throw new AssertionError("No \"" + text + "\" in the list: " + (list == null ? "no list" : text(list)));
    }
    while (!(view.getParent() instanceof RecyclerView)) {
      view = (View) view.getParent();
    }
    return view;
  }

  /** Taps the view and lets the screen it opens come up. */
  static void click(View view) {
    view.performClick();
    idle(500);
  }

  /** A tap by the user's finger: views that tell taps from code (isPressed) see it as one. */
  static void press(View view) {
    view.setPressed(true);
    view.performClick();
    view.setPressed(false);
    idle(300);
  }

  /** Drags a finger down across the view, as a pull-to-refresh does. */
  static void pullDown(SwipeRefreshLayout view) {
    long time = SystemClock.uptimeMillis();
    float x = view.getWidth() / 2f;
    view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 10, 0));
    for (int y = 30; y <= 1200; y += 30) {
      view.dispatchTouchEvent(MotionEvent.obtain(time, time + y, MotionEvent.ACTION_MOVE, x, y, 0));
    }
    view.dispatchTouchEvent(MotionEvent.obtain(time, time + 1300, MotionEvent.ACTION_UP, x, 1200, 0));
    // The spinner's animation ends, and calls the app's listener, when the view is drawn, which Robolectric
    // doesn't do: end it as drawing would.
    try {
      Field end = SwipeRefreshLayout.class.getDeclaredField("mRefreshListener");
      end.setAccessible(true);
      ((Animation.AnimationListener) end.get(view)).onAnimationEnd(null);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
    idle(500);
  }

  /** The visible text under root, one view a line. */
  static String text(View root) {
    StringBuilder out = new StringBuilder();
    collect(root, out);
    return out.toString();
  }

  private static void collect(View view, StringBuilder out) {
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      out.append(((TextView) view).getText()).append('\n');
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        collect(((ViewGroup) view).getChildAt(i), out);
      }
    }
  }

  /**
   * A second content stand-in serving a copy of stubs/data in dir, which the test may change (reset()
   * reloads it); the app is pointed at it. Stop it after the test.
   */
  static ContentServer standOnCopy(Path dir) throws IOException {
    Path data = Paths.get(System.getProperty("callavia.data_dir", "stubs/data")).toAbsolutePath();
    try (Stream<Path> files = Files.walk(data)) {
      for (Path file : (Iterable<Path>) files::iterator) {
        Path copy = dir.resolve(data.relativize(file).toString());
        if (Files.isDirectory(file)) {
          Files.createDirectories(copy);
        } else {
          Files.copy(file, copy);
        }
      }
    }
    ContentServer server = ContentServer.start(0, dir);
    System.setProperty("callavia.base_url", server.baseUrl());
    return server;
  }

  /** Rewrites a JSON data file of a copy. */
  static void edit(Path file, Consumer<JsonObject> change) throws IOException {
    JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
    change.accept(json);
    Files.writeString(file, new Gson().toJson(json));
  }
}
