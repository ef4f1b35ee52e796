/*
 * Robolectric tests run the whole onboarding from the launcher against a ContentServer that works
 * on a copy of the app data in a temporary folder, with the profile index set to version 2. The
 * tests fill in fields and move between steps with next, which first waits through stepIs for the
 * expected fragment class in the container. Topics are picked with pickTopics, and confirmation
 * dialogs are answered with RunApp.yes. At the end each test follows on to the next activity and
 * checks the server's recorded requests and stored preferences: log-in state, subscribed alert
 * topics and chosen sections.
 */
package com.callavia.android.activities;

import static com.callavia.android.Launch.idle;
import static com.callavia.android.Launch.until;
import static com.callavia.android.activities.RunApp.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;
import androidx.fragment.app.Fragment;
import com.callavia.android.AppTestRunner;
import com.callavia.android.Launch;
import com.callavia.android.R;
import com.callavia.android.Stand;
import com.callavia.android.db.Prefs;
import com.callavia.android.fragments.onboarding.GetNotificationsFragment;
import com.callavia.android.fragments.onboarding.NotificationsListFragment;
import com.callavia.android.fragments.onboarding.ReadingExperienceFragment;
import com.callavia.android.fragments.onboarding.SelectTopicsFragment;
import com.callavia.android.fragments.onboarding.TopicsListFragment;
import com.callavia.android.fragments.onboarding.WeatherFragment;
import com.callavia.server.ContentServer;
import java.nio.file.Path;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * With the profile's onboarding on (version 2 made the active one), the splash opens onboarding and the
 * reader goes through its steps to the main screen.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class OnboardingFlowTest {
  /**
   * Stored as the push token in setUp, then looked up in the server's store to see which alert
   * topics it is subscribed to.
   */
  private static final String TOKEN = "device-token-2";

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private ContentServer server;
  private final Launch launch = new Launch();

  @Before
  public void setUp() throws Exception {
    // Its return value is not kept; the tests use the server that runs on the copy.
    Stand.fresh();
    Path data = folder.getRoot().toPath();
    server = RunApp.standOnCopy(data);
    // Makes version 2 the active profile in the copied index.
    RunApp.edit(data.resolve("profiles/index.json"), index -> index.addProperty("active_version", 2));
    // Called after the edit and before any screen starts, as the second test also does after its
    // own edit.
    server.reset();
    // The device registered for push earlier.
    Prefs.setFirebaseToken(TOKEN);
  }

  @After
  public void tearDown() {
    launch.close();
    // The server is stopped only after the screens are closed.
    server.stop();
  }

  @Test
  public void aReaderSignsInPicksAlertsAndThreeTopicsAndLandsInTheMainScreenOnce() {
    // Started from the launcher intent; with onboarding on, the first screen is expected to be
    // onboarding, which the cast checks.
    OnboardingActivity onboarding = (OnboardingActivity) launch.start(Launch.launcher());
    ((EditText) onboarding.findViewById(R.id.etEmail)).setText("reader@example.com");
    ((EditText) onboarding.findViewById(R.id.etPassword)).setText("reader-pass");
    onboarding.findViewById(R.id.bLogin).performClick();
    // Answers the dialog that the log-in step opens in its child fragment manager.
    RunApp.yes(step(onboarding).getChildFragmentManager());
    assertTrue(Prefs.isLoggedIn());

    next(onboarding, GetNotificationsFragment.class, R.id.bSign);
    stepIs(onboarding, NotificationsListFragment.class);
    RunApp.press(row(onboarding.findViewById(R.id.rvNotifications), "Breaking news").findViewById(R.id.button_subscribe));
    // On failure, the message prints the notification requests sent; until polls for up to 5000 ms
    // for the store to list "breaking" under the token.
    assertTrue(String.valueOf(server.requests("/tncms/webservice/v1/app/notification")),
        until(() -> server.store().subscribedTopics(TOKEN).contains("breaking"), 5000));
    next(onboarding, NotificationsListFragment.class, R.id.bSave);

    next(onboarding, SelectTopicsFragment.class, R.id.bSign);
    pickTopics(onboarding, "Local", "Politics", "Sports");
    // With three topics picked the button reads save_topics, while the next test sees skip_for_now
    // after only two.
    assertEquals(onboarding.getString(R.string.save_topics), ((Button) onboarding.findViewById(R.id.bSave)).getText().toString());
    next(onboarding, TopicsListFragment.class, R.id.bSave);
    // The profile turns the weather step off: it is passed over.
    next(onboarding, ReadingExperienceFragment.class, R.id.bSave);

    // follow waits up to 3000 ms for the screen that onboarding hands over to.
    assertTrue(launch.follow(onboarding, 3000) instanceof MainActivity);
    // The three picks are kept as section paths, in the order they were picked.
    assertEquals(List.of("news/local", "news/politics", "sports"), Prefs.getForYouSections());
    // A second launch goes straight to the main screen, so onboarding is shown only once.
    assertTrue(launch.start(Launch.launcher()) instanceof MainActivity);
  }

  @Test
  public void aReaderWhoSkipsAndPicksTwoTopicsKeepsNone() throws Exception {
    // Sets weather_appearance to 1 under navigation.enable_weather in the profile, which brings
    // the weather step back, as the comment below says.
    RunApp.edit(folder.getRoot().toPath().resolve("profiles/profile-2.json"), profile -> profile.getAsJsonObject("navigation")
        .getAsJsonObject("enable_weather").addProperty("weather_appearance", 1));
    server.reset();
    OnboardingActivity onboarding = (OnboardingActivity) launch.start(Launch.launcher());
    // Skips the log-in step.
    RunApp.click(onboarding.findViewById(R.id.bSkip));

    next(onboarding, GetNotificationsFragment.class, R.id.bSkip);
    next(onboarding, SelectTopicsFragment.class, R.id.bSign);
    pickTopics(onboarding, "Sports", "Business");
    assertEquals(onboarding.getString(R.string.skip_for_now), ((Button) onboarding.findViewById(R.id.bSave)).getText().toString());
    next(onboarding, TopicsListFragment.class, R.id.bSave);
    // The weather step shown again: location needs Google Play services, which the test device lacks.
    next(onboarding, WeatherFragment.class, R.id.bSkip);
    next(onboarding, ReadingExperienceFragment.class, R.id.bSave);

    assertTrue(launch.follow(onboarding, 3000) instanceof MainActivity);
    // The two picks were not kept.
    assertTrue(Prefs.getForYouSections().isEmpty());
  }

  @Test
  public void aNewReaderSignsUpAndGoesOnToTheOffersAndTheAlerts() {
    OnboardingActivity onboarding = (OnboardingActivity) launch.start(Launch.launcher());
    RunApp.click(onboarding.findViewById(R.id.tvSignUp));
    ((EditText) onboarding.findViewById(R.id.etEmail)).setText("new.reader@example.com");
    ((EditText) onboarding.findViewById(R.id.etPassword)).setText("new-pass-1");
    ((EditText) onboarding.findViewById(R.id.etRepeatPassword)).setText("new-pass-1");
    onboarding.findViewById(R.id.bSignUp).performClick();
    RunApp.yes(step(onboarding).getChildFragmentManager());

    // The sign-up sent one create request.
    assertEquals(1, server.requests("/tncms/webservice/v1/user/create").size());
    assertTrue(Prefs.isLoggedIn());
    // Here the next screen is the offers, not the main screen.
    Activity offers = launch.follow(onboarding, 3000);
    assertTrue(String.valueOf(offers), offers instanceof SubscribeActivity);
    // Meanwhile onboarding itself has moved on to the notifications step.
    stepIs(onboarding, GetNotificationsFragment.class);
  }

  private static Fragment step(OnboardingActivity onboarding) {
    // The current step is whatever fragment fills the container.
    return onboarding.getSupportFragmentManager().findFragmentById(R.id.frContainer);
  }

  private static void stepIs(OnboardingActivity onboarding, Class<? extends Fragment> type) {
    // On timeout, the message shows the fragment that was shown instead.
    assertTrue(String.valueOf(step(onboarding)), until(() -> type.isInstance(step(onboarding)), 5000));
  }

  /** On the given step, taps the button that leads on. */
  private static void next(OnboardingActivity onboarding, Class<? extends Fragment> type, int button) {
    stepIs(onboarding, type);
    // The button is looked up in the current step's own view.
    RunApp.click(step(onboarding).requireView().findViewById(button));
  }

  private static void pickTopics(OnboardingActivity onboarding, String... labels) {
    stepIs(onboarding, TopicsListFragment.class);
    for (String label : labels) {
      // Each label's row in the list has its switch tapped.
      row(onboarding.findViewById(R.id.rvTopics), label).findViewById(R.id.switchSelect).performClick();
      // 300 ms of idling after each tap lets the change settle before the next pick.
      idle(300);
    }
  }
}
