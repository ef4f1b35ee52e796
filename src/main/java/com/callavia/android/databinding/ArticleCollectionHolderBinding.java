/*
 * Binds the article_collection_holder layout, a ConstraintLayout root with a FragmentContainerView
 * and a title text view. inflate inflates the layout and calls bind. bind finds fcCollection and
 * then tvTitle, and returns a binding only when both exist. Otherwise it throws, naming the first
 * absent id.
 */
package com.callavia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.callavia.android.R;

public final class ArticleCollectionHolderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FragmentContainerView fcCollection;

  /**
   * Looked up by R.id.tvTitle, a different id from the tv_title used by other bindings here, so
   * this layout must use this exact id.
   */
  @NonNull
  public final TextView tvTitle;

  /**
   * Private, so bind is the only way in and both views are non-null when it runs.
   */
  private ArticleCollectionHolderBinding(@NonNull ConstraintLayout rootView,
      @NonNull FragmentContainerView fcCollection, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.fcCollection = fcCollection;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ArticleCollectionHolderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ArticleCollectionHolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params during inflation; attaching happens below and needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.article_collection_holder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ArticleCollectionHolderBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id reported in the exception below.
    int id;
    missingId: {
      // fcCollection is checked first, so if both views are absent, it is the one reported.
      id = R.id.fcCollection;
      FragmentContainerView fcCollection = ViewBindings.findChildViewById(rootView, id);
      if (fcCollection == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new ArticleCollectionHolderBinding((ConstraintLayout) rootView, fcCollection, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
