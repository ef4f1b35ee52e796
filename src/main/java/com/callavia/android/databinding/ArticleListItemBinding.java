package com.callavia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.callavia.android.R;

/**
 * A {@link ViewBinding} implementation for the {@code article_list_item.xml} layout file.
 */
public final class ArticleListItemBinding implements ViewBinding {
  /**
   * This field holds the top-level view that {@link #getRoot()} returns from. You probably want to
   * use {@link #getRoot()} instead.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Never null once constructed, because bind throws instead of building a binding without this
   * view.
   */
  @NonNull
  public final TextView textLabel;

  private ArticleListItemBinding(@NonNull LinearLayout rootView, @NonNull TextView textLabel) {
    this.rootView = rootView;
    this.textLabel = textLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflate a new view hierarchy from the specified xml resource. Throw {@link NullPointerException}
   * if a missing view is found.
   */
  @NonNull
  public static ArticleListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflate a new view hierarchy from the specified xml resource. Throw {@link NullPointerException}
   * if a missing view is found.
   */
  @NonNull
  public static ArticleListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root's layout params are resolved against it. Attaching
    // happens below, so bind always gets the layout root rather than the parent that inflate
    // returns when attaching.
    View root = inflater.inflate(R.layout.article_list_item, parent, false);
    if (attachToParent) {
      // If attachToParent is true and parent is null, this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Bind existing views inside the provided layout. Throw {@link NullPointerException} if a missing
   * view is found.
   *
   * @param rootView the existing views hierarchy
   */
  @NonNull
  public static ArticleListItemBinding bind(@NonNull View rootView) {
    // Resource id of the first required view that could not be found
    final int missingId;
    TextView textLabel = ViewBindings.findChildViewById(rootView, R.id.text_label);
    if (textLabel == null) {
      missingId = R.id.text_label;
    }
    else {
      // The cast throws ClassCastException when rootView is not a LinearLayout, such as the root
      // of another layout.
      return new ArticleListItemBinding((LinearLayout) rootView, textLabel);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(
        rootView.getResources().getResourceName(missingId)));
  }
}
