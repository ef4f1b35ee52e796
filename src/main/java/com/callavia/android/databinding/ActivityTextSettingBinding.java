/*
 * Wraps the views of the activity_text_setting layout in typed final fields, so callers reach them
 * without repeated lookups. The inflate overloads inflate the layout and pass its root to bind.
 * bind can also run on a view that is already inflated. bind checks eight child ids in a fixed
 * order and stops at the first absent one, so every instance it returns has all of its fields set
 * to non-null views.
 */
package com.callavia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.callavia.android.R;

public final class ActivityTextSettingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView: bind fills it by casting the root rather than by a child lookup, so
   * it has no id check of its own.
   */
  @NonNull
  public final ConstraintLayout clMain;

  @NonNull
  public final LinearLayout llTextResize;

  @NonNull
  public final LinearLayout llUseDynamic;

  @NonNull
  public final AppCompatSeekBar seekBar;

  @NonNull
  public final SwitchMaterial swDynamic;

  @NonNull
  public final TextView textBig;

  @NonNull
  public final TextView textSmall;

  @NonNull
  public final TextView tvTemplate;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private so that bind is the only way to get an instance, and bind has already null-checked
   * each view it passes in.
   */
  private ActivityTextSettingBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clMain, @NonNull LinearLayout llTextResize,
      @NonNull LinearLayout llUseDynamic, @NonNull AppCompatSeekBar seekBar,
      @NonNull SwitchMaterial swDynamic, @NonNull TextView textBig, @NonNull TextView textSmall,
      @NonNull TextView tvTemplate, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.clMain = clMain;
    this.llTextResize = llTextResize;
    this.llUseDynamic = llUseDynamic;
    this.seekBar = seekBar;
    this.swDynamic = swDynamic;
    this.textBig = textBig;
    this.textSmall = textSmall;
    this.tvTemplate = tvTemplate;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTextSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the inflater has no parent from which to build
    // layout params for the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTextSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is passed as false here and the attach is done by hand below, so parent only
    // supplies layout params during inflation; when attachToParent is true, parent must be
    // non-null or addView throws.
    View root = inflater.inflate(R.layout.activity_text_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTextSettingBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id reported in the exception below.
    int id;
    missingId: {
      // The cast throws ClassCastException if the view passed in is not a ConstraintLayout, before
      // any child lookup runs.
      ConstraintLayout clMain = (ConstraintLayout) rootView;

      // Lookups run in this order, so when several views are absent only the first in this
      // sequence is reported.
      id = R.id.ll_text_resize;
      LinearLayout llTextResize = ViewBindings.findChildViewById(rootView, id);
      if (llTextResize == null) {
        break missingId;
      }

      id = R.id.ll_use_dynamic;
      LinearLayout llUseDynamic = ViewBindings.findChildViewById(rootView, id);
      if (llUseDynamic == null) {
        break missingId;
      }

      id = R.id.seekBar;
      AppCompatSeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.swDynamic;
      SwitchMaterial swDynamic = ViewBindings.findChildViewById(rootView, id);
      if (swDynamic == null) {
        break missingId;
      }

      id = R.id.text_big;
      TextView textBig = ViewBindings.findChildViewById(rootView, id);
      if (textBig == null) {
        break missingId;
      }

      id = R.id.text_small;
      TextView textSmall = ViewBindings.findChildViewById(rootView, id);
      if (textSmall == null) {
        break missingId;
      }

      id = R.id.tvTemplate;
      TextView tvTemplate = ViewBindings.findChildViewById(rootView, id);
      if (tvTemplate == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new ActivityTextSettingBinding((ConstraintLayout) rootView, clMain, llTextResize,
          llUseDynamic, seekBar, swDynamic, textBig, textSmall, tvTemplate, tvTitle);
    }
    // Reached only through a break, with id left at the lookup that failed. For example, if a
    // layout lacks seekBar, the first two checks pass, the third breaks, and the message names
    // seekBar's resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
