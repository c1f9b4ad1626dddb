/*
 * Binds the layout article_content_unsupported_content_placeholder to its one TextView. inflate
 * creates it unattached, optionally adds it to the parent, and calls bind. bind throws with the
 * resource name when the TextView is absent; otherwise it casts the root to LinearLayout and wraps
 * both.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import no.energiwatch.R;

public final class UnsupportedContentItemBinding implements ViewBinding {
  public final LinearLayout rootView;

  public final TextView tvUnsupportedContentPlaceholder;

  public UnsupportedContentItemBinding(LinearLayout rootView, TextView tvUnsupportedContentPlaceholder) {
    this.rootView = rootView;
    this.tvUnsupportedContentPlaceholder = tvUnsupportedContentPlaceholder;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UnsupportedContentItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view the layout root; the parent only supplies layout params unless
    // attachToParent adds it below.
    View root = inflater.inflate(R.layout.article_content_unsupported_content_placeholder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UnsupportedContentItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tv_unsupported_content_placeholder;
      TextView tvUnsupportedContentPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (tvUnsupportedContentPlaceholder == null) {
        break missingId;
      }

      // A root other than LinearLayout throws ClassCastException here, after the child was found.
      return new UnsupportedContentItemBinding((LinearLayout) rootView, tvUnsupportedContentPlaceholder);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
