/*
 * Binds an article image row: bind finds the image and then the caption under the given root, and
 * wraps both with the root cast to LinearLayout. The first absent view ends the lookup with an
 * exception carrying its resource name, so a returned binding always holds both views.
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

/**
 * Binds an article top image (article_content_top_image): the image and its caption. No inflate method: the adapter inflates the layout and the holder binds it.
 */
public final class ImageContentBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView img;

  @NonNull
  public final TextView tvImageCaption;

  public ImageContentBinding(@NonNull LinearLayout rootView, @NonNull ImageView img,
      @NonNull TextView tvImageCaption) {
    this.rootView = rootView;
    this.img = img;
    this.tvImageCaption = tvImageCaption;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageContentBinding bind(@NonNull View rootView) {
    // Set before each lookup, so the exception after the block names the view that failed.
    int id;
    missingId: {
      id = R.id.img;
      ImageView img = ViewBindings.findChildViewById(rootView, id);
      if (img == null) {
        break missingId;
      }

      id = R.id.tv_image_caption;
      TextView tvImageCaption = ViewBindings.findChildViewById(rootView, id);
      if (tvImageCaption == null) {
        break missingId;
      }

      // Casting only after both lookups means a missing child is reported even when the root has
      // the wrong type.
      return new ImageContentBinding((LinearLayout) rootView, img, tvImageCaption);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
