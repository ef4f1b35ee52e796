/*
 * Bottom sheet of diagnostic values. It shows the stored profile selection, fixed build values,
 * the user id or an anonymous label, and the push token. Its select-profile button calls back to
 * the listener set in create(). In onStart the sheet is sized to 90% of the window height, opened
 * fully, and snapped back open whenever a drag begins.
 */
package com.callavia.android.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.callavia.android.R;
import com.callavia.android.databinding.DialogDebugBinding;
import com.callavia.android.db.Prefs;

public class DialogDebugMenu extends BottomSheetDialogFragment {

	private DialogDebugBinding binding;
	/**
	 * Set in onStart and used by the callback to reopen the sheet.
	 */
	private BottomSheetBehavior behavior = null;
	private OnSelectProfileClickListener listener;

	/**
	 * The only way to give the sheet its listener. It is not saved in the instance state.
	 */
	public static void create(FragmentManager fm, OnSelectProfileClickListener listener) {
		DialogDebugMenu dialog = new DialogDebugMenu();
		dialog.listener = listener;
		dialog.show(fm, "dialog");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Recreated by the system, the sheet has no listener, which only create() gives it, so it
		// closes.
		if (listener == null) dismiss();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		binding = DialogDebugBinding.inflate(inflater, container, false);
		binding.tvSelectedProfile.setText(String.valueOf(Prefs.getSelectedAppManVersion()));
		// Fixed values written into the code, not read from the build at run time.
		binding.tvVersionNumber.setText(String.valueOf(2024012311));
		binding.tvBuildNumber.setText("9.10.1");
		// Uses the anonymous label when no user id is stored.
		binding.tvUuid.setText(Prefs.getUserId() != null ? Prefs.getUserId() : getString(R.string.anonymous));
		binding.tvFCMToken.setText(Prefs.getFirebaseToken());
		binding.tvUrl.setText("https://news.example/");
		binding.tvAppmanProfile.setText("YOUR_APPMAN_PROFILE_ID");
		binding.tvSelectProfile.setOnClickListener(v -> {
			this.listener.onSelectProfile();
		});
		return binding.getRoot();
	}

	/**
	 * Casts the context to Activity to reach the window manager, so the sheet must be shown from
	 * an activity.
	 */
	private int getWindowHeight() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics.heightPixels;
	}

	@Override
	public int getTheme() {
		return R.style.AppBottomSheetDialogTheme;
	}

	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();
		if (dialog != null) {
			//noinspection ConstantConditions
			View bottomSheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
			ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
			// For example, a window 2000 pixels high gives a sheet 1800 pixels high.
			layoutParams.height = getWindowHeight() * 90 / 100;
			bottomSheet.setLayoutParams(layoutParams);
			behavior = BottomSheetBehavior.from(bottomSheet);
			behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
			behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
				@Override
				public void onStateChanged(@NonNull View bottomSheet, int newState) {
					// Reopening the sheet as soon as a drag starts keeps it from being collapsed
					// or dragged shut.
					if (newState == BottomSheetBehavior.STATE_DRAGGING) {
						behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
					}
				}

				@Override
				public void onSlide(@NonNull View bottomSheet, float slideOffset) {
				}
			});
		}
	}

	/**
	 * Implemented by the caller of create() to handle a tap on the select-profile button.
	 */
	public interface OnSelectProfileClickListener {
		void onSelectProfile();
	}
}
