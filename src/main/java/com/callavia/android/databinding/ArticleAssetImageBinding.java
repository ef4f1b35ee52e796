/*
 * Binds the article_asset_image layout, a LinearLayout root with an image and two text views.
 * inflate inflates the layout and passes the root to bind. bind looks up image_article,
 * text_byline and text_content in that order. It returns an instance holding all three, or throws
 * a NullPointerException naming the first id it could not find.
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

public final class ArticleAssetImageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imageArticle;

  @NonNull
  public final TextView textByline;

  @NonNull
  public final TextView textContent;

  /**
   * Private, so instances exist only after bind has confirmed all three views are non-null.
   */
  private ArticleAssetImageBinding(@NonNull LinearLayout rootView, @NonNull ImageView imageArticle,
      @NonNull TextView textByline, @NonNull TextView textContent) {
    this.rootView = rootView;
    this.imageArticle = imageArticle;
    this.textByline = textByline;
    this.textContent = textContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ArticleAssetImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ArticleAssetImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so parent only supplies layout params; a true attachToParent adds
    // the root afterward and then parent must not be null.
    View root = inflater.inflate(R.layout.article_asset_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ArticleAssetImageBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id reported in the exception below.
    int id;
    missingId: {
      // Checked first, then text_byline, then text_content; if both text views are absent, the
      // message names text_byline.
      id = R.id.image_article;
      ImageView imageArticle = ViewBindings.findChildViewById(rootView, id);
      if (imageArticle == null) {
        break missingId;
      }

      id = R.id.text_byline;
      TextView textByline = ViewBindings.findChildViewById(rootView, id);
      if (textByline == null) {
        break missingId;
      }

      id = R.id.text_content;
      TextView textContent = ViewBindings.findChildViewById(rootView, id);
      if (textContent == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new ArticleAssetImageBinding((LinearLayout) rootView, imageArticle, textByline,
          textContent);
    }
    // Only a break reaches here, with id set to the lookup that failed; its resource name goes
    // into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
