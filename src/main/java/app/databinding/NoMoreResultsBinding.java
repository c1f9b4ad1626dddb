/*
 * Binds a single-message view, a TextView inside a LinearLayout root, which inflate builds from
 * the no_more_results layout before handing it to bind.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import no.energiwatch.R;

public final class NoMoreResultsBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView tvNoMoreResults;

  public NoMoreResultsBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvNoMoreResults) {
    this.rootView = rootView;
    this.tvNoMoreResults = tvNoMoreResults;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without attaching so the parent can supply layout params for the root, then attaches
   * the view by hand only when asked. parent is declared non-null.
   */
  @NonNull
  public static NoMoreResultsBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.no_more_results, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * A missing tv_no_more_results throws a NullPointerException whose message names that id. A root
   * that is not a LinearLayout throws ClassCastException at the return.
   */
  @NonNull
  public static NoMoreResultsBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id set for the error below.
    int id;
    missingId: {
      id = R.id.tv_no_more_results;
      TextView tvNoMoreResults = ViewBindings.findChildViewById(rootView, id);
      if (tvNoMoreResults == null) {
        break missingId;
      }

      return new NoMoreResultsBinding((LinearLayout) rootView, tvNoMoreResults);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
