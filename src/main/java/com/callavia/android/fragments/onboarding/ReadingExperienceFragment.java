/*
 * Shows the two landing choices, with texts from the navigation config where they are set. A tap
 * on either group writes the choice to Prefs right away, and showSelection redraws both circles
 * from Prefs, so the screen always matches what is stored. The save button, which calls
 * completeOnboarding, only appears when onboardingActivity is set.
 */
package com.callavia.android.fragments.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.callavia.android.R;
import com.callavia.android.databinding.FragmentReadingExperienceBinding;
import com.callavia.android.db.Prefs;
import com.callavia.android.models.Navigation;
import com.callavia.android.utilities.Configuration;
import com.callavia.android.utilities.Utility;

/**
 * Lets the reader land on the news feed or on the e-edition. The choice is stored with
 * Prefs.setEEdition, which puts the e-edition tab first. The last onboarding step, and a screen of
 * its own from the profile.
 */
public class ReadingExperienceFragment extends OnboardingFragment {

    /**
     * A field because select and showSelection redraw the circles after onCreateView.
     */
    private FragmentReadingExperienceBinding binding;

    public ReadingExperienceFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentReadingExperienceBinding.inflate(inflater, container, false);

        // Left as an empty default when the navigation config or its reader_experience is null.
        Navigation.ReaderExperience reader_experience = new Navigation.ReaderExperience();

        if (Configuration.getNavigation() != null && Configuration.getNavigation().reader_experience != null) {
            reader_experience = Configuration.getNavigation().reader_experience;
        }

        // Each of the four texts is replaced only when the config value is non-empty; otherwise
        // the layout's own text stays.
        if (reader_experience.landing_1_title != null && !reader_experience.landing_1_title.isEmpty())
            binding.tvDigital.setText(reader_experience.landing_1_title);
        if (reader_experience.landing_1_description != null && !reader_experience.landing_1_description.isEmpty())
            binding.tvDigitalDescription.setText(reader_experience.landing_1_description);
        if (reader_experience.landing_2_title != null && !reader_experience.landing_2_title.isEmpty())
            binding.tvEEdition.setText(reader_experience.landing_2_title);
        if (reader_experience.landing_2_description != null && !reader_experience.landing_2_description.isEmpty())
            binding.tvEEditionDescription.setText(reader_experience.landing_2_description);

        binding.clMain.setBackgroundColor(Configuration.getSectionBackgroundColor());
        binding.tvHeader.setTextColor(Configuration.getSectionHeaderColor());
        binding.tvHeaderDescription.setTextColor(Configuration.getSectionTextColor());

        // The circle, title and description of each choice all act as one tap target.
        for (View view : new View[]{binding.ivDigital, binding.tvDigital, binding.tvDigitalDescription}) {
            view.setOnClickListener(v -> select(false));
        }
        for (View view : new View[]{binding.ivEEdition, binding.tvEEdition, binding.tvEEditionDescription}) {
            view.setOnClickListener(v -> select(true));
        }
        // Draws the stored choice when the screen opens.
        showSelection();

        // Only onboarding moves on from here; elsewhere the back arrow leaves the screen.
        binding.bSave.setVisibility(onboardingActivity == null ? View.GONE : View.VISIBLE);
        // The listener is set even when the button is hidden, but a gone view takes no taps.
        binding.bSave.setOnClickListener(v -> completeOnboarding());
        Utility.setSelectedButtonColors(binding.bSave);

        return binding.getRoot();
    }

    /**
     * The tap is saved immediately, so outside onboarding, where there is no save button, the
     * choice still sticks.
     */
    private void select(boolean isEEdition) {
        Prefs.setEEdition(isEEdition);
        showSelection();
    }

    private void showSelection() {
        // Exactly one circle shows as selected: the e-edition one when the pref is true, the
        // digital one otherwise.
        boolean isEEdition = Prefs.isEEdition();
        binding.ivDigital.setImageResource(isEEdition ? R.drawable.circle_not_selected : R.drawable.circle_selected);
        binding.ivEEdition.setImageResource(isEEdition ? R.drawable.circle_selected : R.drawable.circle_not_selected);
    }
}
