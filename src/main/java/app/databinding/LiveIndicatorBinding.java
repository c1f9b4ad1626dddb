/*
 * Binds a live marker made of an animation image and a text label under a ConstraintLayout root.
 * bind looks up the two children in that order and wraps them with the cast root. No inflate
 * method is offered, so the caller must supply an inflated view.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import no.energiwatch.R;

public final class LiveIndicatorBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView liveAnimation;

  @NonNull
  public final TextView markerLiveString;

  public LiveIndicatorBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView liveAnimation, @NonNull TextView markerLiveString) {
    this.rootView = rootView;
    this.liveAnimation = liveAnimation;
    this.markerLiveString = markerLiveString;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * liveAnimation is typed AppCompatImageView, so the view with id live_animation must be that
   * class or a subclass. Otherwise the assignment from the generic lookup fails with
   * ClassCastException.
   */
  @NonNull
  public static LiveIndicatorBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id set for the error below.
    int id;
    missingId: {
      id = R.id.live_animation;
      AppCompatImageView liveAnimation = ViewBindings.findChildViewById(rootView, id);
      if (liveAnimation == null) {
        break missingId;
      }

      id = R.id.marker_live_string;
      TextView markerLiveString = ViewBindings.findChildViewById(rootView, id);
      if (markerLiveString == null) {
        break missingId;
      }

      return new LiveIndicatorBinding((ConstraintLayout) rootView, liveAnimation, markerLiveString);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
