/*
 * Looks up every widget of the profile screen layout once and keeps each in a typed, non-null
 * public field, so screen code reads fields instead of searching by id. Callers use either inflate
 * overload, which builds the layout and hands its root to bind, or call bind directly on a view
 * tree that is already inflated. bind checks the ids in a fixed order and gives back a complete
 * object, or throws naming the first id it could not find. After that the object only hands out
 * the stored references, with the ScrollView root returned from getRoot.
 */
package com.callavia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.callavia.android.R;

/**
 * Holds no state besides the view references. Every field is final and set once in the private
 * constructor, so an instance always matches the single view tree it was bound to. Binding the
 * same tree twice gives two objects that share those views.
 */
public final class FragmentProfileBinding implements ViewBinding {
  /**
   * Returned by getRoot. It is the same object as svMain, because bind passes the cast root into
   * both constructor slots.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * The thirteen ind fields all have type ImageView. Because bind assigns each lookup result to an
   * ImageView local, a view with a matching id but another widget class makes bind throw
   * ClassCastException rather than store it.
   */
  @NonNull
  public final ImageView indAboutUs;

  @NonNull
  public final ImageView indArticleContent;

  @NonNull
  public final ImageView indContact;

  @NonNull
  public final ImageView indFavorites;

  @NonNull
  public final ImageView indLogin;

  @NonNull
  public final ImageView indLogout;

  @NonNull
  public final ImageView indNewsletter;

  @NonNull
  public final ImageView indNotification;

  @NonNull
  public final ImageView indPolicy;

  @NonNull
  public final ImageView indReadingExperience;

  @NonNull
  public final ImageView indSubscribe;

  @NonNull
  public final ImageView indTerms;

  @NonNull
  public final ImageView indWeather;

  /**
   * These three icon views are checked the same way as the ind fields: found by id, then required
   * to be ImageView instances.
   */
  @NonNull
  public final ImageView ivLoginIcon;

  @NonNull
  public final ImageView ivLogoutIcon;

  @NonNull
  public final ImageView ivSubscribeIcon;

  /**
   * The eight line fields have the plain View type. Any widget class with the matching id is
   * accepted, and the only failure case is that the id is absent.
   */
  @NonNull
  public final View lineArticleContent;

  @NonNull
  public final View lineFavorites;

  @NonNull
  public final View lineLogin;

  @NonNull
  public final View lineLogout;

  @NonNull
  public final View lineNewsletter;

  @NonNull
  public final View lineReadingExperience;

  @NonNull
  public final View lineSubscribe;

  @NonNull
  public final View lineWeather;

  /**
   * The thirteen ll fields must be LinearLayout instances. A different container class under one
   * of these ids fails at the assignment in bind.
   */
  @NonNull
  public final LinearLayout llAbout;

  @NonNull
  public final LinearLayout llContact;

  @NonNull
  public final LinearLayout llFavorites;

  @NonNull
  public final LinearLayout llLogin;

  @NonNull
  public final LinearLayout llLogout;

  @NonNull
  public final LinearLayout llNewsletter;

  @NonNull
  public final LinearLayout llNotification;

  @NonNull
  public final LinearLayout llPolicy;

  @NonNull
  public final LinearLayout llReadingExperience;

  @NonNull
  public final LinearLayout llSubscribe;

  @NonNull
  public final LinearLayout llTerms;

  @NonNull
  public final LinearLayout llTextSettings;

  @NonNull
  public final LinearLayout llWeather;

  /**
   * Never looked up by id. bind casts the root view itself into this field, so it always refers to
   * the same object as rootView and getRoot.
   */
  @NonNull
  public final ScrollView svMain;

  /**
   * The TextView fields go through the same lookup and type check. tvAppSetting is the only one
   * whose resource id (tv_app_setting) is not spelled like its field name, so searches by id name
   * need that spelling.
   */
  @NonNull
  public final TextView tvAbout;

  @NonNull
  public final TextView tvAboutUs;

  @NonNull
  public final TextView tvAccount;

  @NonNull
  public final TextView tvAppSetting;

  @NonNull
  public final TextView tvArticleContent;

  @NonNull
  public final TextView tvContact;

  @NonNull
  public final TextView tvFavorites;

  @NonNull
  public final TextView tvLogin;

  @NonNull
  public final TextView tvLogout;

  @NonNull
  public final TextView tvNewsletter;

  @NonNull
  public final TextView tvNotificationSettings;

  @NonNull
  public final TextView tvNotifications;

  @NonNull
  public final TextView tvPolicy;

  @NonNull
  public final TextView tvReadingExperience;

  @NonNull
  public final TextView tvSubscribe;

  @NonNull
  public final TextView tvTermsOfUse;

  @NonNull
  public final TextView tvUserName;

  @NonNull
  public final TextView tvWeather;

  /**
   * Private, so bind is the only way to get an instance. bind reaches this call only after every
   * lookup came back non-null, which is what lets each parameter keep its NonNull promise.
   */
  private FragmentProfileBinding(@NonNull ScrollView rootView, @NonNull ImageView indAboutUs,
      @NonNull ImageView indArticleContent, @NonNull ImageView indContact,
      @NonNull ImageView indFavorites, @NonNull ImageView indLogin, @NonNull ImageView indLogout,
      @NonNull ImageView indNewsletter, @NonNull ImageView indNotification,
      @NonNull ImageView indPolicy, @NonNull ImageView indReadingExperience,
      @NonNull ImageView indSubscribe, @NonNull ImageView indTerms, @NonNull ImageView indWeather,
      @NonNull ImageView ivLoginIcon, @NonNull ImageView ivLogoutIcon,
      @NonNull ImageView ivSubscribeIcon, @NonNull View lineArticleContent,
      @NonNull View lineFavorites, @NonNull View lineLogin, @NonNull View lineLogout,
      @NonNull View lineNewsletter, @NonNull View lineReadingExperience,
      @NonNull View lineSubscribe, @NonNull View lineWeather, @NonNull LinearLayout llAbout,
      @NonNull LinearLayout llContact, @NonNull LinearLayout llFavorites,
      @NonNull LinearLayout llLogin, @NonNull LinearLayout llLogout,
      @NonNull LinearLayout llNewsletter, @NonNull LinearLayout llNotification,
      @NonNull LinearLayout llPolicy, @NonNull LinearLayout llReadingExperience,
      @NonNull LinearLayout llSubscribe, @NonNull LinearLayout llTerms,
      @NonNull LinearLayout llTextSettings, @NonNull LinearLayout llWeather,
      @NonNull ScrollView svMain, @NonNull TextView tvAbout, @NonNull TextView tvAboutUs,
      @NonNull TextView tvAccount, @NonNull TextView tvAppSetting,
      @NonNull TextView tvArticleContent, @NonNull TextView tvContact,
      @NonNull TextView tvFavorites, @NonNull TextView tvLogin, @NonNull TextView tvLogout,
      @NonNull TextView tvNewsletter, @NonNull TextView tvNotificationSettings,
      @NonNull TextView tvNotifications, @NonNull TextView tvPolicy,
      @NonNull TextView tvReadingExperience, @NonNull TextView tvSubscribe,
      @NonNull TextView tvTermsOfUse, @NonNull TextView tvUserName, @NonNull TextView tvWeather) {
    this.rootView = rootView;
    this.indAboutUs = indAboutUs;
    this.indArticleContent = indArticleContent;
    this.indContact = indContact;
    this.indFavorites = indFavorites;
    this.indLogin = indLogin;
    this.indLogout = indLogout;
    this.indNewsletter = indNewsletter;
    this.indNotification = indNotification;
    this.indPolicy = indPolicy;
    this.indReadingExperience = indReadingExperience;
    this.indSubscribe = indSubscribe;
    this.indTerms = indTerms;
    this.indWeather = indWeather;
    this.ivLoginIcon = ivLoginIcon;
    this.ivLogoutIcon = ivLogoutIcon;
    this.ivSubscribeIcon = ivSubscribeIcon;
    this.lineArticleContent = lineArticleContent;
    this.lineFavorites = lineFavorites;
    this.lineLogin = lineLogin;
    this.lineLogout = lineLogout;
    this.lineNewsletter = lineNewsletter;
    this.lineReadingExperience = lineReadingExperience;
    this.lineSubscribe = lineSubscribe;
    this.lineWeather = lineWeather;
    this.llAbout = llAbout;
    this.llContact = llContact;
    this.llFavorites = llFavorites;
    this.llLogin = llLogin;
    this.llLogout = llLogout;
    this.llNewsletter = llNewsletter;
    this.llNotification = llNotification;
    this.llPolicy = llPolicy;
    this.llReadingExperience = llReadingExperience;
    this.llSubscribe = llSubscribe;
    this.llTerms = llTerms;
    this.llTextSettings = llTextSettings;
    this.llWeather = llWeather;
    this.svMain = svMain;
    this.tvAbout = tvAbout;
    this.tvAboutUs = tvAboutUs;
    this.tvAccount = tvAccount;
    this.tvAppSetting = tvAppSetting;
    this.tvArticleContent = tvArticleContent;
    this.tvContact = tvContact;
    this.tvFavorites = tvFavorites;
    this.tvLogin = tvLogin;
    this.tvLogout = tvLogout;
    this.tvNewsletter = tvNewsletter;
    this.tvNotificationSettings = tvNotificationSettings;
    this.tvNotifications = tvNotifications;
    this.tvPolicy = tvPolicy;
    this.tvReadingExperience = tvReadingExperience;
    this.tvSubscribe = tvSubscribe;
    this.tvTermsOfUse = tvTermsOfUse;
    this.tvUserName = tvUserName;
    this.tvWeather = tvWeather;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // Always the view tree's top node. Fragment or activity code passes it to the framework as the
    // content view.
    return rootView;
  }

  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attaching. The inflated root therefore gets no layout parameters from
    // a container, and the caller must add it to the hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false to the inflater, even when attaching is asked for. The inflater then
    // returns the layout's own root, which bind needs, instead of the parent. A non-null parent is
    // still used to build matching layout parameters for that root.
    View root = inflater.inflate(R.layout.fragment_profile, parent, false);
    // Attaching is done by hand after inflation. The caller must therefore give a non-null parent
    // whenever attachToParent is true, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after any attach. A missing view is therefore reported only after the root
    // has already been added to the parent.
    return bind(root);
  }

  /**
   * Works on any view whose tree holds the profile layout's ids. The root must itself be a
   * ScrollView, because it is cast twice. The result is either fully filled or the method throws.
   * No partial binding and no null return is possible.
   */
  @NonNull
  public static FragmentProfileBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds that view's resource id.
    int id;
    // The block label lets any failed lookup jump straight to the error path with one break. The
    // success path leaves only through the return inside the block, so the code after the block
    // runs only on failure.
    missingId: {
      id = R.id.indAboutUs;
      // The found view is assigned to a typed local. A view found under this id but of another
      // class therefore fails with ClassCastException here, not later when a caller uses the
      // field.
      ImageView indAboutUs = ViewBindings.findChildViewById(rootView, id);
      if (indAboutUs == null) {
        break missingId;
      }

      id = R.id.indArticleContent;
      ImageView indArticleContent = ViewBindings.findChildViewById(rootView, id);
      if (indArticleContent == null) {
        break missingId;
      }

      id = R.id.indContact;
      ImageView indContact = ViewBindings.findChildViewById(rootView, id);
      if (indContact == null) {
        break missingId;
      }

      id = R.id.indFavorites;
      ImageView indFavorites = ViewBindings.findChildViewById(rootView, id);
      if (indFavorites == null) {
        break missingId;
      }

      id = R.id.indLogin;
      ImageView indLogin = ViewBindings.findChildViewById(rootView, id);
      if (indLogin == null) {
        break missingId;
      }

      id = R.id.indLogout;
      ImageView indLogout = ViewBindings.findChildViewById(rootView, id);
      if (indLogout == null) {
        break missingId;
      }

      id = R.id.indNewsletter;
      ImageView indNewsletter = ViewBindings.findChildViewById(rootView, id);
      if (indNewsletter == null) {
        break missingId;
      }

      id = R.id.indNotification;
      ImageView indNotification = ViewBindings.findChildViewById(rootView, id);
      if (indNotification == null) {
        break missingId;
      }

      id = R.id.indPolicy;
      ImageView indPolicy = ViewBindings.findChildViewById(rootView, id);
      if (indPolicy == null) {
        break missingId;
      }

      id = R.id.indReadingExperience;
      ImageView indReadingExperience = ViewBindings.findChildViewById(rootView, id);
      if (indReadingExperience == null) {
        break missingId;
      }

      id = R.id.indSubscribe;
      ImageView indSubscribe = ViewBindings.findChildViewById(rootView, id);
      if (indSubscribe == null) {
        break missingId;
      }

      id = R.id.indTerms;
      ImageView indTerms = ViewBindings.findChildViewById(rootView, id);
      if (indTerms == null) {
        break missingId;
      }

      id = R.id.indWeather;
      ImageView indWeather = ViewBindings.findChildViewById(rootView, id);
      if (indWeather == null) {
        break missingId;
      }

      id = R.id.ivLoginIcon;
      ImageView ivLoginIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivLoginIcon == null) {
        break missingId;
      }

      id = R.id.ivLogoutIcon;
      ImageView ivLogoutIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivLogoutIcon == null) {
        break missingId;
      }

      id = R.id.ivSubscribeIcon;
      ImageView ivSubscribeIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivSubscribeIcon == null) {
        break missingId;
      }

      id = R.id.lineArticleContent;
      // Assigned to a plain View. For the line entries only a null result can stop the binding.
      View lineArticleContent = ViewBindings.findChildViewById(rootView, id);
      if (lineArticleContent == null) {
        break missingId;
      }

      id = R.id.lineFavorites;
      View lineFavorites = ViewBindings.findChildViewById(rootView, id);
      if (lineFavorites == null) {
        break missingId;
      }

      id = R.id.lineLogin;
      View lineLogin = ViewBindings.findChildViewById(rootView, id);
      if (lineLogin == null) {
        break missingId;
      }

      id = R.id.lineLogout;
      View lineLogout = ViewBindings.findChildViewById(rootView, id);
      if (lineLogout == null) {
        break missingId;
      }

      id = R.id.lineNewsletter;
      View lineNewsletter = ViewBindings.findChildViewById(rootView, id);
      if (lineNewsletter == null) {
        break missingId;
      }

      id = R.id.lineReadingExperience;
      View lineReadingExperience = ViewBindings.findChildViewById(rootView, id);
      if (lineReadingExperience == null) {
        break missingId;
      }

      id = R.id.lineSubscribe;
      View lineSubscribe = ViewBindings.findChildViewById(rootView, id);
      if (lineSubscribe == null) {
        break missingId;
      }

      id = R.id.lineWeather;
      View lineWeather = ViewBindings.findChildViewById(rootView, id);
      if (lineWeather == null) {
        break missingId;
      }

      id = R.id.llAbout;
      LinearLayout llAbout = ViewBindings.findChildViewById(rootView, id);
      if (llAbout == null) {
        break missingId;
      }

      id = R.id.llContact;
      LinearLayout llContact = ViewBindings.findChildViewById(rootView, id);
      if (llContact == null) {
        break missingId;
      }

      id = R.id.llFavorites;
      LinearLayout llFavorites = ViewBindings.findChildViewById(rootView, id);
      if (llFavorites == null) {
        break missingId;
      }

      id = R.id.llLogin;
      LinearLayout llLogin = ViewBindings.findChildViewById(rootView, id);
      if (llLogin == null) {
        break missingId;
      }

      id = R.id.llLogout;
      LinearLayout llLogout = ViewBindings.findChildViewById(rootView, id);
      if (llLogout == null) {
        break missingId;
      }

      id = R.id.llNewsletter;
      LinearLayout llNewsletter = ViewBindings.findChildViewById(rootView, id);
      if (llNewsletter == null) {
        break missingId;
      }

      id = R.id.llNotification;
      LinearLayout llNotification = ViewBindings.findChildViewById(rootView, id);
      if (llNotification == null) {
        break missingId;
      }

      id = R.id.llPolicy;
      LinearLayout llPolicy = ViewBindings.findChildViewById(rootView, id);
      if (llPolicy == null) {
        break missingId;
      }

      id = R.id.llReadingExperience;
      LinearLayout llReadingExperience = ViewBindings.findChildViewById(rootView, id);
      if (llReadingExperience == null) {
        break missingId;
      }

      id = R.id.llSubscribe;
      LinearLayout llSubscribe = ViewBindings.findChildViewById(rootView, id);
      if (llSubscribe == null) {
        break missingId;
      }

      id = R.id.llTerms;
      LinearLayout llTerms = ViewBindings.findChildViewById(rootView, id);
      if (llTerms == null) {
        break missingId;
      }

      id = R.id.llTextSettings;
      LinearLayout llTextSettings = ViewBindings.findChildViewById(rootView, id);
      if (llTextSettings == null) {
        break missingId;
      }

      id = R.id.llWeather;
      LinearLayout llWeather = ViewBindings.findChildViewById(rootView, id);
      if (llWeather == null) {
        break missingId;
      }

      // The root is cast rather than searched for by id. If the root is not a ScrollView, this
      // line throws ClassCastException, and the constructor call below casts the same object
      // again.
      ScrollView svMain = (ScrollView) rootView;

      id = R.id.tvAbout;
      TextView tvAbout = ViewBindings.findChildViewById(rootView, id);
      if (tvAbout == null) {
        break missingId;
      }

      id = R.id.tvAboutUs;
      TextView tvAboutUs = ViewBindings.findChildViewById(rootView, id);
      if (tvAboutUs == null) {
        break missingId;
      }

      id = R.id.tvAccount;
      TextView tvAccount = ViewBindings.findChildViewById(rootView, id);
      if (tvAccount == null) {
        break missingId;
      }

      // The id constant is spelled with underscores while the local and field are camel case.
      // Renaming either side must keep the other in step.
      id = R.id.tv_app_setting;
      TextView tvAppSetting = ViewBindings.findChildViewById(rootView, id);
      if (tvAppSetting == null) {
        break missingId;
      }

      id = R.id.tvArticleContent;
      TextView tvArticleContent = ViewBindings.findChildViewById(rootView, id);
      if (tvArticleContent == null) {
        break missingId;
      }

      id = R.id.tvContact;
      TextView tvContact = ViewBindings.findChildViewById(rootView, id);
      if (tvContact == null) {
        break missingId;
      }

      id = R.id.tvFavorites;
      TextView tvFavorites = ViewBindings.findChildViewById(rootView, id);
      if (tvFavorites == null) {
        break missingId;
      }

      id = R.id.tvLogin;
      TextView tvLogin = ViewBindings.findChildViewById(rootView, id);
      if (tvLogin == null) {
        break missingId;
      }

      id = R.id.tvLogout;
      TextView tvLogout = ViewBindings.findChildViewById(rootView, id);
      if (tvLogout == null) {
        break missingId;
      }

      id = R.id.tvNewsletter;
      TextView tvNewsletter = ViewBindings.findChildViewById(rootView, id);
      if (tvNewsletter == null) {
        break missingId;
      }

      id = R.id.tvNotificationSettings;
      TextView tvNotificationSettings = ViewBindings.findChildViewById(rootView, id);
      if (tvNotificationSettings == null) {
        break missingId;
      }

      id = R.id.tvNotifications;
      TextView tvNotifications = ViewBindings.findChildViewById(rootView, id);
      if (tvNotifications == null) {
        break missingId;
      }

      id = R.id.tvPolicy;
      TextView tvPolicy = ViewBindings.findChildViewById(rootView, id);
      if (tvPolicy == null) {
        break missingId;
      }

      id = R.id.tvReadingExperience;
      TextView tvReadingExperience = ViewBindings.findChildViewById(rootView, id);
      if (tvReadingExperience == null) {
        break missingId;
      }

      id = R.id.tvSubscribe;
      TextView tvSubscribe = ViewBindings.findChildViewById(rootView, id);
      if (tvSubscribe == null) {
        break missingId;
      }

      id = R.id.tvTermsOfUse;
      TextView tvTermsOfUse = ViewBindings.findChildViewById(rootView, id);
      if (tvTermsOfUse == null) {
        break missingId;
      }

      id = R.id.tvUserName;
      TextView tvUserName = ViewBindings.findChildViewById(rootView, id);
      if (tvUserName == null) {
        break missingId;
      }

      id = R.id.tvWeather;
      TextView tvWeather = ViewBindings.findChildViewById(rootView, id);
      if (tvWeather == null) {
        break missingId;
      }

      // Reached only when all lookups succeeded. The cast root is passed twice, once as rootView
      // and once as svMain, so both fields hold one object.
      return new FragmentProfileBinding((ScrollView) rootView, indAboutUs, indArticleContent,
          indContact, indFavorites, indLogin, indLogout, indNewsletter, indNotification, indPolicy,
          indReadingExperience, indSubscribe, indTerms, indWeather, ivLoginIcon, ivLogoutIcon,
          ivSubscribeIcon, lineArticleContent, lineFavorites, lineLogin, lineLogout, lineNewsletter,
          lineReadingExperience, lineSubscribe, lineWeather, llAbout, llContact, llFavorites,
          llLogin, llLogout, llNewsletter, llNotification, llPolicy, llReadingExperience,
          llSubscribe, llTerms, llTextSettings, llWeather, svMain, tvAbout, tvAboutUs, tvAccount,
          tvAppSetting, tvArticleContent, tvContact, tvFavorites, tvLogin, tvLogout, tvNewsletter,
          tvNotificationSettings, tvNotifications, tvPolicy, tvReadingExperience, tvSubscribe,
          tvTermsOfUse, tvUserName, tvWeather);
    }
    // Turns the numeric id left by the last lookup into a readable name of the form
    // package:id/entry. For example, if tv_app_setting were the first missing id, the message
    // would end in ":id/tv_app_setting". Ids checked after that one are never looked at, so only
    // the first missing view in check order is named.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws NullPointerException rather than returning null. No caller ever receives a binding
    // with a missing view, and a layout that lacks an expected view fails at bind time.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
