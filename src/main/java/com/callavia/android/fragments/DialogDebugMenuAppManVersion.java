/*
 * Shows a debug bottom sheet that lists the app versions passed to create and lets the user switch
 * to one of them. create keeps the list in a static field, and onCreateView reads it and attaches
 * a VersionAdapter only when the list has entries. onStart sizes the sheet to 90 percent of the
 * window height, expands it and keeps it expanded during drags, so tapping the title is how the
 * sheet gets hidden. Tapping a row opens a confirmation dialog; confirming saves the chosen
 * version in Prefs and restarts the app at AppSetupActivity in a fresh task.
 */
package com.callavia.android.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.callavia.android.R;
import com.callavia.android.activities.AppSetupActivity;
import com.callavia.android.databinding.DialogDebugAppManVersionBinding;
import com.callavia.android.databinding.ItemVersionDialogBinding;
import com.callavia.android.db.Prefs;
import com.callavia.android.models.AppManVersions;

import java.util.ArrayList;
import java.util.List;

public class DialogDebugMenuAppManVersion extends BottomSheetDialogFragment
{
    private DialogDebugAppManVersionBinding binding;
    private BottomSheetBehavior behavior = null;
    /**
     * Static, so the list handed to create is shared by every instance and outlives any one
     * dialog; the adapter reads it directly for each bind and for its count.
     */
    private static List<AppManVersions.AppManVersion> mVersionList = new ArrayList<>();




    /**
     * Sets the shared list before show, so it is in place when onCreateView runs later, once the
     * fragment transaction is carried out.
     */
    public static void create(FragmentManager fm, List<AppManVersions.AppManVersion> pList)
    {
        DialogDebugMenuAppManVersion dialogDebugAppManVersion = new DialogDebugMenuAppManVersion();
        mVersionList = pList;
        dialogDebugAppManVersion.show(fm, "dialog");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        binding = DialogDebugAppManVersionBinding.inflate(inflater, container, false);

        binding.rvVersion.setLayoutManager(new LinearLayoutManager(requireContext()));

        // With a null or empty list no adapter is attached, so the RecyclerView stays blank and
        // never reads the list.
        if(mVersionList != null && mVersionList.size() > 0)
        {
            VersionAdapter adapter = new VersionAdapter();
            binding.rvVersion.setAdapter(adapter);
        }

        // behavior is only assigned in onStart, so this relies on the tap arriving after the
        // sheet has started.
        binding.tvTitle.setOnClickListener(v-> behavior.setState(BottomSheetBehavior.STATE_HIDDEN));

        return binding.getRoot();
    }

    /**
     * Casts the context to Activity, so this works only while the fragment is attached to an
     * Activity; it returns the display height in pixels.
     */
    private int getWindowHeight() {
        // Calculate window height
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    @Override
    public int getTheme()
    {
        return R.style.AppBottomSheetDialogTheme;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int height = getWindowHeight();
            View bottomSheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
            ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
            // Integer math with the multiply first: a 2000 px window gives 2000 * 90 / 100 = 1800
            // px for the sheet.
            layoutParams.height = height * 90 / 100;
            bottomSheet.setLayoutParams(layoutParams);
            // Kept in a field so the title tap listener set in onCreateView can hide the sheet.
            behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    // Every drag is answered by a return to expanded, so the sheet can't be swiped
                    // down and closed.
                    if (newState == BottomSheetBehavior.STATE_DRAGGING)
                        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                }
            });
        }
    }

    /**
     * Asks before switching; only the positive button changes anything.
     */
    private void showConfirmationDialog(AppManVersions.AppManVersion pAppVersion){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.warning);
        builder.setMessage(R.string.the_app_will_now_crash);

        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
            dialog.dismiss();
            // The version is saved before the activity is started, so it is already stored when
            // the restart happens.
            Prefs.setSelectedAppManVersion(pAppVersion.version);

            Intent intent = new Intent(getActivity(), AppSetupActivity.class);
            // CLEAR_TASK with NEW_TASK drops every activity in the current task and starts
            // AppSetupActivity as the root of a new one; finish then closes the host activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            getActivity().finish();
        });

        builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());

        builder.show();
    }

    /**
     * Inner class so a row click can call showConfirmationDialog on the fragment.
     */
    private class VersionAdapter extends RecyclerView.Adapter<VersionHolder>{

        @NonNull
        @Override
        public VersionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new VersionHolder(ItemVersionDialogBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull VersionHolder holder, int position) {
            // Reads the shared static list by position; the label gets an (active) suffix for a
            // version whose isActive returns true.
            AppManVersions.AppManVersion version = mVersionList.get(position);

            if(version.isActive()){
                holder.binding.tvVersionName.setText("version " + version.version + "(active)");
            }else{
                holder.binding.tvVersionName.setText("version " + version.version);
            }

            holder.binding.tvVersionSummary.setText(version.summary);

            // The lambda captures the version bound here, so a recycled holder gets a new listener
            // on each bind.
            holder.itemView.setOnClickListener(v->{
                showConfirmationDialog(version);
            });
        }

        @Override
        public int getItemCount() {
            return mVersionList.size();
        }
    }

    private static class VersionHolder extends RecyclerView.ViewHolder{
        ItemVersionDialogBinding binding;
        public VersionHolder(@NonNull ItemVersionDialogBinding pBinding) {
            super(pBinding.getRoot());
            this.binding = pBinding;
        }
    }

}
