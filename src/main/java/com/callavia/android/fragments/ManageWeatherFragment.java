/*
 * Lets the user pick the weather location with one update button: with the switch on, the host
 * MainActivity finds the current location and posts its zip code through the activity-scoped
 * MainViewModel into the field. Otherwise the typed five-character code is stored and its weather
 * loaded.
 */
package com.callavia.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.callavia.android.R;
import com.callavia.android.activities.MainActivity;
import com.callavia.android.databinding.FragmentManageWeatherBinding;
import com.callavia.android.db.Prefs;
import com.callavia.android.dialogs.DialogSimpleMessage;
import com.callavia.android.global.AppConfiguration;
import com.callavia.android.global.MainViewModel;
import com.callavia.android.utilities.Configuration;
import com.callavia.android.utilities.Utility;

/**
 * Sets the weather location, from the current location or a typed zip code, the way the custom
 * weather block of the feed does. The zip code is stored in Prefs and the weather reloaded.
 */
public class ManageWeatherFragment extends BaseFragment {

    private FragmentManageWeatherBinding binding;

    public ManageWeatherFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentManageWeatherBinding.inflate(inflater, container, false);

        binding.clMain.setBackgroundColor(Configuration.getSectionBackgroundColor());
        binding.tvHeader.setTextColor(Configuration.getSectionHeaderColor());
        for (TextView textView : new TextView[]{binding.tvHeaderDescription, binding.tvUseCurrentLocation, binding.tvZipcodeDescription}) {
            textView.setTextColor(Configuration.getSectionTextColor());
        }
        Utility.setSelectedButtonColors(binding.bUpdate);
        // The field starts with the zip code already held by AppConfiguration.
        binding.etZipcode.setText(AppConfiguration.INSTANCE.getZipcode());

        // The host must be MainActivity; the cast throws for any other activity.
        MainActivity activity = (MainActivity) requireActivity();
        // Scoped to the activity, so this is the same MainViewModel the activity posts zip codes
        // to.
        MainViewModel viewModel = new ViewModelProvider(activity).get(MainViewModel.class);
        binding.bUpdate.setOnClickListener(v -> {
            // With the location switch on, the typed zip code is ignored.
            if (binding.swLocation.isChecked()) {
                activity.updateLocation();
            } else {
                String zipcode = binding.etZipcode.getText().toString();
                Utility.hideKeyboard(activity);
                // Only the length is checked: "1234" shows the invalid zip code dialog and nothing
                // is stored or loaded.
                if (zipcode.length() != 5) {
                    DialogSimpleMessage.create(null, getString(R.string.invalid_zipcode), getChildFragmentManager());
                    return;
                }
                Prefs.setZipcode(zipcode);
                viewModel.loadWeather(zipcode);
            }
        });
        // The activity posts the zip code it found for the current location.
        viewModel.getZipcode().observe(getViewLifecycleOwner(), zipcode -> {
            // An empty value leaves the text the user typed in place.
            if (!zipcode.isEmpty()) {
                binding.etZipcode.setText(zipcode);
            }
        });

        return binding.getRoot();
    }
}
