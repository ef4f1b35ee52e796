/*
 * Gives typed access to the ten required child views of the card_feature layout, whose root is a
 * MaterialCardView. Both inflate overloads create the hierarchy and then delegate to bind, which
 * is also the entry point for an already-inflated view. bind looks up each id in a fixed order and
 * builds the instance only when all ten are found. Otherwise it throws a NullPointerException
 * naming the first missing resource.
 */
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
import com.google.android.material.imageview.ShapeableImageView;
import com.callavia.android.R;

/**
 * A {@link ViewBinding} implementation for the {@code card_feature.xml} layout file.
 */
public final class CardFeatureBinding implements ViewBinding {
  /**
   * This field holds the top-level view that {@link #getRoot()} returns from. You probably want to
   * use {@link #getRoot()} instead.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageButton bSave;

  @NonNull
  public final ImageButton bShare;

  /**
   * A MaterialCardView like the root, but bound as a separate view looked up by R.id.cvPlay.
   */
  @NonNull
  public final MaterialCardView cvPlay;

  @NonNull
  public final ImageView ivPlay;

  /**
   * Declared as ShapeableImageView, so the view with id ivThumb must be of that type or the
   * assignment in bind fails with ClassCastException.
   */
  @NonNull
  public final ShapeableImageView ivThumb;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvFlag;

  @NonNull
  public final TextView tvSection;

  @NonNull
  public final TextView tvSource;

  @NonNull
  public final TextView tvTitle;

  /**
   * Called only from bind once every lookup has succeeded; the argument order must match the
   * return statement there.
   */
  private CardFeatureBinding(@NonNull MaterialCardView rootView, @NonNull ImageButton bSave,
      @NonNull ImageButton bShare, @NonNull MaterialCardView cvPlay, @NonNull ImageView ivPlay,
      @NonNull ShapeableImageView ivThumb, @NonNull TextView tvDate, @NonNull TextView tvFlag,
      @NonNull TextView tvSection, @NonNull TextView tvSource, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.bSave = bSave;
    this.bShare = bShare;
    this.cvPlay = cvPlay;
    this.ivPlay = ivPlay;
    this.ivThumb = ivThumb;
    this.tvDate = tvDate;
    this.tvFlag = tvFlag;
    this.tvSection = tvSection;
    this.tvSource = tvSource;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    // Returns the MaterialCardView that was given to bind; this is the view to place in a list or
    // parent.
    return rootView;
  }

  /**
   * Inflate a new view hierarchy from the specified xml resource. Throw {@link NullPointerException}
   * if a missing view is found.
   */
  @NonNull
  public static CardFeatureBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and stays detached until the
    // caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  /**
   * Inflate a new view hierarchy from the specified xml resource. Throw {@link NullPointerException}
   * if a missing view is found.
   */
  @NonNull
  public static CardFeatureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching the view; parent, when given, only shapes
    // the root's layout params.
    View root = inflater.inflate(R.layout.card_feature, parent, false);
    if (attachToParent) {
      // Requires parent to be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    // If bind throws here, a root that was already added to parent stays attached.
    return bind(root);
  }

  /**
   * Bind existing views inside the provided layout. Throw {@link NullPointerException} if a missing
   * view is found.
   *
   * @param rootView the existing views hierarchy
   */
  @NonNull
  public static CardFeatureBinding bind(@NonNull View rootView) {
    // Resource id of the first required view that could not be found
    final int missingId;
    // Lookups run in a fixed order and stop at the first null. For example, if bSave, bShare and
    // cvPlay are found but ivPlay is not, missingId is R.id.ivPlay and the six lookups after it
    // are skipped.
    ImageButton bSave = ViewBindings.findChildViewById(rootView, R.id.bSave);
    if (bSave == null) {
      missingId = R.id.bSave;
    }
    else {
      ImageButton bShare = ViewBindings.findChildViewById(rootView, R.id.bShare);
      if (bShare == null) {
        missingId = R.id.bShare;
      }
      else {
        MaterialCardView cvPlay = ViewBindings.findChildViewById(rootView, R.id.cvPlay);
        if (cvPlay == null) {
          missingId = R.id.cvPlay;
        }
        else {
          ImageView ivPlay = ViewBindings.findChildViewById(rootView, R.id.ivPlay);
          if (ivPlay == null) {
            missingId = R.id.ivPlay;
          }
          else {
            ShapeableImageView ivThumb = ViewBindings.findChildViewById(rootView, R.id.ivThumb);
            if (ivThumb == null) {
              missingId = R.id.ivThumb;
            }
            else {
              TextView tvDate = ViewBindings.findChildViewById(rootView, R.id.tvDate);
              if (tvDate == null) {
                missingId = R.id.tvDate;
              }
              else {
                TextView tvFlag = ViewBindings.findChildViewById(rootView, R.id.tvFlag);
                if (tvFlag == null) {
                  missingId = R.id.tvFlag;
                }
                else {
                  TextView tvSection = ViewBindings.findChildViewById(rootView, R.id.tvSection);
                  if (tvSection == null) {
                    missingId = R.id.tvSection;
                  }
                  else {
                    TextView tvSource = ViewBindings.findChildViewById(rootView, R.id.tvSource);
                    if (tvSource == null) {
                      missingId = R.id.tvSource;
                    }
                    else {
                      TextView tvTitle = ViewBindings.findChildViewById(rootView, R.id.tvTitle);
                      if (tvTitle == null) {
                        missingId = R.id.tvTitle;
                      }
                      else {
                        // The cast requires the bound root to be a MaterialCardView; any other
                        // root type throws ClassCastException here.
                        return new CardFeatureBinding((MaterialCardView) rootView, bSave, bShare,
                            cvPlay, ivPlay, ivThumb, tvDate, tvFlag, tvSection, tvSource, tvTitle);
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    // Every null branch falls through to here with missingId set to the id that failed, and
    // getResourceName turns that id into a readable resource name for the message.
    throw new NullPointerException("Missing required view with ID: ".concat(
        rootView.getResources().getResourceName(missingId)));
  }
}
