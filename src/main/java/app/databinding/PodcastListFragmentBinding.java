/*
 * Binds the podcast list screen. inflate builds fragment_podcast_list and passes its root to bind,
 * which looks up the single RecyclerView by id and pairs it with the ConstraintLayout root.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import no.energiwatch.R;

public final class PodcastListFragmentBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView podcastList;

  public PodcastListFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView podcastList) {
    this.rootView = rootView;
    this.podcastList = podcastList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * The layout is inflated without attaching and attached afterwards only if asked, so the view
   * handed to bind is always the layout root, never the parent.
   */
  @NonNull
  public static PodcastListFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_podcast_list, parent, false);
    // A true attachToParent needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PodcastListFragmentBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    missingId: {
      // The podcastList field comes from the view with id rw_podcast. When that view is absent,
      // the exception reports this id's resource name.
      id = R.id.rw_podcast;
      RecyclerView podcastList = ViewBindings.findChildViewById(rootView, id);
      if (podcastList == null) {
        break missingId;
      }

      return new PodcastListFragmentBinding((ConstraintLayout) rootView, podcastList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
