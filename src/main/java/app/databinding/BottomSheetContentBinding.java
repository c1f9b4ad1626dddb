/*
 * Wraps the content panel of a bottom sheet: a ConstraintLayout with title and description text, a
 * call-to-action button, an extra button, an extra text view and a LinearLayout. There is no
 * inflate method, so an instance is built only through bind on a view that already exists, as
 * BottomSheetDialogBinding does for its included content. bind resolves six children in order and
 * returns only when all are found.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import no.energiwatch.R;

public final class BottomSheetContentBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton buttonCallToAction;

  @NonNull
  public final MaterialButton buttonExtra;

  @NonNull
  public final LinearLayout llExtra;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvExtra;

  @NonNull
  public final TextView tvTitle;

  public BottomSheetContentBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton buttonCallToAction, @NonNull MaterialButton buttonExtra,
      @NonNull LinearLayout llExtra, @NonNull TextView tvDescription,
      @NonNull TextView tvExtra, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.buttonCallToAction = buttonCallToAction;
    this.buttonExtra = buttonExtra;
    this.llExtra = llExtra;
    this.tvDescription = tvDescription;
    this.tvExtra = tvExtra;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * When this runs on the root of an included layout, a missing child throws from inside the
   * enclosing binding's bind. The message then names this layout's child id, not the include id.
   */
  @NonNull
  public static BottomSheetContentBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id set for the error below.
    int id;
    missingId: {
      id = R.id.button_call_to_action;
      MaterialButton buttonCallToAction = ViewBindings.findChildViewById(rootView, id);
      if (buttonCallToAction == null) {
        break missingId;
      }

      id = R.id.button_extra;
      MaterialButton buttonExtra = ViewBindings.findChildViewById(rootView, id);
      if (buttonExtra == null) {
        break missingId;
      }

      id = R.id.ll_extra;
      LinearLayout llExtra = ViewBindings.findChildViewById(rootView, id);
      if (llExtra == null) {
        break missingId;
      }

      id = R.id.tv_description;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tv_extra;
      TextView tvExtra = ViewBindings.findChildViewById(rootView, id);
      if (tvExtra == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new BottomSheetContentBinding((ConstraintLayout) rootView, buttonCallToAction,
          buttonExtra, llExtra, tvDescription, tvExtra, tvTitle);
    }
    // The message uses the first id that failed. For example, a view lacking both ll_extra and
    // tv_title reports ll_extra, because its check comes earlier.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
