package com.callavia.android.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.callavia.android.R;
import com.callavia.android.databinding.WebkitBottomDialogBinding;

/**
 * Bottom sheet showing one web page, for example an embedded asset or a live stream.
 */
public class WebkitBottomDialog extends BottomSheetDialogFragment {

    private String url;

    public static void create(String url, FragmentManager fm) {
        WebkitBottomDialog dialog = new WebkitBottomDialog();
        dialog.url = url;
        dialog.show(fm, "dialog");
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebkitBottomDialogBinding binding = WebkitBottomDialogBinding.inflate(inflater, container, false);
        binding.webView.getSettings().setJavaScriptEnabled(true);
        binding.webView.getSettings().setDomStorageEnabled(true);
        // Links open inside the sheet rather than in a browser.
        binding.webView.setWebViewClient(new WebViewClient());
        binding.webView.loadUrl(url);
        return binding.getRoot();
    }

    @Override
    public int getTheme() {
        return R.style.AppBottomSheetDialogTheme;
    }

    /**
     * The sheet opens expanded at 90% of the window and does not drag, so vertical swipes scroll
     * the page instead of moving the sheet.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            View bottomSheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
            ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
            layoutParams.height = getResources().getDisplayMetrics().heightPixels * 90 / 100;
            bottomSheet.setLayoutParams(layoutParams);
            BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            behavior.setDraggable(false);
        }
    }
}
