package com.callavia.android.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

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
import com.callavia.android.utilities.Configuration;
import com.callavia.android.utilities.Constants;

/**
 * Hosts the onboarding steps, one fragment at a time, in the order of the fragment ids in
 * Constants. Each step names the next one through showFragment; the last one ends onboarding.
 */
public class OnboardingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityOnboardingBinding binding = ActivityOnboardingBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // After a recreation the fragment manager restores the current step itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frContainer, new LoginFragment())
                    .commit();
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
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frContainer, fragment)
                .addToBackStack(null)
                .commit();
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
