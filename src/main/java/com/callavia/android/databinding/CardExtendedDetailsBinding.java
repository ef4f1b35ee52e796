package com.callavia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.callavia.android.R;

/**
 * A {@link ViewBinding} implementation for the {@code card_extended_details.xml} layout file.
 */
public final class CardExtendedDetailsBinding implements ViewBinding {
  /**
   * This field holds the top-level view that {@link #getRoot()} returns from. You probably want to
   * use {@link #getRoot()} instead.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * bSave and bShare use the same id names as in card_feature. Each binding searches only under
   * its own root, so the two layouts do not interfere.
   */
  @NonNull
  public final ImageButton bSave;

  @NonNull
  public final ImageButton bShare;

  @NonNull
  public final ImageView ivImage;

  @NonNull
  public final ImageView ivPlay;

  /**
   * Bound only as a view. No adapter or layout manager is set here, so the caller must supply
   * both.
   */
  @NonNull
  public final RecyclerView rvRelatedContent;

  @NonNull
  public final TextView tvFlag;

  @NonNull
  public final TextView tvRelatedCoverage;

  @NonNull
  public final TextView tvSource;

  @NonNull
  public final TextView tvTitle;

  private CardExtendedDetailsBinding(@NonNull LinearLayout rootView, @NonNull ImageButton bSave,
      @NonNull ImageButton bShare, @NonNull ImageView ivImage, @NonNull ImageView ivPlay,
      @NonNull RecyclerView rvRelatedContent, @NonNull TextView tvFlag,
      @NonNull TextView tvRelatedCoverage, @NonNull TextView tvSource, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.bSave = bSave;
    this.bShare = bShare;
    this.ivImage = ivImage;
    this.ivPlay = ivPlay;
    this.rvRelatedContent = rvRelatedContent;
    this.tvFlag = tvFlag;
    this.tvRelatedCoverage = tvRelatedCoverage;
    this.tvSource = tvSource;
    this.tvTitle = tvTitle;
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
  public static CardExtendedDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets default layout params and is not attached.
    return inflate(inflater, null, false);
  }

  /**
   * Inflate a new view hierarchy from the specified xml resource. Throw {@link NullPointerException}
   * if a missing view is found.
   */
  @NonNull
  public static CardExtendedDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is deferred so that bind receives this layout's root and not the parent.
    View root = inflater.inflate(R.layout.card_extended_details, parent, false);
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
  public static CardExtendedDetailsBinding bind(@NonNull View rootView) {
    // Resource id of the first required view that could not be found
    final int missingId;
    // Nine lookups run in field order. The first absent id ends the chain and is the only one
    // reported.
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
        ImageView ivImage = ViewBindings.findChildViewById(rootView, R.id.ivImage);
        if (ivImage == null) {
          missingId = R.id.ivImage;
        }
        else {
          ImageView ivPlay = ViewBindings.findChildViewById(rootView, R.id.ivPlay);
          if (ivPlay == null) {
            missingId = R.id.ivPlay;
          }
          else {
            RecyclerView rvRelatedContent = ViewBindings.findChildViewById(rootView, R.id.rvRelatedContent);
            if (rvRelatedContent == null) {
              missingId = R.id.rvRelatedContent;
            }
            else {
              TextView tvFlag = ViewBindings.findChildViewById(rootView, R.id.tvFlag);
              if (tvFlag == null) {
                missingId = R.id.tvFlag;
              }
              else {
                TextView tvRelatedCoverage = ViewBindings.findChildViewById(rootView, R.id.tvRelatedCoverage);
                if (tvRelatedCoverage == null) {
                  missingId = R.id.tvRelatedCoverage;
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
                      // The cast throws ClassCastException unless rootView is a LinearLayout.
                      return new CardExtendedDetailsBinding((LinearLayout) rootView, bSave, bShare,
                          ivImage, ivPlay, rvRelatedContent, tvFlag, tvRelatedCoverage, tvSource,
                          tvTitle);
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    // missingId is always assigned on this path, because every branch that reaches here sets it.
    throw new NullPointerException("Missing required view with ID: ".concat(
        rootView.getResources().getResourceName(missingId)));
  }
}
