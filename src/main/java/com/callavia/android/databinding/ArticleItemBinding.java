/*
 * Binds the article_item layout, a ConstraintLayout root with an article image, a next icon and
 * two text views. inflate inflates the layout and passes the root to bind. bind looks up the four
 * children in a fixed order. It returns a fully populated instance, or it throws a
 * NullPointerException naming the first id it could not find.
 */
package com.callavia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.callavia.android.R;

public final class ArticleItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as ShapeableImageView, unlike ivNext, so the iv_article view in the layout must be that
   * class or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final ShapeableImageView ivArticle;

  @NonNull
  public final ImageView ivNext;

  @NonNull
  public final TextView tvArticleTitle;

  @NonNull
  public final TextView tvNextarticle;

  /**
   * Private, so every instance has passed bind's null checks on all four views.
   */
  private ArticleItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ShapeableImageView ivArticle, @NonNull ImageView ivNext,
      @NonNull TextView tvArticleTitle, @NonNull TextView tvNextarticle) {
    this.rootView = rootView;
    this.ivArticle = ivArticle;
    this.ivNext = ivNext;
    this.tvArticleTitle = tvArticleTitle;
    this.tvNextarticle = tvNextarticle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ArticleItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ArticleItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so parent only provides layout params; a true attachToParent adds the
    // root below and then needs a non-null parent.
    View root = inflater.inflate(R.layout.article_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ArticleItemBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id reported in the exception below.
    int id;
    missingId: {
      // The order is iv_article, iv_next, tv_article_title, tv_nextarticle; for example, a layout
      // lacking only tv_article_title passes two checks and breaks on the third.
      id = R.id.iv_article;
      ShapeableImageView ivArticle = ViewBindings.findChildViewById(rootView, id);
      if (ivArticle == null) {
        break missingId;
      }

      id = R.id.iv_next;
      ImageView ivNext = ViewBindings.findChildViewById(rootView, id);
      if (ivNext == null) {
        break missingId;
      }

      id = R.id.tv_article_title;
      TextView tvArticleTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvArticleTitle == null) {
        break missingId;
      }

      id = R.id.tv_nextarticle;
      TextView tvNextarticle = ViewBindings.findChildViewById(rootView, id);
      if (tvNextarticle == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new ArticleItemBinding((ConstraintLayout) rootView, ivArticle, ivNext, tvArticleTitle,
          tvNextarticle);
    }
    // Reached only by a break, with id left at the failed lookup; its resource name goes into the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
