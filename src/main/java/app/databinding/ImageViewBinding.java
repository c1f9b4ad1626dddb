/*
 * Binds the full-screen image layout to its two required children, a BigImageView and a close
 * image. inflate creates the view from image_view without attaching it, adds it to the parent on
 * request, and delegates to bind. bind finds each child in turn and throws with the resource name
 * of the first one missing.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.piasy.biv.view.BigImageView;

import no.energiwatch.R;

/**
 * Binds the full-screen image viewer: the zoomable image and its close button.
 */
public final class ImageViewBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final BigImageView bigImageView;

  @NonNull
  public final ImageView closeButton;

  public ImageViewBinding(@NonNull FrameLayout rootView, @NonNull BigImageView bigImageView,
      @NonNull ImageView closeButton) {
    this.rootView = rootView;
    this.bigImageView = bigImageView;
    this.closeButton = closeButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view the layout root; the parent still supplies layout params.
    View root = inflater.inflate(R.layout.image_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The zoomable view is checked first, so if both children are missing the message names this
      // one.
      id = R.id.big_image_view;
      BigImageView bigImageView = ViewBindings.findChildViewById(rootView, id);
      if (bigImageView == null) {
        break missingId;
      }

      // The field is closeButton, but the id read for it is iv_close.
      id = R.id.iv_close;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      // A root that is not a FrameLayout throws ClassCastException here, after both children were
      // found.
      return new ImageViewBinding((FrameLayout) rootView, bigImageView, closeButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
