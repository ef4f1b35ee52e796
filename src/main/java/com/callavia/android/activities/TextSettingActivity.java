/*
 * Lets the user set story text size and dynamic type, saving each change to Prefs at once.
 * onCreate themes the screen from Configuration and seeds the seek bar and switch from Prefs. It
 * then attaches listeners that write back and call updatePreview, which resizes the sample text
 * from the unit and size Prefs now reports.
 */
package com.callavia.android.activities;

import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;

import com.callavia.android.R;
import com.callavia.android.databinding.ActivityTextSettingBinding;
import com.callavia.android.db.Prefs;
import com.callavia.android.utilities.Configuration;

/**
 * Text size of stories: a seven-step size and the dynamic-type switch, both kept in Prefs, which
 * the article screens read. The sample text shows the result at once.
 */
public class TextSettingActivity extends BaseActivity {

    private ActivityTextSettingBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityTextSettingBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupConfiguration();

        binding.clMain.setBackgroundColor(Configuration.getSectionBackgroundColor());
        binding.tvTitle.setTextColor(Configuration.getSectionHeaderColor());
        for (TextView textView : new TextView[]{binding.textSmall, binding.textBig, binding.tvTemplate}) {
            textView.setTextColor(Configuration.getSectionTextColor());
        }

        // The saved step is set before the listener is attached, so seeding the bar neither writes
        // Prefs nor redraws. The last updatePreview call in onCreate draws the first preview
        // instead.
        binding.seekBar.setProgress(Prefs.getFontSetting());
        binding.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This ignores fromUser, so every step passed while dragging is saved, not just
                // the one released on.
                Prefs.setFontSetting(progress);
                updatePreview();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        binding.swDynamic.setChecked(Prefs.isDynamicFontEnabled());
        binding.swDynamic.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Prefs.setDynamicFontEnabled(isChecked);
            updatePreview();
        });

        updatePreview();
    }

    /**
     * Sized as the article screens size their body text.
     */
    private void updatePreview() {
        // The unit comes from getTypedValue and the size from getFontValue, so the preview follows
        // both the step and the dynamic switch as Prefs derives them.
        binding.tvTemplate.setTextSize(Prefs.getTypedValue(), Prefs.getFontValue());
    }

    public void setupConfiguration() {
        setupTitleBar(getString(R.string.text_size));
    }
}
