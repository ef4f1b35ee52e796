/*
 * Binds the article_asset_box_view layout, a LinearLayout root holding an icon, a nested linear
 * container, two text views and a ScrollableWebView. inflate creates the view tree and defers to
 * bind. bind resolves all five children in a fixed order and either returns a fully populated
 * instance or throws on the first id it cannot find. The fields are final and set once, so a
 * binding stays tied to the view tree it was built from.
 */
package com.callavia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.callavia.android.R;
import com.callavia.android.utilities.ScrollableWebView;

public final class ArticleAssetBoxViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imageLeftDrawable;

  /**
   * A container found by child lookup, held separately from rootView even though both are
   * LinearLayouts.
   */
  @NonNull
  public final LinearLayout linearParent;

  @NonNull
  public final TextView textContent;

  @NonNull
  public final TextView textLabel;

  /**
   * Typed as ScrollableWebView, so the view with id webView in this layout must be that class;
   * otherwise the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final ScrollableWebView webView;

  /**
   * Private, so every instance passes through bind's null checks on all five views.
   */
  private ArticleAssetBoxViewBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imageLeftDrawable, @NonNull LinearLayout linearParent,
      @NonNull TextView textContent, @NonNull TextView textLabel, @NonNull ScrollableWebView webView) {
    this.rootView = rootView;
    this.imageLeftDrawable = imageLeftDrawable;
    this.linearParent = linearParent;
    this.textContent = textContent;
    this.textLabel = textLabel;
    this.webView = webView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ArticleAssetBoxViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ArticleAssetBoxViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so parent only provides layout params; a true attachToParent then adds
    // the root by hand and needs a non-null parent.
    View root = inflater.inflate(R.layout.article_asset_box_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ArticleAssetBoxViewBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id reported in the exception below.
    int id;
    missingId: {
      // Lookups follow this order, so if several views are absent the exception names the earliest
      // one, starting with image_left_drawable.
      id = R.id.image_left_drawable;
      ImageView imageLeftDrawable = ViewBindings.findChildViewById(rootView, id);
      if (imageLeftDrawable == null) {
        break missingId;
      }

      id = R.id.linear_parent;
      LinearLayout linearParent = ViewBindings.findChildViewById(rootView, id);
      if (linearParent == null) {
        break missingId;
      }

      id = R.id.text_content;
      TextView textContent = ViewBindings.findChildViewById(rootView, id);
      if (textContent == null) {
        break missingId;
      }

      id = R.id.text_label;
      TextView textLabel = ViewBindings.findChildViewById(rootView, id);
      if (textLabel == null) {
        break missingId;
      }

      id = R.id.webView;
      ScrollableWebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      return new ArticleAssetBoxViewBinding((LinearLayout) rootView, imageLeftDrawable,
          linearParent, textContent, textLabel, webView);
    }
    // Only a break reaches here; id holds the failed lookup and is turned into a readable resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
