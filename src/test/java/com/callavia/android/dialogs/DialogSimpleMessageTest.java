/*
 * Shows DialogSimpleMessage inside a bare AppCompatActivity's fragment manager and checks which
 * buttons appear, what they say, and which listener each runs. Both create overloads add the
 * dialog under the tag "dialog"; shown() idles the main looper before looking it up, and click()
 * idles again so the dismissal is committed before the test checks the manager. The ran list
 * records listener calls in order across both dialogs of a test.
 */
package com.callavia.android.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import com.callavia.android.AppTestRunner;
import com.callavia.android.R;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class DialogSimpleMessageTest {
  private FragmentManager fm;
  private final List<String> ran = new ArrayList<>();

  @Before
  public void setUp() {
    // setup() runs the activity through its lifecycle, so its fragment manager can commit dialogs.
    fm = Robolectric.buildActivity(AppCompatActivity.class).setup().get().getSupportFragmentManager();
  }

  @Test
  public void yesAndNoRunTheirListenersAndClose() {
    // The four-string form takes a title, message, yes text and no text, then the yes and no
    // listeners.
    DialogSimpleMessage.create("Sign out", "Sign out of your account?", "Sign out", "Cancel",
        () -> ran.add("yes"), () -> ran.add("no"), fm);
    assertEquals("Sign out of your account?", ((TextView) shown().findViewById(R.id.tvMessage)).getText().toString());
    click(R.id.bYes);
    // Yes runs its listener and removes the fragment from the manager.
    assertNull(fm.findFragmentByTag("dialog"));

    DialogSimpleMessage.create("Sign out", "Sign out of your account?", "Sign out", "Cancel",
        () -> ran.add("yes"), () -> ran.add("no"), fm);
    click(R.id.bNo);

    assertEquals(List.of("yes", "no"), ran);
    assertNull(fm.findFragmentByTag("dialog"));
  }

  @Test
  public void aMessageAloneHasOnlyAnOkButtonThatRunsTheDismissListener() {
    // With a null title and a single listener, the title and No button are hidden and Yes reads
    // the app's "ok" string.
    DialogSimpleMessage.create(null, "Something went wrong.", () -> ran.add("dismissed"), fm);
    View view = shown();

    assertEquals(View.GONE, view.findViewById(R.id.tvTitle).getVisibility());
    assertEquals(View.GONE, view.findViewById(R.id.bNo).getVisibility());
    assertEquals(view.getContext().getString(R.string.ok), ((TextView) view.findViewById(R.id.bYes)).getText().toString());
    click(R.id.bYes);

    assertEquals(List.of("dismissed"), ran);
  }

  private View shown() {
    // show() commits the fragment on the main looper.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    return ((DialogSimpleMessage) fm.findFragmentByTag("dialog")).requireView();
  }

  private void click(int id) {
    // Idling after the click lets the dismissal commit before the caller asserts.
    shown().findViewById(id).performClick();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
  }
}
