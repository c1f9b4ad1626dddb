/*
 * Pairs an image with its caption text under a LinearLayout root. bind looks up both children and
 * returns a binding only when each one is present.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import no.energiwatch.R;

public final class ImageCaptionBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView txtCaption;

  public ImageCaptionBinding(@NonNull LinearLayout rootView, @NonNull ImageView image,
      @NonNull TextView txtCaption) {
    this.rootView = rootView;
    this.image = image;
    this.txtCaption = txtCaption;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * The image field comes from the id img and txtCaption from txt_caption. The image is checked
   * first, so a view missing both reports img. The root must be a LinearLayout, or the final cast
   * throws ClassCastException.
   */
  @NonNull
  public static ImageCaptionBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id set for the error below.
    int id;
    missingId: {
      id = R.id.img;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.txt_caption;
      TextView txtCaption = ViewBindings.findChildViewById(rootView, id);
      if (txtCaption == null) {
        break missingId;
      }

      return new ImageCaptionBinding((LinearLayout) rootView, image, txtCaption);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
