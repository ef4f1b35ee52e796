/*
 * Binds the article_asset_text layout, a LinearLayout root with two text labels and a WebView.
 * inflate inflates the layout and hands the root to bind. bind looks up text_label,
 * text_label_bold and webView in that order. It either returns an instance holding all three or
 * throws a NullPointerException naming the first id it could not find.
 */
package com.callavia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.callavia.android.R;

public final class ArticleAssetTextBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView textLabel;

  @NonNull
  public final TextView textLabelBold;

  @NonNull
  public final WebView webView;

  /**
   * Private, so each instance comes from bind with all three views already checked for null.
   */
  private ArticleAssetTextBinding(@NonNull LinearLayout rootView, @NonNull TextView textLabel,
      @NonNull TextView textLabelBold, @NonNull WebView webView) {
    this.rootView = rootView;
    this.textLabel = textLabel;
    this.textLabelBold = textLabelBold;
    this.webView = webView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ArticleAssetTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ArticleAssetTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so parent only shapes layout params; when attachToParent is true the
    // root is added below and parent must be non-null.
    View root = inflater.inflate(R.layout.article_asset_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ArticleAssetTextBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id reported in the exception below.
    int id;
    missingId: {
      // Order matters for the error: with text_label present but text_label_bold absent, the
      // second check breaks and webView is never looked up.
      id = R.id.text_label;
      TextView textLabel = ViewBindings.findChildViewById(rootView, id);
      if (textLabel == null) {
        break missingId;
      }

      id = R.id.text_label_bold;
      TextView textLabelBold = ViewBindings.findChildViewById(rootView, id);
      if (textLabelBold == null) {
        break missingId;
      }

      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout, or ClassCastException is thrown.
      return new ArticleAssetTextBinding((LinearLayout) rootView, textLabel, textLabelBold, webView);
    }
    // Only a break reaches here; id holds the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
