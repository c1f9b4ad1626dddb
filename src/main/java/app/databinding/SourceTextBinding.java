/*
 * Binds a source block: under a LinearLayout root, an ImageView and two TextViews are found by ID
 * and passed to the constructor. The first missing one is reported in a NullPointerException.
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

public final class SourceTextBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView source;

  @NonNull
  public final TextView text;

  public SourceTextBinding(@NonNull LinearLayout rootView, @NonNull ImageView image,
      @NonNull TextView source, @NonNull TextView text) {
    this.rootView = rootView;
    this.image = image;
    this.source = source;
    this.text = text;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SourceTextBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Checks run in the order imageView, tv_source, tv_text, so the image is reported when
      // several are absent.
      id = R.id.imageView;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.tv_source;
      TextView source = ViewBindings.findChildViewById(rootView, id);
      if (source == null) {
        break missingId;
      }

      id = R.id.tv_text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // rootView is cast to LinearLayout only after all three children are found.
      return new SourceTextBinding((LinearLayout) rootView, image, source, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
