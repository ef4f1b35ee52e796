/*
 * Builds the topic intro from the optional select_topics entry of the navigation config, falling
 * back to a default when it is missing. Each button passes a fragment constant to showNextFragment
 * from OnboardingFragment.
 */
package com.callavia.android.fragments.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;
import com.callavia.android.databinding.FragmentSelectTopicsBinding;
import com.callavia.android.models.Navigation;
import com.callavia.android.utilities.Configuration;
import com.callavia.android.utilities.Constants;
import com.callavia.android.utilities.Utility;

/**
 * Onboarding step that introduces the For You topics. Accepting opens the topic list, skipping
 * goes on to the weather step.
 */
public class SelectTopicsFragment extends OnboardingFragment {

    public SelectTopicsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentSelectTopicsBinding binding = FragmentSelectTopicsBinding.inflate(inflater, container, false);

        // Accept takes the selected button colours and skip the unselected ones.
        Utility.setSelectedButtonColors(binding.bSign);
        Utility.setUnselectedButtonColors(binding.bSkip);

        // Used unchanged when the config or its select_topics is null, which keeps the field reads
        // below free of null checks on it.
        Navigation.SelectTopics select_topics = new Navigation.SelectTopics();

        if (Configuration.getNavigation() != null && Configuration.getNavigation().select_topics != null) {
            select_topics = Configuration.getNavigation().select_topics;
        }

        // The cover loads only for a non-empty address; otherwise the image view is left as the
        // layout set it.
        if (select_topics.cover_image != null && !select_topics.cover_image.isEmpty()) {
            Picasso.get().load(select_topics.cover_image).into(binding.ivTop);
        }

        // Accepting leads to the topic list, skipping leads to the weather step.
        binding.bSign.setOnClickListener(view -> showNextFragment(Constants.TOPIC_LIST_FRAGMENT));
        binding.bSkip.setOnClickListener(view -> showNextFragment(Constants.WEATHER_FRAGMENT));

        return binding.getRoot();
    }
}
