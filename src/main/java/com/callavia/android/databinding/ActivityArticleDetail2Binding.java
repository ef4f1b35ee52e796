/*
 * Binds the second article-detail screen layout: seventeen directly found views plus three
 * included sub-layouts, each wrapped in its own binding. inflate loads the layout with a detached
 * ConstraintLayout root and passes it to bind. bind looks up every required view in a fixed order,
 * and for each include it finds the include's root view and binds it with that layout's own
 * binding class. The first missing id aborts the whole bind with an exception naming it. The
 * resulting fields are final, so a binding always refers to the view tree it was built from.
 */
package com.callavia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.callavia.android.R;

public final class ActivityArticleDetail2Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView author;

  @NonNull
  public final Button bLoadMore;

  /**
   * This field holds a nested binding rather than a view. Its own getRoot gives the included view,
   * and its fields reach the views inside it.
   */
  @NonNull
  public final LayoutRestrictedBinding clRestricted;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final FragmentContainerView fcSlider;

  @NonNull
  public final FrameLayout flContainer;

  /**
   * Like clRestricted, this field stores the binding of an included layout, built from the view
   * found under R.id.include_ad.
   */
  @NonNull
  public final IncludeBannerAdsBinding includeAd;

  @NonNull
  public final ArticleItemBinding includeArticle;

  @NonNull
  public final ImageView ivGrid;

  @NonNull
  public final NestedScrollView nestedScroll;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final RecyclerView rvImageCollection;

  @NonNull
  public final TextView textSliderTitle;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView tvByline;

  @NonNull
  public final TextView tvSection;

  @NonNull
  public final WebView webViewFooter;

  private ActivityArticleDetail2Binding(@NonNull ConstraintLayout rootView, @NonNull TextView author,
      @NonNull Button bLoadMore, @NonNull LayoutRestrictedBinding clRestricted,
      @NonNull TextView dateText, @NonNull FragmentContainerView fcSlider,
      @NonNull FrameLayout flContainer, @NonNull IncludeBannerAdsBinding includeAd,
      @NonNull ArticleItemBinding includeArticle, @NonNull ImageView ivGrid,
      @NonNull NestedScrollView nestedScroll, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView recyclerView, @NonNull RecyclerView rvImageCollection,
      @NonNull TextView textSliderTitle, @NonNull TextView title, @NonNull TextView tvByline,
      @NonNull TextView tvSection, @NonNull WebView webViewFooter) {
    this.rootView = rootView;
    this.author = author;
    this.bLoadMore = bLoadMore;
    this.clRestricted = clRestricted;
    this.dateText = dateText;
    this.fcSlider = fcSlider;
    this.flContainer = flContainer;
    this.includeAd = includeAd;
    this.includeArticle = includeArticle;
    this.ivGrid = ivGrid;
    this.nestedScroll = nestedScroll;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.rvImageCollection = rvImageCollection;
    this.textSliderTitle = textSliderTitle;
    this.title = title;
    this.tvByline = tvByline;
    this.tvSection = tvSection;
    this.webViewFooter = webViewFooter;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityArticleDetail2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * As with the one-argument form, the root is inflated without attaching, so bind always receives
   * the layout's own root.
   */
  @NonNull
  public static ActivityArticleDetail2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_article_detail_2, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityArticleDetail2Binding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Every lookup sets id first, so on a break the exception names the first missing view in this
    // order. For example, if ivGrid is missing, author through include_article are found and their
    // include bindings are built, and nested_scroll onward are never searched.
    missingId: {
      id = R.id.author;
      TextView author = ViewBindings.findChildViewById(rootView, id);
      if (author == null) {
        break missingId;
      }

      id = R.id.bLoadMore;
      Button bLoadMore = ViewBindings.findChildViewById(rootView, id);
      if (bLoadMore == null) {
        break missingId;
      }

      id = R.id.clRestricted;
      // The include's root is fetched as a plain View, because only its nested binding needs the
      // concrete type.
      View clRestricted = ViewBindings.findChildViewById(rootView, id);
      if (clRestricted == null) {
        break missingId;
      }
      // The nested bind runs before dateText is looked up, so any exception it throws surfaces
      // before the remaining ids of this layout are checked.
      LayoutRestrictedBinding binding_clRestricted = LayoutRestrictedBinding.bind(clRestricted);

      id = R.id.dateText;
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = R.id.fcSlider;
      FragmentContainerView fcSlider = ViewBindings.findChildViewById(rootView, id);
      if (fcSlider == null) {
        break missingId;
      }

      id = R.id.fl_container;
      FrameLayout flContainer = ViewBindings.findChildViewById(rootView, id);
      if (flContainer == null) {
        break missingId;
      }

      id = R.id.include_ad;
      View includeAd = ViewBindings.findChildViewById(rootView, id);
      if (includeAd == null) {
        break missingId;
      }
      // Built immediately after its view is found, so the include bindings are created in the same
      // order as the lookups.
      IncludeBannerAdsBinding binding_includeAd = IncludeBannerAdsBinding.bind(includeAd);

      id = R.id.include_article;
      View includeArticle = ViewBindings.findChildViewById(rootView, id);
      if (includeArticle == null) {
        break missingId;
      }
      // The third include follows the same pattern: find the root by include_article, then wrap it
      // with the include's own bind.
      ArticleItemBinding binding_includeArticle = ArticleItemBinding.bind(includeArticle);

      id = R.id.ivGrid;
      ImageView ivGrid = ViewBindings.findChildViewById(rootView, id);
      if (ivGrid == null) {
        break missingId;
      }

      id = R.id.nested_scroll;
      NestedScrollView nestedScroll = ViewBindings.findChildViewById(rootView, id);
      if (nestedScroll == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.rvImageCollection;
      RecyclerView rvImageCollection = ViewBindings.findChildViewById(rootView, id);
      if (rvImageCollection == null) {
        break missingId;
      }

      id = R.id.text_slider_title;
      TextView textSliderTitle = ViewBindings.findChildViewById(rootView, id);
      if (textSliderTitle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.tvByline;
      TextView tvByline = ViewBindings.findChildViewById(rootView, id);
      if (tvByline == null) {
        break missingId;
      }

      id = R.id.tvSection;
      TextView tvSection = ViewBindings.findChildViewById(rootView, id);
      if (tvSection == null) {
        break missingId;
      }

      id = R.id.webViewFooter;
      WebView webViewFooter = ViewBindings.findChildViewById(rootView, id);
      if (webViewFooter == null) {
        break missingId;
      }

      // Reached only after all twenty lookups and the three nested binds succeed. The root must be
      // a ConstraintLayout for the cast to pass.
      return new ActivityArticleDetail2Binding((ConstraintLayout) rootView, author, bLoadMore,
          binding_clRestricted, dateText, fcSlider, flContainer, binding_includeAd,
          binding_includeArticle, ivGrid, nestedScroll, progressBar, recyclerView, rvImageCollection,
          textSliderTitle, title, tvByline, tvSection, webViewFooter);
    }
    // Only ids checked directly in this method reach this line. Failures inside the nested binds
    // are thrown from those calls instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
