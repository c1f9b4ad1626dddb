/*
 * Holds typed references to the drawer header's root LinearLayoutCompat and its six child views,
 * filled once by bind and exposed as final fields. bind looks each id up under the given root in a
 * fixed order and builds the object only when every view is found. The first missing view ends the
 * search with an exception naming its resource.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import no.energiwatch.R;

public final class DrawerHeaderBinding implements ViewBinding {
  @NonNull
  public final LinearLayoutCompat rootView;

  @NonNull
  public final Button accountButton;

  @NonNull
  public final Button supportButton;

  @NonNull
  public final Button debugButton;

  @NonNull
  public final TextView userNameText;

  @NonNull
  public final View separator;

  @NonNull
  public final ImageView ipAccessIcon;

  public DrawerHeaderBinding(@NonNull LinearLayoutCompat rootView, @NonNull Button accountButton,
      @NonNull Button supportButton, @NonNull Button debugButton, @NonNull TextView userNameText,
      @NonNull View separator, @NonNull ImageView ipAccessIcon) {
    this.rootView = rootView;
    this.accountButton = accountButton;
    this.supportButton = supportButton;
    this.debugButton = debugButton;
    this.userNameText = userNameText;
    this.separator = separator;
    this.ipAccessIcon = ipAccessIcon;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static DrawerHeaderBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labeled block with id still holding the id that
    // failed, so the code after the block reports exactly that view. When every view is found, the
    // method returns from inside the block.
    missingId: {
      id = R.id.accountButton;
      Button accountButton = ViewBindings.findChildViewById(rootView, id);
      if (accountButton == null) {
        break missingId;
      }

      id = R.id.supportButton;
      Button supportButton = ViewBindings.findChildViewById(rootView, id);
      if (supportButton == null) {
        break missingId;
      }

      id = R.id.debugButton;
      Button debugButton = ViewBindings.findChildViewById(rootView, id);
      if (debugButton == null) {
        break missingId;
      }

      id = R.id.userNameText;
      TextView userNameText = ViewBindings.findChildViewById(rootView, id);
      if (userNameText == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.ipAccessIcon;
      ImageView ipAccessIcon = ViewBindings.findChildViewById(rootView, id);
      if (ipAccessIcon == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayoutCompat; any other root type throws
      // ClassCastException here, after all children were found.
      return new DrawerHeaderBinding((LinearLayoutCompat) rootView, accountButton, supportButton,
          debugButton, userNameText, separator, ipAccessIcon);
    }
    // getResourceName turns the numeric id into its package-qualified resource name for the
    // message, so a missing debug button is reported by a name ending in id/debugButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
