package com.callavia.android.activities;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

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

        binding.seekBar.setProgress(Prefs.getFontSetting());
        binding.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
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
        binding.tvTemplate.setTextSize(Prefs.getTypedValue(), Prefs.getFontValue());
    }

    public void setupConfiguration() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(Configuration.getNavBarColor()));
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(R.layout.actionbar_title);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | actionBar.getDisplayOptions());
        View view = actionBar.getCustomView();
        TextView titleTextView = view.findViewById(R.id.text_title);
        titleTextView.setText(R.string.text_size);
        ImageView imageView = view.findViewById(R.id.ivBackImgTop);
        imageView.setVisibility(View.VISIBLE);
        imageView.setOnClickListener(v -> finish());
        imageView.setColorFilter(Configuration.getNavBarTextColor());
        titleTextView.setTextColor(Configuration.getNavBarTextColor());
        getWindow().setStatusBarColor(Configuration.getNavBarColor());
    }
}
