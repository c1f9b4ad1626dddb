/*
 * Binds the podcast player screen. inflate builds the fragment_podcast layout and passes its root
 * to bind, which resolves two guidelines, six image views and two text views by id and stores them
 * in final fields. The lookups run in a fixed order and stop at the first absent view, whose
 * resource name goes into the thrown exception. Callers can use inflate or call bind on a root
 * they inflated themselves, and both paths return the same kind of object. Nothing is cached, so
 * each call does a fresh search of the view tree.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import no.energiwatch.R;

public final class FragmentPodcastBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final Guideline horizontalCenterGuideline;

  @NonNull
  public final AppCompatImageView ivPodcastFastforward;

  @NonNull
  public final AppCompatImageView ivPodcastImage;

  @NonNull
  public final AppCompatImageView ivPodcastRestart;

  @NonNull
  public final AppCompatImageView ivPodcastRewind;

  @NonNull
  public final AppCompatImageView ivPodcastState;

  @NonNull
  public final AppCompatImageView ivPodcastStop;

  @NonNull
  public final TextView tvFormattedTime;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final Guideline verticalCenterGuideline;

  public FragmentPodcastBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline horizontalCenterGuideline,
      @NonNull AppCompatImageView ivPodcastFastforward, @NonNull AppCompatImageView ivPodcastImage,
      @NonNull AppCompatImageView ivPodcastRestart, @NonNull AppCompatImageView ivPodcastRewind,
      @NonNull AppCompatImageView ivPodcastState, @NonNull AppCompatImageView ivPodcastStop,
      @NonNull TextView tvFormattedTime, @NonNull TextView tvTitle,
      @NonNull Guideline verticalCenterGuideline) {
    this.rootView = rootView;
    this.horizontalCenterGuideline = horizontalCenterGuideline;
    this.ivPodcastFastforward = ivPodcastFastforward;
    this.ivPodcastImage = ivPodcastImage;
    this.ivPodcastRestart = ivPodcastRestart;
    this.ivPodcastRewind = ivPodcastRewind;
    this.ivPodcastState = ivPodcastState;
    this.ivPodcastStop = ivPodcastStop;
    this.tvFormattedTime = tvFormattedTime;
    this.tvTitle = tvTitle;
    this.verticalCenterGuideline = verticalCenterGuideline;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * The layout is always inflated with attachToParent false and then added by hand, so the
   * returned root is the inflated view itself rather than the parent, which is what bind expects.
   */
  @NonNull
  public static FragmentPodcastBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_podcast, parent, false);
    // When attachToParent is true the parent must be non-null despite its Nullable mark, because
    // addView is called on it. When it is false a null parent is allowed and only affects which
    // layout params the root gets.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Can be called directly on a root inflated elsewhere, as long as that root is a
   * ConstraintLayout.
   */
  @NonNull
  public static FragmentPodcastBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    // id is reassigned before each lookup, so after a break it names exactly the view that failed.
    // For example, if iv_podcast_state is absent, the five lookups before it have succeeded and
    // the four after it never run.
    missingId: {
      id = R.id.horizontal_center_guideline;
      Guideline horizontalCenterGuideline = ViewBindings.findChildViewById(rootView, id);
      if (horizontalCenterGuideline == null) {
        break missingId;
      }

      id = R.id.iv_podcast_fastforward;
      AppCompatImageView ivPodcastFastforward = ViewBindings.findChildViewById(rootView, id);
      if (ivPodcastFastforward == null) {
        break missingId;
      }

      id = R.id.iv_podcast_image;
      AppCompatImageView ivPodcastImage = ViewBindings.findChildViewById(rootView, id);
      if (ivPodcastImage == null) {
        break missingId;
      }

      id = R.id.iv_podcast_restart;
      AppCompatImageView ivPodcastRestart = ViewBindings.findChildViewById(rootView, id);
      if (ivPodcastRestart == null) {
        break missingId;
      }

      id = R.id.iv_podcast_rewind;
      AppCompatImageView ivPodcastRewind = ViewBindings.findChildViewById(rootView, id);
      if (ivPodcastRewind == null) {
        break missingId;
      }

      id = R.id.iv_podcast_state;
      AppCompatImageView ivPodcastState = ViewBindings.findChildViewById(rootView, id);
      if (ivPodcastState == null) {
        break missingId;
      }

      id = R.id.iv_podcast_stop;
      AppCompatImageView ivPodcastStop = ViewBindings.findChildViewById(rootView, id);
      if (ivPodcastStop == null) {
        break missingId;
      }

      id = R.id.tv_formatted_time;
      TextView tvFormattedTime = ViewBindings.findChildViewById(rootView, id);
      if (tvFormattedTime == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.vertical_center_guideline;
      Guideline verticalCenterGuideline = ViewBindings.findChildViewById(rootView, id);
      if (verticalCenterGuideline == null) {
        break missingId;
      }

      // The arguments must follow the constructor's parameter order. Six of them are
      // AppCompatImageView, so swapping two of those would still compile.
      return new FragmentPodcastBinding((ConstraintLayout) rootView,
          horizontalCenterGuideline, ivPodcastFastforward, ivPodcastImage, ivPodcastRestart,
          ivPodcastRewind, ivPodcastState, ivPodcastStop, tvFormattedTime, tvTitle,
          verticalCenterGuideline);
    }
    // Reached only through a break, after one of the ten lookups returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
