package com.callavia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.callavia.android.R;
import com.callavia.android.utilities.ScrollableTextView;

import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator;

/**
 * A {@link ViewBinding} implementation for the {@code article_slider_component.xml} layout file.
 */
public final class ArticleSliderComponentBinding implements ViewBinding {
  /**
   * This field holds the top-level view that {@link #getRoot()} returns from. You probably want to
   * use {@link #getRoot()} instead.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * All four view fields are non-null, since bind returns an instance only after finding every one
   * of them.
   */
  @NonNull
  public final ScrollingPagerIndicator indicator;

  @NonNull
  public final TextView tvByline;

  @NonNull
  public final ScrollableTextView tvContent;

  @NonNull
  public final ViewPager2 vpFragments;

  private ArticleSliderComponentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ScrollingPagerIndicator indicator, @NonNull TextView tvByline,
      @NonNull ScrollableTextView tvContent, @NonNull ViewPager2 vpFragments) {
    this.rootView = rootView;
    this.indicator = indicator;
    this.tvByline = tvByline;
    this.tvContent = tvContent;
    this.vpFragments = vpFragments;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflate a new view hierarchy from the specified xml resource. Throw {@link NullPointerException}
   * if a missing view is found.
   */
  @NonNull
  public static ArticleSliderComponentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflate a new view hierarchy from the specified xml resource. Throw {@link NullPointerException}
   * if a missing view is found.
   */
  @NonNull
  public static ArticleSliderComponentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that bind receives this layout's root. With attachToParent
    // set, the root is then added as the parent's last child.
    View root = inflater.inflate(R.layout.article_slider_component, parent, false);
    if (attachToParent) {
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
  public static ArticleSliderComponentBinding bind(@NonNull View rootView) {
    // Resource id of the first required view that could not be found
    final int missingId;
    // Views are looked up in field order. Only the first absent id is reported, even when several
    // are missing.
    ScrollingPagerIndicator indicator = ViewBindings.findChildViewById(rootView, R.id.indicator);
    if (indicator == null) {
      missingId = R.id.indicator;
    }
    else {
      TextView tvByline = ViewBindings.findChildViewById(rootView, R.id.tvByline);
      if (tvByline == null) {
        missingId = R.id.tvByline;
      }
      else {
        ScrollableTextView tvContent = ViewBindings.findChildViewById(rootView, R.id.tvContent);
        if (tvContent == null) {
          missingId = R.id.tvContent;
        }
        else {
          ViewPager2 vpFragments = ViewBindings.findChildViewById(rootView, R.id.vpFragments);
          if (vpFragments == null) {
            missingId = R.id.vpFragments;
          }
          else {
            // The cast throws ClassCastException unless rootView is a ConstraintLayout.
            return new ArticleSliderComponentBinding((ConstraintLayout) rootView, indicator,
                tvByline, tvContent, vpFragments);
          }
        }
      }
    }
    // getResourceName gives the id in package:type/entry form. It throws
    // Resources.NotFoundException if the id is unknown to these resources.
    throw new NullPointerException("Missing required view with ID: ".concat(
        rootView.getResources().getResourceName(missingId)));
  }
}
