/*
 * Robolectric tests drive OnboardingActivity through its fragment steps by clicking views, then
 * check stored preferences, the next started activity and whether the activity finishes. Each test
 * takes a ContentServer from Stand.fresh() in setUp, and the shared Launch is closed in tearDown.
 * The helper step polls the fragment container until a fragment of the expected class is shown and
 * resumed. signUp builds on step to fill in and submit the sign-up form. The two recreation tests
 * use these helpers to check that an answer arriving after recreation leaves the new screen on the
 * same step.
 */
package com.callavia.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import androidx.fragment.app.Fragment;
import com.callavia.android.AppTestRunner;
import com.callavia.android.Launch;
import com.callavia.android.R;
import com.callavia.android.Stand;
import com.callavia.android.db.Prefs;
import com.callavia.android.fragments.onboarding.GetNotificationsFragment;
import com.callavia.android.fragments.onboarding.LoginFragment;
import com.callavia.android.fragments.onboarding.ReadingExperienceFragment;
import com.callavia.android.fragments.onboarding.SelectTopicsFragment;
import com.callavia.android.fragments.onboarding.SignupFragment;
import com.callavia.android.fragments.onboarding.WeatherFragment;
import com.callavia.android.utilities.Constants;
import com.callavia.server.ContentServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Onboarding: the steps in their order, the sign-up's hand-over to the offers, and its end in the main screen. */
@RunWith(AppTestRunner.class)
public class OnboardingActivityTest {
  /**
   * Kept so tests can delay a path's answer and count the requests made to it.
   */
  private ContentServer server;
  /**
   * JUnit builds a new instance for each test, so each test has its own Launch to close.
   */
  private final Launch launch = new Launch();

  @Before
  public void setUp() throws Exception {
    server = Stand.fresh();
  }

  @After
  public void tearDown() {
    // Runs after every test, failing ones included, so no started screen carries over to the next
    // test.
    launch.close();
  }

  @Test
  public void skippedStepsLeadToTheReadingChoiceWhichEndsOnboardingInTheMainScreen() throws Exception {
    // The profile that asks for onboarding and has an e-edition tab.
    Prefs.setSelectedAppManVersion(2);
    // The cast holds only if the first screen started is onboarding; otherwise the test fails with
    // a ClassCastException.
    OnboardingActivity onboarding = (OnboardingActivity) launch.start();

    step(onboarding, LoginFragment.class).requireView().findViewById(R.id.bSkip).performClick();
    step(onboarding, GetNotificationsFragment.class).requireView().findViewById(R.id.bSkip).performClick();
    step(onboarding, SelectTopicsFragment.class).requireView().findViewById(R.id.bSkip).performClick();
    Fragment reading = step(onboarding, ReadingExperienceFragment.class);
    reading.requireView().findViewById(R.id.ivEEdition).performClick();
    // Choosing the e-edition alone does not end onboarding; only Save does, as the asserts below
    // show.
    assertFalse(Prefs.isOnboardingShown());
    reading.requireView().findViewById(R.id.bSave).performClick();

    assertTrue(Prefs.isEEdition());
    assertTrue(Prefs.isOnboardingShown());
    // getNextStartedActivity takes the recorded intent off the shadow's queue, so a second call
    // would return the one after it.
    assertEquals(MainActivity.class.getName(), shadowOf(onboarding).getNextStartedActivity().getComponent().getClassName());
    assertTrue(onboarding.isFinishing());
  }

  @Test
  public void aNewAccountGoesToTheOffersWithItsPasswordWhileOnboardingGoesOn() throws Exception {
    Prefs.setSelectedAppManVersion(2);
    OnboardingActivity onboarding = (OnboardingActivity) launch.start();
    Fragment signUp = signUp(onboarding);

    // The success message's OK moves on.
    assertTrue(Launch.waitFor(() -> signUp.getChildFragmentManager().findFragmentByTag("dialog") != null));
    // The success dialog lives in the sign-up step's child fragment manager under the tag
    // "dialog"; bYes is the button that moves on.
    signUp.getChildFragmentManager().findFragmentByTag("dialog").requireView().findViewById(R.id.bYes).performClick();

    Intent offers = shadowOf(onboarding).getNextStartedActivity();
    assertEquals(SubscribeActivity.class.getName(), offers.getComponent().getClassName());
    // The password is searched among all the extras' values, so the test does not depend on which
    // key carries it.
    assertTrue(offers.getExtras().keySet().stream().anyMatch(key -> "new-pass-1".equals(offers.getExtras().get(key))));
    // Behind the offers screen, onboarding itself moves on to the notifications step.
    step(onboarding, GetNotificationsFragment.class);
    // Exactly one create call, so the sign-up was sent once.
    assertEquals(1, server.requests("/tncms/webservice/v1/user/create").size());
    assertTrue(Prefs.isLoggedIn());
    assertFalse(onboarding.isFinishing());
  }

  @Test
  public void withoutAnEEditionTabTheReadingStepIsLeftOutAndOnboardingEnds() throws Exception {
    // The profile without an e-edition tab; onboarding is opened once the app's data is in.
    Activity main = launch.start();
    OnboardingActivity onboarding = launch.open(OnboardingActivity.class, new Intent(main, OnboardingActivity.class));

    // With no e-edition tab, asking for the reading step ends onboarding at once instead of
    // showing it.
    onboarding.showFragment(Constants.READING_FRAGMENT);

    assertTrue(Prefs.isOnboardingShown());
    assertEquals(MainActivity.class.getName(), shadowOf(onboarding).getNextStartedActivity().getComponent().getClassName());
    assertTrue(onboarding.isFinishing());
  }

  /** Goes from the log-in step to the sign-up step and signs up a new reader there; returns that step. */
  private static Fragment signUp(OnboardingActivity onboarding) throws Exception {
    // Tapping tvSignUp on the log-in step switches to the sign-up step.
    step(onboarding, LoginFragment.class).requireView().findViewById(R.id.tvSignUp).performClick();
    Fragment signUp = step(onboarding, SignupFragment.class);
    ((EditText) signUp.requireView().findViewById(R.id.etEmail)).setText("new.reader@example.com");
    ((EditText) signUp.requireView().findViewById(R.id.etPassword)).setText("new-pass-1");
    ((EditText) signUp.requireView().findViewById(R.id.etRepeatPassword)).setText("new-pass-1");
    // Both password fields match before the tap; the server's answer is awaited afterwards by the
    // caller.
    signUp.requireView().findViewById(R.id.bSignUp).performClick();
    return signUp;
  }

  /** Waits for the given step to be the one shown. */
  private static Fragment step(OnboardingActivity onboarding, Class<? extends Fragment> type) throws Exception {
    // The failure message names the step class that never appeared.
    assertTrue(type.getSimpleName() + " not shown", Launch.waitFor(() -> {
      Fragment shown = onboarding.getSupportFragmentManager().findFragmentById(R.id.frContainer);
      // Requiring isResumed keeps callers from clicking in a fragment that is still being brought
      // up.
      return type.isInstance(shown) && shown.isResumed();
    }));
    // Looked up again because the fragment found inside the lambda cannot be returned from it.
    return onboarding.getSupportFragmentManager().findFragmentById(R.id.frContainer);
  }

  @Test
  public void aSignUpAnsweredAfterTheScreenWasRecreatedIsDropped() throws Exception {
    Prefs.setSelectedAppManVersion(2);
    // The create answer is held back 1000 ms so that it arrives after the recreation below.
    server.delayPath("/tncms/webservice/v1/user/create", 1000);
    OnboardingActivity onboarding = (OnboardingActivity) launch.start();
    signUp(onboarding);

    // recreate() replaces the instance; get() returns the new activity, which the checks below
    // use.
    OnboardingActivity recreated = (OnboardingActivity) launch.controller(onboarding).recreate().get();
    // 4000 ms is well past the 1000 ms delay, so the answer has arrived before the checks.
    Launch.idle(4000);

    // Still one request: the recreated screen did not send the sign-up again.
    assertEquals(1, server.requests("/tncms/webservice/v1/user/create").size());
    // The late answer did not move the new screen past sign-up.
    step(recreated, SignupFragment.class);
  }

  @Test
  public void theWeatherStepLeftBeforeTheLocationComesDoesNothingMore() throws Exception {
    Activity main = launch.start();
    OnboardingActivity onboarding = launch.open(OnboardingActivity.class, new Intent(main, OnboardingActivity.class));
    onboarding.showFragment(Constants.WEATHER_FRAGMENT);
    Fragment weather = step(onboarding, WeatherFragment.class);
    // Granting location before tapping bSign lets the step go on to ask for the location, which is
    // still pending when the screen is recreated.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
    weather.requireView().findViewById(R.id.bSign).performClick();

    OnboardingActivity recreated = (OnboardingActivity) launch.controller(onboarding).recreate().get();
    Launch.idle(1000);

    // After 1000 ms the recreated screen is still on the weather step, so nothing from the old
    // instance moved it on.
    step(recreated, WeatherFragment.class);
  }
}
