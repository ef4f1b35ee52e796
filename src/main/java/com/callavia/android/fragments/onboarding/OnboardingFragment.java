/*
 * Base for the onboarding steps. Each helper forwards navigation, progress or completion to the
 * host OnboardingActivity, which is held through a weak reference.
 */
package com.callavia.android.fragments.onboarding;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.callavia.android.activities.OnboardingActivity;

import java.lang.ref.WeakReference;

public abstract class OnboardingFragment extends Fragment {

    /**
     * Stays null when the host is not an OnboardingActivity. Every helper then does nothing, and
     * subclasses test it to tell whether they run inside onboarding.
     */
    public WeakReference<OnboardingActivity> onboardingActivity;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if(context instanceof OnboardingActivity)
            this.onboardingActivity = new WeakReference<>((OnboardingActivity)context);
    }

    public void showNextFragment(int id) {
        if(onboardingActivity != null)
            onboardingActivity.get().showFragment(id);
    }
    public void showNextFragment(int id, String password) {
        if(onboardingActivity != null)
            onboardingActivity.get().showFragment(id, password);
    }

    /**
     * With a null name and flags 0, only the top back-stack entry is popped, and the pop runs
     * immediately.
     */
    public void goBack() {
        if(onboardingActivity != null)
            onboardingActivity.get().getSupportFragmentManager().popBackStackImmediate(null, 0);
    }

    public void showProgress() {
        if(onboardingActivity != null)
            onboardingActivity.get().showProgress();
    }
    public void hideProgress() {
        if(onboardingActivity != null)
            onboardingActivity.get().hideProgress();
    }
    public void completeOnboarding() {
        if(onboardingActivity != null)
            onboardingActivity.get().completeOnboarding();
    }
}
