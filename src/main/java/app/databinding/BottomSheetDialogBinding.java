/*
 * Binds a bottom sheet dialog whose ConstraintLayout root contains three included sub-layouts and
 * a close image. bind finds each include's root by its include id, then passes it to the matching
 * child binding's bind, so content, gift and loading are nested bindings rather than views.
 * Lookups and nested binds alternate, so a failure inside an earlier include stops the process
 * before later ones are checked.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import no.energiwatch.R;

public final class BottomSheetDialogBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final BottomSheetContentBinding content;

  @NonNull
  public final ShareDialogBinding gift;

  @NonNull
  public final LoadingBinding loading;

  @NonNull
  public final ImageView closeButton;

  public BottomSheetDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull BottomSheetContentBinding content, @NonNull ShareDialogBinding gift,
      @NonNull LoadingBinding loading, @NonNull ImageView closeButton) {
    this.rootView = rootView;
    this.content = content;
    this.gift = gift;
    this.loading = loading;
    this.closeButton = closeButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * attachToParent may be true only with a non-null parent, since addView is then called on it.
   * With a null parent, the inflater has no parent from which to build layout params for the root.
   */
  @NonNull
  public static BottomSheetDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.bottom_sheet_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetDialogBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id set for the error below.
    int id;
    missingId: {
      id = R.id.bottom_sheet_dialog_content;
      View content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }
      // The nested bind casts this view to ConstraintLayout and checks its own children. If one is
      // missing, it throws with that inner child's id.
      BottomSheetContentBinding binding_content = BottomSheetContentBinding.bind(content);

      id = R.id.bottom_sheet_dialog_content_gift;
      View gift = ViewBindings.findChildViewById(rootView, id);
      if (gift == null) {
        break missingId;
      }
      // The gift include is bound as a ShareDialogBinding, so it must contain every child that
      // binding requires.
      ShareDialogBinding binding_gift = ShareDialogBinding.bind(gift);

      id = R.id.bottom_sheet_dialog_content_loading;
      View loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }
      LoadingBinding binding_loading = LoadingBinding.bind(loading);

      id = R.id.iv_close;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      return new BottomSheetDialogBinding((ConstraintLayout) rootView, binding_content, binding_gift,
          binding_loading, closeButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
