/*
 * Binds the web-view action-bar layout, a RelativeLayout holding five required images. inflate
 * loads the layout detached, optionally adds it to the parent, and then calls bind. bind finds
 * each image by id and stores it in a final field, and getRoot returns the bound root. A missing
 * image ends bind with an exception that names its id.
 */
package com.callavia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.callavia.android.R;

public final class ActionbarWebviewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView icClose;

  @NonNull
  public final ImageView icShare;

  @NonNull
  public final ImageView imgHeaderLogo;

  @NonNull
  public final ImageView ivAction;

  @NonNull
  public final ImageView ivBackImgTop;

  private ActionbarWebviewBinding(@NonNull RelativeLayout rootView, @NonNull ImageView icClose,
      @NonNull ImageView icShare, @NonNull ImageView imgHeaderLogo, @NonNull ImageView ivAction,
      @NonNull ImageView ivBackImgTop) {
    this.rootView = rootView;
    this.icClose = icClose;
    this.icShare = icShare;
    this.imgHeaderLogo = imgHeaderLogo;
    this.ivAction = ivAction;
    this.ivBackImgTop = ivBackImgTop;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionbarWebviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActionbarWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach the view, and the addView below does so only on request, so the
    // parent stays untouched when attachToParent is false.
    View root = inflater.inflate(R.layout.actionbar_webview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionbarWebviewBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Lookups follow the field order, ic_close first, and each one sets id before searching. If
    // imgHeaderLogo is missing, for example, both close and share images have been found, and
    // ivAction and ivBackImgTop are never looked up.
    missingId: {
      id = R.id.ic_close;
      ImageView icClose = ViewBindings.findChildViewById(rootView, id);
      if (icClose == null) {
        break missingId;
      }

      id = R.id.ic_share;
      ImageView icShare = ViewBindings.findChildViewById(rootView, id);
      if (icShare == null) {
        break missingId;
      }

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

      // The cast assumes a RelativeLayout root.
      return new ActionbarWebviewBinding((RelativeLayout) rootView, icClose, icShare, imgHeaderLogo,
          ivAction, ivBackImgTop);
    }
    // id still holds the value set just before the failed lookup, so the message names exactly one
    // view, the first one missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
