/*
 * Binds a podcast card: a ConstraintLayout root holding a guideline, an image, a state icon and a
 * show-name TextView, each required and found by ID in bind. A missing child ends the labeled
 * block early, and the exception names its ID. The root is cast only once all four are found.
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

public final class PodcastCardBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final Guideline centerGuideline;

  @NonNull
  public final AppCompatImageView podcastImage;

  @NonNull
  public final AppCompatImageView podcastState;

  @NonNull
  public final TextView tvShow;

  public PodcastCardBinding(@NonNull ConstraintLayout rootView, @NonNull Guideline centerGuideline,
      @NonNull AppCompatImageView podcastImage, @NonNull AppCompatImageView podcastState,
      @NonNull TextView tvShow) {
    this.rootView = rootView;
    this.centerGuideline = centerGuideline;
    this.podcastImage = podcastImage;
    this.podcastState = podcastState;
    this.tvShow = tvShow;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PodcastCardBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookup order is center_guideline, iv_podcast_image, iv_podcast_state, tv_show, and the
      // first null decides which ID is reported.
      id = R.id.center_guideline;
      Guideline centerGuideline = ViewBindings.findChildViewById(rootView, id);
      if (centerGuideline == null) {
        break missingId;
      }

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

      id = R.id.tv_show;
      TextView tvShow = ViewBindings.findChildViewById(rootView, id);
      if (tvShow == null) {
        break missingId;
      }

      return new PodcastCardBinding((ConstraintLayout) rootView, centerGuideline, podcastImage,
          podcastState, tvShow);
    }
    // getResourceName turns the int in id into the package:id/name form used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
