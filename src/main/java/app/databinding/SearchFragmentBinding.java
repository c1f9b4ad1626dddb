/*
 * Binds the search screen. inflate builds fragment_search, and bind resolves the empty-state
 * scroll view, an image view, a progress bar, the result list and an info text view inside a
 * ConstraintLayout root. Each found view is assigned to a typed local, so if the view under an id
 * has another class, the assignment fails with ClassCastException. The lookups run in a fixed
 * order and stop at the first missing view, which is named in the exception.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import dk.jp.android.features.shared.StatefullRecyclerView;

import no.energiwatch.R;

public final class SearchFragmentBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final NestedScrollView emptyView;

  /**
   * Filled from the view with id imageView3, so the field name differs from the id.
   */
  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final StatefullRecyclerView searchResults;

  @NonNull
  public final TextView tvInfo;

  public SearchFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull NestedScrollView emptyView,
      @NonNull ImageView imageView, @NonNull ProgressBar progressBar,
      @NonNull StatefullRecyclerView searchResults, @NonNull TextView tvInfo) {
    this.rootView = rootView;
    this.emptyView = emptyView;
    this.imageView = imageView;
    this.progressBar = progressBar;
    this.searchResults = searchResults;
    this.tvInfo = tvInfo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * The root is inflated detached and added by hand when attachToParent is true, which then
   * requires a non-null parent.
   */
  @NonNull
  public static SearchFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchFragmentBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    missingId: {
      id = R.id.empty_view;
      NestedScrollView emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.imageView3;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // The progress bar id here is progress, unlike progressBar in the reading list and service
      // page bindings, so the layout must keep this id.
      id = R.id.progress;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rec_search_results;
      // The layout must declare StatefullRecyclerView itself or a subclass under
      // rec_search_results, or the assignment fails with ClassCastException.
      StatefullRecyclerView searchResults = ViewBindings.findChildViewById(rootView, id);
      if (searchResults == null) {
        break missingId;
      }

      id = R.id.tv_info;
      TextView tvInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvInfo == null) {
        break missingId;
      }

      return new SearchFragmentBinding((ConstraintLayout) rootView, emptyView,
          imageView, progressBar, searchResults, tvInfo);
    }
    // Reached after a break, with id set to the first of the five ids that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
