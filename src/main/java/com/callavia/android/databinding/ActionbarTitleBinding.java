/*
 * Binds the title action-bar layout, whose RelativeLayout root holds a back image and a title text
 * view. inflate creates the root and calls bind, which requires both children and fails naming the
 * first one it cannot find.
 */
package com.callavia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.callavia.android.R;

public final class ActionbarTitleBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivBackImgTop;

  @NonNull
  public final TextView textTitle;

  private ActionbarTitleBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivBackImgTop,
      @NonNull TextView textTitle) {
    this.rootView = rootView;
    this.ivBackImgTop = ivBackImgTop;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionbarTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActionbarTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is never attached by the inflater itself, so the optional addView below is the only
    // attach step.
    View root = inflater.inflate(R.layout.actionbar_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionbarTitleBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Only two lookups: if the back image is missing, the break leaves id at R.id.ivBackImgTop and
    // text_title is not searched.
    missingId: {
      id = R.id.ivBackImgTop;
      ImageView ivBackImgTop = ViewBindings.findChildViewById(rootView, id);
      if (ivBackImgTop == null) {
        break missingId;
      }

      id = R.id.text_title;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      // The root must be a RelativeLayout for this cast to succeed.
      return new ActionbarTitleBinding((RelativeLayout) rootView, ivBackImgTop, textTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
