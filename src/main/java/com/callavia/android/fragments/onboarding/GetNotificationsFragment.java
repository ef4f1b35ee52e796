/*
 * Builds the notification intro from the optional notification page in the navigation config,
 * using a default page when none is set. The two buttons hand a fragment constant to
 * showNextFragment from OnboardingFragment.
 */
package com.callavia.android.fragments.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;
import com.callavia.android.databinding.FragmentGetNotificationsBinding;
import com.callavia.android.models.Navigation;
import com.callavia.android.utilities.Configuration;
import com.callavia.android.utilities.Constants;
import com.callavia.android.utilities.Utility;

/**
 * Onboarding step that introduces push notifications. Accepting opens the notification topics,
 * skipping goes on to the topic selection intro.
 */
public class GetNotificationsFragment extends OnboardingFragment {

    public GetNotificationsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentGetNotificationsBinding binding = FragmentGetNotificationsBinding.inflate(inflater, container, false);

        // Accept takes the selected button style and skip the unselected one.
        Utility.setSelectedButtonColors(binding.bSign);
        Utility.setUnselectedButtonColors(binding.bSkip);

        // Used as is when the navigation config or its notification page is null, so the reads
        // below need no null checks on the page itself.
        Navigation.NotificationPage notification = new Navigation.NotificationPage();

        if (Configuration.getNavigation() != null && Configuration.getNavigation().notification != null) {
            notification = Configuration.getNavigation().notification;
        }

        // A null or empty cover image leaves the image view as it is.
        if (notification.cover_image != null && !notification.cover_image.isEmpty()) {
            Picasso.get().load(notification.cover_image).into(binding.ivNotifications);
        }

        // Accepting goes to the notification list, skipping goes to the topic intro.
        binding.bSign.setOnClickListener(view -> showNextFragment(Constants.NOTIFICATION_LIST_FRAGMENT));
        binding.bSkip.setOnClickListener(view -> showNextFragment(Constants.SELECT_TOPIC_FRAGMENT));

        return binding.getRoot();
    }
}
