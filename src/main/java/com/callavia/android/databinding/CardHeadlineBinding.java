package com.callavia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.callavia.android.R;

/**
 * A {@link ViewBinding} implementation for the {@code card_headline.xml} layout file.
 */
public final class CardHeadlineBinding implements ViewBinding {
  /**
   * This field holds the top-level view that {@link #getRoot()} returns from. You probably want to
   * use {@link #getRoot()} instead.
   */
  @NonNull
  private final MaterialCardView rootView;

  /**
   * These ids use long names such as saveButton and titleTextView, unlike bSave and tvTitle in the
   * other card layouts. Code that handles several card bindings cannot share field names with this
   * one.
   */
  @NonNull
  public final TextView dateTextView;

  @NonNull
  public final TextView flagTextView;

  @NonNull
  public final ImageView ivSound;

  @NonNull
  public final ImageButton saveButton;

  @NonNull
  public final ImageButton shareButton;

  @NonNull
  public final TextView sourceTextView;

  @NonNull
  public final TextView titleTextView;

  /**
   * Every argument has already been checked non-null by bind, which is the only caller.
   */
  private CardHeadlineBinding(@NonNull MaterialCardView rootView, @NonNull TextView dateTextView,
      @NonNull TextView flagTextView, @NonNull ImageView ivSound, @NonNull ImageButton saveButton,
      @NonNull ImageButton shareButton, @NonNull TextView sourceTextView,
      @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.dateTextView = dateTextView;
    this.flagTextView = flagTextView;
    this.ivSound = ivSound;
    this.saveButton = saveButton;
    this.shareButton = shareButton;
    this.sourceTextView = sourceTextView;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  /**
   * Inflate a new view hierarchy from the specified xml resource. Throw {@link NullPointerException}
   * if a missing view is found.
   */
  @NonNull
  public static CardHeadlineBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the card gets default layout params and is not attached.
    return inflate(inflater, null, false);
  }

  /**
   * Inflate a new view hierarchy from the specified xml resource. Throw {@link NullPointerException}
   * if a missing view is found.
   */
  @NonNull
  public static CardHeadlineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so that bind receives this card's root rather than the parent.
    View root = inflater.inflate(R.layout.card_headline, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException here.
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
  public static CardHeadlineBinding bind(@NonNull View rootView) {
    // Resource id of the first required view that could not be found
    final int missingId;
    // Seven lookups run in field order. The first absent id stops the chain and is the only one
    // reported.
    TextView dateTextView = ViewBindings.findChildViewById(rootView, R.id.dateTextView);
    if (dateTextView == null) {
      missingId = R.id.dateTextView;
    }
    else {
      TextView flagTextView = ViewBindings.findChildViewById(rootView, R.id.flagTextView);
      if (flagTextView == null) {
        missingId = R.id.flagTextView;
      }
      else {
        ImageView ivSound = ViewBindings.findChildViewById(rootView, R.id.ivSound);
        if (ivSound == null) {
          missingId = R.id.ivSound;
        }
        else {
          ImageButton saveButton = ViewBindings.findChildViewById(rootView, R.id.saveButton);
          if (saveButton == null) {
            missingId = R.id.saveButton;
          }
          else {
            ImageButton shareButton = ViewBindings.findChildViewById(rootView, R.id.shareButton);
            if (shareButton == null) {
              missingId = R.id.shareButton;
            }
            else {
              TextView sourceTextView = ViewBindings.findChildViewById(rootView, R.id.sourceTextView);
              if (sourceTextView == null) {
                missingId = R.id.sourceTextView;
              }
              else {
                TextView titleTextView = ViewBindings.findChildViewById(rootView, R.id.titleTextView);
                if (titleTextView == null) {
                  missingId = R.id.titleTextView;
                }
                else {
                  // The cast throws ClassCastException unless rootView is a MaterialCardView.
                  return new CardHeadlineBinding((MaterialCardView) rootView, dateTextView,
                      flagTextView, ivSound, saveButton, shareButton, sourceTextView, titleTextView);
                }
              }
            }
          }
        }
      }
    }
    // getResourceName throws Resources.NotFoundException if missingId is unknown to rootView's
    // resources.
    throw new NullPointerException("Missing required view with ID: ".concat(
        rootView.getResources().getResourceName(missingId)));
  }
}
