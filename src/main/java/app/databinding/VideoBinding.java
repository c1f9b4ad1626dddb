/*
 * Binds an article video row to its thumbnail image and title text. bind looks up img_thumb and
 * then tv_title under the root, and the first one missing ends the lookup with an exception
 * carrying its resource name. With both present, it casts the root to LinearLayout and returns the
 * binding.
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
 * Binds an article video row (article_content_video): the thumbnail and its caption. No inflate method: the adapter inflates the layout and the holder binds it.
 */
public final class VideoBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView imgThumb;

  @NonNull
  public final TextView tvTitle;

  public VideoBinding(@NonNull LinearLayout rootView, @NonNull ImageView imgThumb,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.imgThumb = imgThumb;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoBinding bind(@NonNull View rootView) {
    // Tracks the id being checked, so the exception after the block names the missing view.
    int id;
    missingId: {
      id = R.id.img_thumb;
      ImageView imgThumb = ViewBindings.findChildViewById(rootView, id);
      if (imgThumb == null) {
        break missingId;
      }

      // If the thumbnail was found but this view is missing, the message names tv_title, because
      // id was reassigned just before this lookup.
      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new VideoBinding((LinearLayout) rootView, imgThumb, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
