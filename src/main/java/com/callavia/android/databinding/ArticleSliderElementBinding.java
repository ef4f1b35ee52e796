/*
 * Gives typed access to the thirteen child views of the article_slider_element layout, whose root
 * is a ConstraintLayout. Callers either inflate the layout through one of the two inflate methods
 * or hand an existing hierarchy to bind, and both paths end in bind. bind looks up every required
 * view by id and builds the instance only if all are found. The first id that cannot be found ends
 * the lookup with a NullPointerException naming that resource, so a returned binding never holds a
 * null view. The fields are final and are set once in the private constructor.
 */
package com.callavia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.callavia.android.R;
import com.callavia.android.mediaplayer.VideoPlayerView;

/**
 * A {@link ViewBinding} implementation for the {@code article_slider_element.xml} layout file.
 */
public final class ArticleSliderElementBinding implements ViewBinding {
  /**
   * This field holds the top-level view that {@link #getRoot()} returns from. You probably want to
   * use {@link #getRoot()} instead.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clAudio;

  @NonNull
  public final AppCompatImageView ivAudioPlay;

  @NonNull
  public final ImageView ivInfo;

  @NonNull
  public final ImageView ivPlay;

  @NonNull
  public final ImageView ivThumb;

  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final TextView tvAudioTitle;

  @NonNull
  public final TextView tvByline;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvLength;

  @NonNull
  public final TextView tvPosition;

  /**
   * Typed only as View, so callers get no widget-specific methods on it without a cast of their
   * own.
   */
  @NonNull
  public final View vPlaceholder;

  /**
   * bind only checks that a view with the id videoView exists and assigns it to this type, so a
   * view of another class under that id fails with ClassCastException.
   */
  @NonNull
  public final VideoPlayerView videoView;

  /**
   * Only bind calls this constructor, after it has checked that every argument is non-null, so the
   * parameter order here must match the argument order in the return statement in bind.
   */
  private ArticleSliderElementBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clAudio, @NonNull AppCompatImageView ivAudioPlay,
      @NonNull ImageView ivInfo, @NonNull ImageView ivPlay, @NonNull ImageView ivThumb,
      @NonNull SeekBar seekBar, @NonNull TextView tvAudioTitle, @NonNull TextView tvByline,
      @NonNull TextView tvContent, @NonNull TextView tvLength, @NonNull TextView tvPosition,
      @NonNull View vPlaceholder, @NonNull VideoPlayerView videoView) {
    this.rootView = rootView;
    this.clAudio = clAudio;
    this.ivAudioPlay = ivAudioPlay;
    this.ivInfo = ivInfo;
    this.ivPlay = ivPlay;
    this.ivThumb = ivThumb;
    this.seekBar = seekBar;
    this.tvAudioTitle = tvAudioTitle;
    this.tvByline = tvByline;
    this.tvContent = tvContent;
    this.tvLength = tvLength;
    this.tvPosition = tvPosition;
    this.vPlaceholder = vPlaceholder;
    this.videoView = videoView;
  }

  /**
   * Returns the same ConstraintLayout that was passed to bind, which is the view callers attach to
   * a parent or set as content.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflate a new view hierarchy from the specified xml resource. Throw {@link NullPointerException}
   * if a missing view is found.
   */
  @NonNull
  public static ArticleSliderElementBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the hierarchy is inflated without a container's layout
    // params and left detached; the caller must attach getRoot() itself.
    return inflate(inflater, null, false);
  }

  /**
   * Inflate a new view hierarchy from the specified xml resource. Throw {@link NullPointerException}
   * if a missing view is found.
   */
  @NonNull
  public static ArticleSliderElementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is always false, so the inflater never attaches the view; parent here
    // only supplies layout params, and attachment is decided by the addView below.
    View root = inflater.inflate(R.layout.article_slider_element, parent, false);
    if (attachToParent) {
      // Adds the root as the last child of parent, which requires parent to be non-null whenever
      // attachToParent is true.
      parent.addView(root);
    }
    // Binding runs after attachment, so if a view is missing the exception is thrown with the root
    // already added to parent.
    return bind(root);
  }

  /**
   * Bind existing views inside the provided layout. Throw {@link NullPointerException} if a missing
   * view is found.
   *
   * @param rootView the existing views hierarchy
   */
  @NonNull
  public static ArticleSliderElementBinding bind(@NonNull View rootView) {
    // Resource id of the first required view that could not be found
    final int missingId;
    // Lookups run in a fixed order and stop at the first null. For example, if clAudio and
    // ivAudioPlay are found but ivInfo is not, missingId becomes R.id.ivInfo and the remaining ten
    // ids are never checked.
    ConstraintLayout clAudio = ViewBindings.findChildViewById(rootView, R.id.clAudio);
    if (clAudio == null) {
      // missingId is final and assigned in exactly one branch, so Java's definite-assignment rule
      // ensures it is set before the throw at the end.
      missingId = R.id.clAudio;
    }
    else {
      AppCompatImageView ivAudioPlay = ViewBindings.findChildViewById(rootView, R.id.ivAudioPlay);
      if (ivAudioPlay == null) {
        missingId = R.id.ivAudioPlay;
      }
      else {
        ImageView ivInfo = ViewBindings.findChildViewById(rootView, R.id.ivInfo);
        if (ivInfo == null) {
          missingId = R.id.ivInfo;
        }
        else {
          ImageView ivPlay = ViewBindings.findChildViewById(rootView, R.id.ivPlay);
          if (ivPlay == null) {
            missingId = R.id.ivPlay;
          }
          else {
            ImageView ivThumb = ViewBindings.findChildViewById(rootView, R.id.ivThumb);
            if (ivThumb == null) {
              missingId = R.id.ivThumb;
            }
            else {
              SeekBar seekBar = ViewBindings.findChildViewById(rootView, R.id.seekBar);
              if (seekBar == null) {
                missingId = R.id.seekBar;
              }
              else {
                TextView tvAudioTitle = ViewBindings.findChildViewById(rootView, R.id.tvAudioTitle);
                if (tvAudioTitle == null) {
                  missingId = R.id.tvAudioTitle;
                }
                else {
                  TextView tvByline = ViewBindings.findChildViewById(rootView, R.id.tvByline);
                  if (tvByline == null) {
                    missingId = R.id.tvByline;
                  }
                  else {
                    TextView tvContent = ViewBindings.findChildViewById(rootView, R.id.tvContent);
                    if (tvContent == null) {
                      missingId = R.id.tvContent;
                    }
                    else {
                      TextView tvLength = ViewBindings.findChildViewById(rootView, R.id.tvLength);
                      if (tvLength == null) {
                        missingId = R.id.tvLength;
                      }
                      else {
                        TextView tvPosition = ViewBindings.findChildViewById(rootView, R.id.tvPosition);
                        if (tvPosition == null) {
                          missingId = R.id.tvPosition;
                        }
                        else {
                          View vPlaceholder = ViewBindings.findChildViewById(rootView, R.id.vPlaceholder);
                          if (vPlaceholder == null) {
                            missingId = R.id.vPlaceholder;
                          }
                          else {
                            VideoPlayerView videoView = ViewBindings.findChildViewById(rootView, R.id.videoView);
                            if (videoView == null) {
                              missingId = R.id.videoView;
                            }
                            else {
                              // The root is cast to ConstraintLayout, so binding a hierarchy whose
                              // root is another type fails with ClassCastException even when all
                              // thirteen children are found.
                              return new ArticleSliderElementBinding((ConstraintLayout) rootView,
                                  clAudio, ivAudioPlay, ivInfo, ivPlay, ivThumb, seekBar,
                                  tvAudioTitle, tvByline, tvContent, tvLength, tvPosition,
                                  vPlaceholder, videoView);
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
        }
      }
    }
    // Reached only when some lookup returned null; getResourceName turns the int id into its full
    // resource name, so the message identifies the view rather than showing a bare number.
    throw new NullPointerException("Missing required view with ID: ".concat(
        rootView.getResources().getResourceName(missingId)));
  }
}
