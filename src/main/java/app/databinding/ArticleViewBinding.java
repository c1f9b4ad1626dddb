/*
 * Binds the article view layout: inflate builds R.layout.fragment_article_view and bind resolves
 * its children by ID into final fields. The constraint_empty_content subtree is wrapped in its own
 * BottomSheetContentBinding. The first required child not found stops binding and raises a
 * NullPointerException naming that ID. Field names do not match IDs one to one: container is
 * constraint_empty, root is coordinator_content, and getRoot returns rootView, the inflated
 * top-level CoordinatorLayout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import no.energiwatch.R;

public final class ArticleViewBinding implements ViewBinding {
  @NonNull
  public final CoordinatorLayout rootView;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final BottomSheetContentBinding emptyState;

  @NonNull
  public final CoordinatorLayout root;

  @NonNull
  public final FragmentContainerView placeholderBottom;

  @NonNull
  public final ProgressBar progressLoading;

  @NonNull
  public final RecyclerView rwArticleContent;

  public ArticleViewBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ConstraintLayout container, @NonNull BottomSheetContentBinding emptyState,
      @NonNull CoordinatorLayout root, @NonNull FragmentContainerView placeholderBottom,
      @NonNull ProgressBar progressLoading, @NonNull RecyclerView rwArticleContent) {
    this.rootView = rootView;
    this.container = container;
    this.emptyState = emptyState;
    this.root = root;
    this.placeholderBottom = placeholderBottom;
    this.progressLoading = progressLoading;
    this.rwArticleContent = rwArticleContent;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ArticleViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the new layout rather than parent. parent may be
    // null only when attachToParent is false, since addView is called on it otherwise.
    View root = inflater.inflate(R.layout.fragment_article_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ArticleViewBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the ID of the lookup in progress, so a break from any check leaves the
    // failing ID for the message built after the block.
    missingId: {
      id = R.id.constraint_empty;
      ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.constraint_empty_content;
      View constraintEmptyContent = ViewBindings.findChildViewById(rootView, id);
      if (constraintEmptyContent == null) {
        break missingId;
      }
      // Bound as its own BottomSheetContentBinding, so any failure inside it comes from that method.
      BottomSheetContentBinding emptyState = BottomSheetContentBinding.bind(constraintEmptyContent);

      id = R.id.coordinator_content;
      // coordinator_content is found among rootView's descendants and is a separate
      // CoordinatorLayout from rootView itself.
      CoordinatorLayout root = ViewBindings.findChildViewById(rootView, id);
      if (root == null) {
        break missingId;
      }

      id = R.id.placeholder_bottom;
      FragmentContainerView placeholderBottom = ViewBindings.findChildViewById(rootView, id);
      if (placeholderBottom == null) {
        break missingId;
      }

      id = R.id.progress_loading;
      ProgressBar progressLoading = ViewBindings.findChildViewById(rootView, id);
      if (progressLoading == null) {
        break missingId;
      }

      id = R.id.rw_article_content;
      RecyclerView rwArticleContent = ViewBindings.findChildViewById(rootView, id);
      if (rwArticleContent == null) {
        break missingId;
      }

      // The CoordinatorLayout cast runs only after all six lookups succeed, so a wrong root type
      // shows up as ClassCastException, not as a missing ID.
      return new ArticleViewBinding((CoordinatorLayout) rootView, container, emptyState, root,
          placeholderBottom, progressLoading, rwArticleContent);
    }
    // For example, a layout without progress_loading passes the first four checks, breaks at that
    // one, and the thrown message carries progress_loading's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
