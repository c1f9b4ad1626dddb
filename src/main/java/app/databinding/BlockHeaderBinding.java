/*
 * Binds a block header. bind finds an underline view and the header text view inside a
 * ConstraintLayout root and returns them together with the root. The root also serves as
 * headerLayout, so rootView and headerLayout are the same object. A missing child stops the
 * lookups and raises an exception that names its id.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import no.energiwatch.R;

public final class BlockHeaderBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final View blockHeaderUnderline;

  @NonNull
  public final ConstraintLayout headerLayout;

  @NonNull
  public final TextView headerText;

  public BlockHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull View blockHeaderUnderline, @NonNull ConstraintLayout headerLayout,
      @NonNull TextView headerText) {
    this.rootView = rootView;
    this.blockHeaderUnderline = blockHeaderUnderline;
    this.headerLayout = headerLayout;
    this.headerText = headerText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BlockHeaderBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    missingId: {
      id = R.id.block_header_underline;
      View blockHeaderUnderline = ViewBindings.findChildViewById(rootView, id);
      if (blockHeaderUnderline == null) {
        break missingId;
      }

      // No lookup happens here because the root is cast and reused as the header layout, so this
      // step can fail only with ClassCastException and never through the missing-id path.
      ConstraintLayout headerLayout = (ConstraintLayout) rootView;

      id = R.id.tv_header_text;
      TextView headerText = ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      // rootView and headerLayout receive the same view, so a change to one is a change to the
      // other.
      return new BlockHeaderBinding((ConstraintLayout) rootView, blockHeaderUnderline, headerLayout,
          headerText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
