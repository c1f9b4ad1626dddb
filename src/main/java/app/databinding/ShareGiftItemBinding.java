/*
 * Binds the share-and-gift row, inflated from article_content_share_gift, to its five required
 * children. inflate creates the view unattached, adds it to the parent when asked, and hands it to
 * bind. bind resolves, in order, the share button, the gift title, description and label, and the
 * gift button. The first one missing ends the search, and the exception names its resource.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import no.energiwatch.R;

public final class ShareGiftItemBinding implements ViewBinding {
  public final LinearLayout rootView;

  public final Button shareButton;
  public final TextView giftTitle;
  public final TextView giftDescription;
  public final TextView giftLabel;
  public final Button giftButton;

  /**
   * Stores its arguments as given; direct construction skips the lookups and checks in bind.
   */
  public ShareGiftItemBinding(LinearLayout rootView, Button shareButton, TextView giftTitle, TextView giftDescription, TextView giftLabel, Button giftButton) {
    this.rootView = rootView;
    this.shareButton = shareButton;
    this.giftTitle = giftTitle;
    this.giftDescription = giftDescription;
    this.giftLabel = giftLabel;
    this.giftButton = giftButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShareGiftItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.article_content_share_gift, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShareGiftItemBinding bind(@NonNull View rootView) {
    // Reassigned before each of the five lookups, so the message after the block names the first
    // view not found.
    int id;
    missingId: {
      id = R.id.share_button;
      Button shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.gift_title;
      TextView giftTitle = ViewBindings.findChildViewById(rootView, id);
      if (giftTitle == null) {
        break missingId;
      }

      id = R.id.gift_description;
      TextView giftDescription = ViewBindings.findChildViewById(rootView, id);
      if (giftDescription == null) {
        break missingId;
      }

      id = R.id.gift_label;
      TextView giftLabel = ViewBindings.findChildViewById(rootView, id);
      if (giftLabel == null) {
        break missingId;
      }

      id = R.id.gift_button;
      Button giftButton = ViewBindings.findChildViewById(rootView, id);
      if (giftButton == null) {
        break missingId;
      }

      // The LinearLayout cast comes last, so a missing child is reported before a wrong root type.
      return new ShareGiftItemBinding((LinearLayout) rootView, shareButton, giftTitle, giftDescription, giftLabel, giftButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
