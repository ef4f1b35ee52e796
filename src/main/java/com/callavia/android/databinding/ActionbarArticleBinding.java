/*
 * Wraps the article action-bar layout: inflate loads the layout and passes its root to bind, and
 * bind looks up six required child views by id and stores them in final fields, so callers can use
 * them without further lookups. bind can also be called on its own for a view that is already
 * inflated. getRoot returns whatever root bind received. If any child is missing, construction
 * stops with an exception that names the first absent id.
 */
package com.callavia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.callavia.android.R;

public final class ActionbarArticleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivBackImgTop;

  @NonNull
  public final ImageView ivBookmark;

  @NonNull
  public final ImageView ivHome;

  @NonNull
  public final ImageView ivLogo;

  @NonNull
  public final ImageView ivShare;

  @NonNull
  public final TextView tvTextSize;

  private ActionbarArticleBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivBackImgTop,
      @NonNull ImageView ivBookmark, @NonNull ImageView ivHome, @NonNull ImageView ivLogo,
      @NonNull ImageView ivShare, @NonNull TextView tvTextSize) {
    this.rootView = rootView;
    this.ivBackImgTop = ivBackImgTop;
    this.ivBookmark = ivBookmark;
    this.ivHome = ivHome;
    this.ivLogo = ivLogo;
    this.ivShare = ivShare;
    this.tvTextSize = tvTextSize;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionbarArticleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActionbarArticleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated detached, with parent used only to resolve the root's layout
    // params, and attaching is done by hand below, so bind receives the same view either way.
    View root = inflater.inflate(R.layout.actionbar_article, parent, false);
    // When attachToParent is true, parent must be non-null or addView fails.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionbarArticleBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Each lookup writes id before searching, in field order, so after a break id names the first
    // missing view. For example, if ivHome is absent, ivBackImgTop and ivBookmark are found, id is
    // R.id.ivHome, and ivLogo onward are never searched.
    missingId: {
      id = R.id.ivBackImgTop;
      ImageView ivBackImgTop = ViewBindings.findChildViewById(rootView, id);
      if (ivBackImgTop == null) {
        break missingId;
      }

      id = R.id.ivBookmark;
      ImageView ivBookmark = ViewBindings.findChildViewById(rootView, id);
      if (ivBookmark == null) {
        break missingId;
      }

      id = R.id.ivHome;
      ImageView ivHome = ViewBindings.findChildViewById(rootView, id);
      if (ivHome == null) {
        break missingId;
      }

      id = R.id.ivLogo;
      ImageView ivLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivLogo == null) {
        break missingId;
      }

      id = R.id.ivShare;
      ImageView ivShare = ViewBindings.findChildViewById(rootView, id);
      if (ivShare == null) {
        break missingId;
      }

      id = R.id.tvTextSize;
      TextView tvTextSize = ViewBindings.findChildViewById(rootView, id);
      if (tvTextSize == null) {
        break missingId;
      }

      // The cast requires the root to be a ConstraintLayout, so a different root type fails here
      // with a ClassCastException even after every child was found.
      return new ActionbarArticleBinding((ConstraintLayout) rootView, ivBackImgTop, ivBookmark,
          ivHome, ivLogo, ivShare, tvTextSize);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
