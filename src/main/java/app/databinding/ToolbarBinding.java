/*
 * Binds a toolbar whose root is a MaterialToolbar holding two logo ImageViews and a SearchView.
 * bind finds the three children by ID, then reuses the root as the toolbar field, so toolbar and
 * rootView refer to the same object.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;

import no.energiwatch.R;

public final class ToolbarBinding implements ViewBinding {
  @NonNull
  public final MaterialToolbar rootView;

  @NonNull
  public final ImageView localLogo;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final SearchView search;

  @NonNull
  public final MaterialToolbar toolbar;

  public ToolbarBinding(@NonNull MaterialToolbar rootView, @NonNull ImageView localLogo,
      @NonNull ImageView logo, @NonNull SearchView search, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.localLogo = localLogo;
    this.logo = logo;
    this.search = search;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public MaterialToolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Both logos are required, so if either ImageView is missing the binding fails rather than
      // leaving a null field.
      id = R.id.iv_toolbar_jplocal_logo;
      ImageView localLogo = ViewBindings.findChildViewById(rootView, id);
      if (localLogo == null) {
        break missingId;
      }

      id = R.id.iv_toolbar_logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.search;
      SearchView search = ViewBindings.findChildViewById(rootView, id);
      if (search == null) {
        break missingId;
      }

      // Not looked up: the root is cast, so a root that is not a MaterialToolbar throws
      // ClassCastException after all three lookups pass.
      MaterialToolbar toolbar = (MaterialToolbar) rootView;

      return new ToolbarBinding((MaterialToolbar) rootView, localLogo, logo, search, toolbar);
    }
    // id holds iv_toolbar_jplocal_logo, iv_toolbar_logo or search, whichever lookup failed first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
