/*
 * Holds typed references to the views of the article list layout, so callers reach them without
 * repeated lookups. inflate builds R.layout.fragment_article_list and passes its root to bind.
 * bind finds each required child by ID, wraps the empty-state content in
 * BottomSheetContentBinding, and throws if any child is absent. getRoot returns the inflated root,
 * not the field named root.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import no.energiwatch.R;

public final class ArticleListBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final BottomSheetContentBinding emptyState;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  public ArticleListBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView recyclerView, @NonNull ConstraintLayout root,
      @NonNull BottomSheetContentBinding emptyState, @NonNull ProgressBar progressBar,
      @NonNull SwipeRefreshLayout swipeRefresh) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.root = root;
    this.emptyState = emptyState;
    this.progressBar = progressBar;
    this.swipeRefresh = swipeRefresh;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ArticleListBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false and added by hand afterwards, because inflating with true
    // would return parent instead of the new layout, and bind needs the layout itself.
    View root = inflater.inflate(R.layout.fragment_article_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ArticleListBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id before testing it. A null breaks out of this labeled block,
    // so the code after the block reports that ID. Lookups run in a fixed order, so only the first
    // missing view is named.
    missingId: {
      id = R.id.articleListRecyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.constraint_empty;
      ConstraintLayout root = ViewBindings.findChildViewById(rootView, id);
      if (root == null) {
        break missingId;
      }

      id = R.id.constraint_empty_content;
      // The empty-state content is found by constraint_empty_content and handed to
      // BottomSheetContentBinding.bind. Any failure there is thrown by that method, not by this block's
      // missing-ID path.
      View constraintEmptyContent = ViewBindings.findChildViewById(rootView, id);
      if (constraintEmptyContent == null) {
        break missingId;
      }
      BottomSheetContentBinding emptyState = BottomSheetContentBinding.bind(constraintEmptyContent);

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.swipeContainer;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      // rootView is cast, not looked up, so a root that is not a ConstraintLayout fails with
      // ClassCastException rather than the missing-ID error.
      return new ArticleListBinding((ConstraintLayout) rootView, recyclerView, root, emptyState,
          progressBar, swipeRefresh);
    }
    // Example: if swipeContainer is absent, id still holds R.id.swipeContainer, getResourceName
    // gives its package:id/swipeContainer form, and the message ends with that string.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
