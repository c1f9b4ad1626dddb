/*
 * Binds the video screen. inflate builds fragment_video, and bind finds an AspectRatioFrameLayout
 * container and an ExoPlayer StyledPlayerView by id inside a ConstraintLayout root. The container
 * is looked up before the player, so a layout missing both reports the container's id. The binding
 * holds references only and does not create or attach a player.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import no.energiwatch.R;

public final class VideoFragmentBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AspectRatioFrameLayout playerContainer;

  @NonNull
  public final StyledPlayerView videoPlayer;

  public VideoFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull AspectRatioFrameLayout playerContainer, @NonNull StyledPlayerView videoPlayer) {
    this.rootView = rootView;
    this.playerContainer = playerContainer;
    this.videoPlayer = videoPlayer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * The root is inflated detached and attached afterwards only on request, and attachToParent true
   * requires a non-null parent.
   */
  @NonNull
  public static VideoFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoFragmentBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    missingId: {
      id = R.id.fl_video_player_container;
      // The view under this id must be an AspectRatioFrameLayout; a view of another class fails
      // the assignment with ClassCastException.
      AspectRatioFrameLayout playerContainer = ViewBindings.findChildViewById(rootView, id);
      if (playerContainer == null) {
        break missingId;
      }

      id = R.id.video_player;
      StyledPlayerView videoPlayer = ViewBindings.findChildViewById(rootView, id);
      if (videoPlayer == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast to succeed.
      return new VideoFragmentBinding((ConstraintLayout) rootView, playerContainer,
          videoPlayer);
    }
    // id still holds the last id tried, fl_video_player_container or video_player, whichever
    // lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
