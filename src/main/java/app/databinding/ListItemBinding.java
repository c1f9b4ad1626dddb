/*
 * Binds a list row whose ConstraintLayout root doubles as the itemLayout field, plus two text
 * views found by id. bind does no inflation and expects the row view to exist already.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import no.energiwatch.R;

public final class ListItemBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout itemLayout;

  @NonNull
  public final TextView listItemText;

  @NonNull
  public final TextView listItemIdentifier;

  public ListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout itemLayout, @NonNull TextView listItemText,
      @NonNull TextView listItemIdentifier) {
    this.rootView = rootView;
    this.itemLayout = itemLayout;
    this.listItemText = listItemText;
    this.listItemIdentifier = listItemIdentifier;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemBinding bind(@NonNull View rootView) {
    // itemLayout is the root itself, not a child, so rootView and itemLayout refer to the same
    // object. This cast runs before any lookup, so a root of another type throws
    // ClassCastException even when both children exist.
    ConstraintLayout itemLayout = (ConstraintLayout) rootView;

    // A missing child view breaks out with its id set for the error below.
    int id;
    missingId: {
      // The listItemText field maps to the id listItem, which is looked up before
      // listItemIdentifier.
      id = R.id.listItem;
      TextView listItemText = ViewBindings.findChildViewById(rootView, id);
      if (listItemText == null) {
        break missingId;
      }

      id = R.id.listItemIdentifier;
      TextView listItemIdentifier = ViewBindings.findChildViewById(rootView, id);
      if (listItemIdentifier == null) {
        break missingId;
      }

      return new ListItemBinding((ConstraintLayout) rootView, itemLayout, listItemText,
          listItemIdentifier);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
