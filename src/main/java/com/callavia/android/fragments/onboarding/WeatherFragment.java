/*
 * Runs an onboarding step with two buttons. Skip logs an unsuccessful tutorial event and goes to
 * the reading step. Sign logs a successful event and calls checkLocationPermission, which calls
 * saveLocation at once when coarse location is granted, or otherwise asks through
 * requestPermissionLauncher. That launcher's callback calls saveLocation when permission is
 * granted and moves on to reading when it is denied. saveLocation reads the last known location,
 * geocodes it on a worker thread and posts back to either advance or show an error dialog.
 */
package com.callavia.android.fragments.onboarding;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.LocationServices;
import com.squareup.picasso.Picasso;
import com.callavia.android.R;
import com.callavia.android.databinding.FragmentWeatherBinding;
import com.callavia.android.db.Prefs;
import com.callavia.android.dialogs.DialogSimpleMessage;
import com.callavia.android.models.Navigation;
import com.callavia.android.utilities.AnalyticsCollector;
import com.callavia.android.utilities.Configuration;
import com.callavia.android.utilities.Constants;
import com.callavia.android.utilities.Utility;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Onboarding step that asks for coarse location and stores the postal code of the last known
 * position as the zip code. Skipping or denying moves on to the reading step.
 */
public class WeatherFragment extends OnboardingFragment {

    private FragmentWeatherBinding binding;
    /**
     * Registered as a field initializer because result launchers must be registered before the
     * fragment is created; launching it later from a click is then allowed.
     */
    private ActivityResultLauncher<String> requestPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
        if (isGranted) {
            saveLocation();
        } else {
            showNextFragment(Constants.READING_FRAGMENT);
        }
    });

    public WeatherFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentWeatherBinding.inflate(inflater, container, false);

        Utility.setSelectedButtonColors(binding.bSign);
        Utility.setUnselectedButtonColors(binding.bSkip);

        // A fresh EnableWeather is used unless configuration supplies one. The cover image is
        // loaded only for a non-empty URL; otherwise the layout's image stays.
        Navigation.EnableWeather enable_weather = new Navigation.EnableWeather();

        if (Configuration.getNavigation() != null && Configuration.getNavigation().enable_weather != null) {
            enable_weather = Configuration.getNavigation().enable_weather;
        }

        if (enable_weather.cover_image != null && !enable_weather.cover_image.isEmpty()) {
            Picasso.get().load(enable_weather.cover_image).into(binding.ivNotifications);
        }

        binding.bSkip.setOnClickListener(view -> {
            // Both buttons send the same af_tutorial_completion event with tutorial id 3 and
            // content Weather. Only af_success differs: false for skip and true for sign.
            Map<String, Object> argMap = new HashMap<>();
            argMap.put("af_success", false);
            argMap.put("af_tutorial_id", 3);
            argMap.put("af_content", "Weather");

            AnalyticsCollector.sendAppsFlyerEvent(requireContext(), "af_tutorial_completion", argMap);

            showNextFragment(Constants.READING_FRAGMENT);
        });

        binding.bSign.setOnClickListener(view -> {
            Map<String, Object> argMap = new HashMap<>();
            argMap.put("af_success", true);
            argMap.put("af_tutorial_id", 3);
            argMap.put("af_content", "Weather");

            AnalyticsCollector.sendAppsFlyerEvent(requireContext(), "af_tutorial_completion", argMap);

            checkLocationPermission();
        });

        return binding.getRoot();
    }

    private void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            saveLocation();
        } else {
            requestPermissionLauncher.launch(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
    }

    @SuppressLint("MissingPermission")
    private void saveLocation() {
        // Progress is hidden on every outcome. On failure the user stays on this step with the
        // dialog, so they can try again or skip.
        showProgress();

        LocationServices.getFusedLocationProviderClient(requireActivity()).getLastLocation().addOnCompleteListener((task) -> {
            // Nothing is done when the user has left this step before the location came.
            if (getContext() == null) return;
            if (task.isSuccessful()) {
                Geocoder geocoder = new Geocoder(requireContext(), Locale.getDefault());

                // The geocoder looks the address up over the network and blocks until it has it,
                // so it runs on its own thread and hands back to the main thread through the view.
                new Thread(() -> {
                    try {
                        Location location = task.getResult();
                        // Asks for at most one address. When none comes back, the zip code is left
                        // as it was, but the step still advances.
                        List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);

                        if (addresses.size() > 0) {
                            Prefs.setZipcode(addresses.get(0).getPostalCode());
                        }

                        binding.getRoot().post(() -> {
                            hideProgress();
                            showNextFragment(Constants.READING_FRAGMENT);
                        });
                    } catch (Exception e) {
                        binding.getRoot().post(() -> {
                            DialogSimpleMessage.create(null, getString(R.string.unable_to_get_location), getChildFragmentManager());
                            hideProgress();
                        });

                        e.printStackTrace();
                    }
                }).start();
            } else {
                // A failed location task is handled directly, since this listener already runs on
                // the main thread.
                DialogSimpleMessage.create(null, getString(R.string.unable_to_get_location), getChildFragmentManager());
                hideProgress();
            }
        });
    }
}
