/*
 * Binds a share panel under a ConstraintLayout root: four MaterialButtons for clipboard, email,
 * messenger and SMS, a divider, a LinearLayout, and title and description text.
 * BottomSheetDialogBinding uses it for the gift include and calls this bind on the included view.
 * Eight children are resolved in field order, and a returned binding holds all of them.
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

public final class ShareDialogBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton buttonClipBoard;

  @NonNull
  public final MaterialButton buttonEmail;

  @NonNull
  public final MaterialButton buttonMessenger;

  @NonNull
  public final MaterialButton buttonSms;

  @NonNull
  public final View divider;

  @NonNull
  public final LinearLayout llButtons;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvTitle;

  public ShareDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton buttonClipBoard, @NonNull MaterialButton buttonEmail,
      @NonNull MaterialButton buttonMessenger, @NonNull MaterialButton buttonSms,
      @NonNull View divider, @NonNull LinearLayout llButtons,
      @NonNull TextView tvDescription, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.buttonClipBoard = buttonClipBoard;
    this.buttonEmail = buttonEmail;
    this.buttonMessenger = buttonMessenger;
    this.buttonSms = buttonSms;
    this.divider = divider;
    this.llButtons = llButtons;
    this.tvDescription = tvDescription;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * When called from BottomSheetDialogBinding.bind, a failure here aborts the whole dialog
   * binding, and the message names a share child such as button_sms rather than the include id.
   * The ids tv_title and tv_description are also used by BottomSheetContentBinding. Each lookup
   * searches from its own root view, so the two layouts resolve their own views.
   */
  @NonNull
  public static ShareDialogBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id set for the error below.
    int id;
    missingId: {
      id = R.id.button_clip_board;
      MaterialButton buttonClipBoard = ViewBindings.findChildViewById(rootView, id);
      if (buttonClipBoard == null) {
        break missingId;
      }

      id = R.id.button_email;
      MaterialButton buttonEmail = ViewBindings.findChildViewById(rootView, id);
      if (buttonEmail == null) {
        break missingId;
      }

      id = R.id.button_messenger;
      MaterialButton buttonMessenger = ViewBindings.findChildViewById(rootView, id);
      if (buttonMessenger == null) {
        break missingId;
      }

      id = R.id.button_sms;
      MaterialButton buttonSms = ViewBindings.findChildViewById(rootView, id);
      if (buttonSms == null) {
        break missingId;
      }

      // divider is typed as plain View, so a view of any class with this id satisfies the lookup.
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.ll_buttons;
      LinearLayout llButtons = ViewBindings.findChildViewById(rootView, id);
      if (llButtons == null) {
        break missingId;
      }

      id = R.id.tv_description;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new ShareDialogBinding((ConstraintLayout) rootView, buttonClipBoard, buttonEmail,
          buttonMessenger, buttonSms, divider, llButtons, tvDescription, tvTitle);
    }
    // Only the id that failed first is reported. For example, a missing button_email stops the
    // process before button_messenger is searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
