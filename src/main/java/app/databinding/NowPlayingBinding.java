/*
 * Binds the now-playing bar: bind resolves a guideline, two AppCompatImageViews and four TextViews
 * by ID under a ConstraintLayout root, then passes them to the constructor with the root. Lookups
 * run in a fixed order, and the first null jumps out of the labeled block. There the ID left in id
 * becomes a resource name for the NullPointerException. container is not looked up but is the root
 * itself, so it and rootView are one object.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import no.energiwatch.R;

public final class NowPlayingBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final Guideline centerGuideline;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final AppCompatImageView podcastImage;

  @NonNull
  public final AppCompatImageView podcastState;

  @NonNull
  public final TextView tvCurrentlyPlayed;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvDuration;

  @NonNull
  public final TextView tvTitle;

  public NowPlayingBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline centerGuideline, @NonNull ConstraintLayout container,
      @NonNull AppCompatImageView podcastImage, @NonNull AppCompatImageView podcastState,
      @NonNull TextView tvCurrentlyPlayed, @NonNull TextView tvDate, @NonNull TextView tvDuration,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.centerGuideline = centerGuideline;
    this.container = container;
    this.podcastImage = podcastImage;
    this.podcastState = podcastState;
    this.tvCurrentlyPlayed = tvCurrentlyPlayed;
    this.tvDate = tvDate;
    this.tvDuration = tvDuration;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NowPlayingBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.center_guideline;
      // A Guideline is a View in the hierarchy, so it is found like any other child and must be
      // present.
      Guideline centerGuideline = ViewBindings.findChildViewById(rootView, id);
      if (centerGuideline == null) {
        break missingId;
      }

      // The cast sits between lookups. Once center_guideline is found, a root that is not a
      // ConstraintLayout throws ClassCastException before the image lookups run.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.iv_podcast_image;
      AppCompatImageView podcastImage = ViewBindings.findChildViewById(rootView, id);
      if (podcastImage == null) {
        break missingId;
      }

      id = R.id.iv_podcast_state;
      AppCompatImageView podcastState = ViewBindings.findChildViewById(rootView, id);
      if (podcastState == null) {
        break missingId;
      }

      id = R.id.tv_currently_played;
      TextView tvCurrentlyPlayed = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentlyPlayed == null) {
        break missingId;
      }

      id = R.id.tv_date;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tv_duration;
      TextView tvDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvDuration == null) {
        break missingId;
      }

      // tv_title is searched only within this root, so the same ID used in another layout does not
      // interfere.
      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new NowPlayingBinding((ConstraintLayout) rootView, centerGuideline, container,
          podcastImage, podcastState, tvCurrentlyPlayed, tvDate, tvDuration, tvTitle);
    }
    // Example: with tv_date missing, the two images and tv_currently_played are found first, the
    // break leaves id as R.id.tv_date, and its resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
