package com.callavia.android.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.callavia.android.R;
import com.callavia.android.databinding.ActivityOnboardingBinding;
import com.callavia.android.db.Prefs;
import com.callavia.android.fragments.onboarding.GetNotificationsFragment;
import com.callavia.android.fragments.onboarding.LoginFragment;
import com.callavia.android.fragments.onboarding.NotificationsListFragment;
import com.callavia.android.fragments.onboarding.ReadingExperienceFragment;
import com.callavia.android.fragments.onboarding.SelectTopicsFragment;
import com.callavia.android.fragments.onboarding.SignupFragment;
import com.callavia.android.fragments.onboarding.TopicsListFragment;
import com.callavia.android.fragments.onboarding.WeatherFragment;
import com.callavia.android.models.Navigation;
import com.callavia.android.utilities.Configuration;
import com.callavia.android.utilities.Constants;

/**
 * Hosts the onboarding steps, one fragment at a time, in the order of the fragment ids in
 * Constants. Each step names the next one through showFragment; a step the profile turns off is
 * passed over for the one after it, and the last one ends onboarding.
 */
public class OnboardingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityOnboardingBinding binding = ActivityOnboardingBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // After a recreation the fragment manager restores the current step itself.
        if (savedInstanceState == null) {
            showFragment(Constants.LOGIN_FRAGMENT);
        }
    }

    public void showFragment(int id) {
        showFragment(id, null);
    }

    /**
     * Every step after the first goes on the back stack, so Back (and SignupFragment's goBack)
     * returns to the step before it.
     */
    public void showFragment(int id, String password) {
        if (!shows(id)) {
            showFragment(id + 1, password);
            return;
        }
        Fragment fragment;
        switch (id) {
            case Constants.LOGIN_FRAGMENT:
                fragment = new LoginFragment();
                break;
            case Constants.SIGN_UP_FRAGMENT:
                fragment = new SignupFragment();
                break;
            case Constants.SUBSCRIBE_FRAGMENT:
                // The offers are the subscribe screen's; the new account's password goes with it
                // for the sign-in after the purchase. Onboarding goes on behind it.
                SubscribeActivity.continueSubscribeFlow(this, password);
                showFragment(Constants.GET_NOTIFICATION_FRAGMENT);
                return;
            case Constants.GET_NOTIFICATION_FRAGMENT:
                fragment = new GetNotificationsFragment();
                break;
            case Constants.NOTIFICATION_LIST_FRAGMENT:
                fragment = new NotificationsListFragment();
                break;
            case Constants.SELECT_TOPIC_FRAGMENT:
                fragment = new SelectTopicsFragment();
                break;
            case Constants.TOPIC_LIST_FRAGMENT:
                fragment = new TopicsListFragment();
                break;
            case Constants.WEATHER_FRAGMENT:
                fragment = new WeatherFragment();
                break;
            case Constants.READING_FRAGMENT:
                // The reading choice only orders the e-edition tab, as in the profile screen.
                if (!Configuration.tabExists("eedition")) {
                    completeOnboarding();
                    return;
                }
                fragment = new ReadingExperienceFragment();
                break;
            default:
                completeOnboarding();
                return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.frContainer, fragment);
        if (getSupportFragmentManager().findFragmentById(R.id.frContainer) != null) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    /**
     * A step shows unless the profile's flag for it is 0: login_appearance for login, sign-up and
     * subscribe, and one flag each for the notification, topic, weather and reading steps.
     */
    private boolean shows(int id) {
        Navigation navigation = Configuration.getNavigation();
        if (navigation == null) return true;
        switch (id) {
            case Constants.LOGIN_FRAGMENT:
            case Constants.SIGN_UP_FRAGMENT:
            case Constants.SUBSCRIBE_FRAGMENT:
                return navigation.login_subscribe == null || navigation.login_subscribe.login_appearance == 1;
            case Constants.GET_NOTIFICATION_FRAGMENT:
            case Constants.NOTIFICATION_LIST_FRAGMENT:
                return navigation.notification == null || navigation.notification.notification_appearance == 1;
            case Constants.SELECT_TOPIC_FRAGMENT:
            case Constants.TOPIC_LIST_FRAGMENT:
                return navigation.select_topics == null || navigation.select_topics.topics_appearance == 1;
            case Constants.WEATHER_FRAGMENT:
                return navigation.enable_weather == null || navigation.enable_weather.weather_appearance == 1;
            case Constants.READING_FRAGMENT:
                return navigation.reader_experience == null || navigation.reader_experience.reader_appearance == 1;
            default:
                return true;
        }
    }

    public void showProgress() {
        showProgressDialog();
    }

    public void hideProgress() {
        hideProgressDialog();
    }

    public void completeOnboarding() {
        Prefs.setOnboardingShown();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
