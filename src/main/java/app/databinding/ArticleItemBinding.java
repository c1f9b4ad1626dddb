/*
 * Holds typed references to the three text views of an article row under a LinearLayoutCompat
 * root. Callers pass an already inflated view to bind. bind looks up each child by id in field
 * order and either returns an instance with every field set or throws.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import no.energiwatch.R;

public final class ArticleItemBinding implements ViewBinding {
  @NonNull
  public final LinearLayoutCompat rootView;

  @NonNull
  public final TextView publicationInformation;

  @NonNull
  public final TextView tvTeaser;

  @NonNull
  public final TextView tvTitle;

  public ArticleItemBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull TextView publicationInformation, @NonNull TextView tvTeaser,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.publicationInformation = publicationInformation;
    this.tvTeaser = tvTeaser;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  /**
   * rootView must be a LinearLayoutCompat, or the cast in the return throws ClassCastException.
   * That cast runs only after all three lookups succeed, so a missing child is reported before a
   * wrong root type.
   */
  @NonNull
  public static ArticleItemBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id set for the error below.
    int id;
    missingId: {
      id = R.id.publication_information;
      TextView publicationInformation = ViewBindings.findChildViewById(rootView, id);
      if (publicationInformation == null) {
        break missingId;
      }

      id = R.id.tv_teaser;
      TextView tvTeaser = ViewBindings.findChildViewById(rootView, id);
      if (tvTeaser == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new ArticleItemBinding((LinearLayoutCompat) rootView, publicationInformation, tvTeaser,
          tvTitle);
    }
    // Only the first missing id is reported. For example, a layout lacking tv_teaser fails with a
    // message ending in id/tv_teaser, and tv_title is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
