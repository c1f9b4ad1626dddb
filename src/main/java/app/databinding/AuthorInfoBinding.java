/*
 * Binds an author block whose root is a LinearLayoutCompat holding a full-name TextView and a
 * title TextView. bind finds both by ID and throws a NullPointerException naming the first one
 * missing.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import no.energiwatch.R;

public final class AuthorInfoBinding implements ViewBinding {
  @NonNull
  public final LinearLayoutCompat rootView;

  @NonNull
  public final LinearLayoutCompat container;

  @NonNull
  public final TextView fullname;

  @NonNull
  public final TextView title;

  public AuthorInfoBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull LinearLayoutCompat container, @NonNull TextView fullname, @NonNull TextView title) {
    this.rootView = rootView;
    this.container = container;
    this.fullname = fullname;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static AuthorInfoBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // container is the root cast, so container and rootView are the same object. The cast runs
      // before any lookup, so a wrong root type throws ClassCastException first.
      LinearLayoutCompat container = (LinearLayoutCompat) rootView;

      id = R.id.tv_author_fullname;
      TextView fullname = ViewBindings.findChildViewById(rootView, id);
      if (fullname == null) {
        break missingId;
      }

      id = R.id.tv_author_title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new AuthorInfoBinding((LinearLayoutCompat) rootView, container, fullname, title);
    }
    // Reached only by a break; id then holds tv_author_fullname or tv_author_title, whichever was
    // not found first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
