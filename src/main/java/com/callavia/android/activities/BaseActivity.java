package com.callavia.android.activities;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.callavia.android.R;
import com.callavia.android.utilities.Configuration;
import com.callavia.android.utilities.Constants;
import com.callavia.android.utilities.OpenAssetUtils;

/**
 * Shared base of the app's screens: a blocking progress dialog, the plain title bar, interstitial ads, the
 * notification permission request and the opening of a tapped push notification's asset.
 */
public class BaseActivity extends AppCompatActivity {

    private Dialog progressDialog;

    /**
     * Registered with the activity, as the Activity Result API requires. A grant shows nothing by
     * itself; the audio notification appears on the player's next state change.
     */
    public final ActivityResultLauncher<String> notificationPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
            });

    /**
     * The dialog cannot be cancelled, so every show needs a matching hideProgressDialog().
     */
    public void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new Dialog(this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.prograss_bar_dialog);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        progressDialog.show();
    }

    /**
     * Safe from any thread: Dialog.dismiss() hands itself to the UI thread, which the web page
     * bridge of ExternalWebViewActivity relies on.
     */
    public void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * The title bar of the app's plain screens: the title in the configured navigation colours and a
     * back arrow that closes the screen.
     */
    public void setupTitleBar(CharSequence title) {
        TextView titleTextView = setupBackBar(R.layout.actionbar_title).findViewById(R.id.text_title);
        titleTextView.setText(title);
        titleTextView.setTextColor(Configuration.getNavBarTextColor());
    }

    /**
     * Shows the layout as the action bar, in the configured navigation colours, with its back
     * arrow (ivBackImgTop) closing the screen; returns the layout's view.
     */
    public View setupBackBar(int layout) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(Configuration.getNavBarColor()));
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(layout);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | actionBar.getDisplayOptions());
        View view = actionBar.getCustomView();
        ImageView back = view.findViewById(R.id.ivBackImgTop);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(v -> finish());
        back.setColorFilter(Configuration.getNavBarTextColor());
        getWindow().setStatusBarColor(Configuration.getNavBarColor());
        return view;
    }

    /**
     * Loads one interstitial and shows it as soon as it arrives.
     */
    public void showInterstitalAd(String adUnit) {
        InterstitialAd.load(this, adUnit, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                interstitialAd.show(BaseActivity.this);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // No ad: the screen simply stays as it is.
            }
        });
    }

    /**
     * A push carries an asset id, opened as an article, or a URL, opened in the web view; the id
     * wins when both are present.
     */
    public void openAssetFromNotification(Bundle extras) {
        String assetId = extras.getString(Constants.ASSET_ID);
        if (assetId != null && !assetId.isEmpty()) {
            OpenAssetUtils.openAsset(this, assetId, Constants.ASSETS_ARTICLE, "notification");
        } else {
            ExternalWebViewActivity.create(this, extras.getString(Constants.ASSET_URL));
        }
    }
}
