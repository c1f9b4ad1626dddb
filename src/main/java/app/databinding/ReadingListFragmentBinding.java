/*
 * Binds the reading list screen. inflate builds fragment_reading_list, and bind resolves two state
 * layouts, two nested content views, a progress bar, the list and its swipe-to-refresh container.
 * Each content view is first found as a plain View and then passed to
 * BottomSheetContentBinding.bind, so the screen binding holds a separate nested binding for the
 * empty panel and for the no-access panel. The lookups stop at the first missing id, which is then
 * named in the thrown exception.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import no.energiwatch.R;

public final class ReadingListFragmentBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout emptyLayout;

  /**
   * Holds the binding for the view with id constraint_empty_content, which is a different view
   * from emptyLayout.
   */
  @NonNull
  public final BottomSheetContentBinding emptyContent;

  @NonNull
  public final ConstraintLayout noAccessLayout;

  /**
   * Same binding type as emptyContent, but bound to a separate view with id
   * constraint_no_access_content.
   */
  @NonNull
  public final BottomSheetContentBinding noAccessContent;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView readingList;

  @NonNull
  public final SwipeRefreshLayout swipeContainer;

  public ReadingListFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout emptyLayout,
      @NonNull BottomSheetContentBinding emptyContent,
      @NonNull ConstraintLayout noAccessLayout,
      @NonNull BottomSheetContentBinding noAccessContent, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView readingList, @NonNull SwipeRefreshLayout swipeContainer) {
    this.rootView = rootView;
    this.emptyLayout = emptyLayout;
    this.emptyContent = emptyContent;
    this.noAccessLayout = noAccessLayout;
    this.noAccessContent = noAccessContent;
    this.progressBar = progressBar;
    this.readingList = readingList;
    this.swipeContainer = swipeContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReadingListFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_reading_list, parent, false);
    // A true attachToParent requires a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReadingListFragmentBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    missingId: {
      id = R.id.constraint_empty;
      ConstraintLayout emptyLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyLayout == null) {
        break missingId;
      }

      id = R.id.constraint_empty_content;
      // Found as a plain View because only the nested binding's bind method works with its
      // contents.
      View constraintEmptyContent = ViewBindings.findChildViewById(rootView, id);
      if (constraintEmptyContent == null) {
        break missingId;
      }
      // Any exception from this nested bind is not caught here and propagates directly, bypassing
      // the missingId path below.
      BottomSheetContentBinding emptyContent = BottomSheetContentBinding.bind(constraintEmptyContent);

      id = R.id.constraint_no_access;
      ConstraintLayout noAccessLayout = ViewBindings.findChildViewById(rootView, id);
      if (noAccessLayout == null) {
        break missingId;
      }

      id = R.id.constraint_no_access_content;
      View constraintNoAccessContent = ViewBindings.findChildViewById(rootView, id);
      if (constraintNoAccessContent == null) {
        break missingId;
      }
      // Follows the same two-step pattern as the empty content: the null check comes first because
      // the nested bind takes a non-null view.
      BottomSheetContentBinding noAccessContent = BottomSheetContentBinding.bind(constraintNoAccessContent);

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rec_reading_list;
      RecyclerView readingList = ViewBindings.findChildViewById(rootView, id);
      if (readingList == null) {
        break missingId;
      }

      id = R.id.swipeContainer;
      SwipeRefreshLayout swipeContainer = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainer == null) {
        break missingId;
      }

      return new ReadingListFragmentBinding((ConstraintLayout) rootView, emptyLayout,
          emptyContent, noAccessLayout, noAccessContent, progressBar, readingList, swipeContainer);
    }
    // Reached after a break, when id holds the first of the seven looked-up ids that returned
    // null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
