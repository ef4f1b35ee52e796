/*
 * Binds the main action-bar layout to six required views: three images, a linear container and two
 * text views. inflate loads the layout with a detached root and hands it to bind, which finds each
 * child by id and keeps it in a final field. A missing child aborts with an exception that names
 * its id. The public fields never change after construction, and getRoot returns the root passed
 * to bind.
 */
package com.callavia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.callavia.android.R;

public final class ActionbarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imgHeaderLogo;

  @NonNull
  public final ImageView ivAction;

  @NonNull
  public final ImageView ivBackImgTop;

  @NonNull
  public final LinearLayout llWeather;

  @NonNull
  public final TextView tvTemperature;

  @NonNull
  public final TextView tvWeatherIcon;

  private ActionbarBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imgHeaderLogo,
      @NonNull ImageView ivAction, @NonNull ImageView ivBackImgTop,
      @NonNull LinearLayout llWeather, @NonNull TextView tvTemperature,
      @NonNull TextView tvWeatherIcon) {
    this.rootView = rootView;
    this.imgHeaderLogo = imgHeaderLogo;
    this.ivAction = ivAction;
    this.ivBackImgTop = ivBackImgTop;
    this.llWeather = llWeather;
    this.tvTemperature = tvTemperature;
    this.tvWeatherIcon = tvWeatherIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActionbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here whatever the caller asks for, and the attach step below adds the
    // view itself, so bind always gets the inflated root rather than the parent.
    View root = inflater.inflate(R.layout.actionbar, parent, false);
    // A true flag with a null parent fails at addView, so callers attaching must pass a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionbarBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Ids are checked in the order the fields are declared, and id is overwritten before each
    // lookup. If llWeather is missing, for example, the three images are found, id ends as
    // R.id.llWeather, and the two text views are skipped.
    missingId: {
      id = R.id.img_header_logo;
      ImageView imgHeaderLogo = ViewBindings.findChildViewById(rootView, id);
      if (imgHeaderLogo == null) {
        break missingId;
      }

      id = R.id.ivAction;
      ImageView ivAction = ViewBindings.findChildViewById(rootView, id);
      if (ivAction == null) {
        break missingId;
      }

      id = R.id.ivBackImgTop;
      ImageView ivBackImgTop = ViewBindings.findChildViewById(rootView, id);
      if (ivBackImgTop == null) {
        break missingId;
      }

      id = R.id.llWeather;
      LinearLayout llWeather = ViewBindings.findChildViewById(rootView, id);
      if (llWeather == null) {
        break missingId;
      }

      id = R.id.tvTemperature;
      TextView tvTemperature = ViewBindings.findChildViewById(rootView, id);
      if (tvTemperature == null) {
        break missingId;
      }

      id = R.id.tvWeatherIcon;
      TextView tvWeatherIcon = ViewBindings.findChildViewById(rootView, id);
      if (tvWeatherIcon == null) {
        break missingId;
      }

      // Reached only when all six lookups succeed. The root must be a ConstraintLayout for the
      // cast to pass.
      return new ActionbarBinding((ConstraintLayout) rootView, imgHeaderLogo, ivAction, ivBackImgTop,
          llWeather, tvTemperature, tvWeatherIcon);
    }
    // getResourceName turns the numeric id into its package, type and entry name so the message
    // identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
