/*
 * Binds a LinearLayoutCompat root carrying one byline TextView, found by tv_byline_simple; bind
 * throws a NullPointerException naming that ID when the view is missing.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import no.energiwatch.R;

public final class SimpleBylineBinding implements ViewBinding {
  @NonNull
  public final LinearLayoutCompat rootView;

  @NonNull
  public final LinearLayoutCompat container;

  @NonNull
  public final TextView byline;

  public SimpleBylineBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull LinearLayoutCompat container, @NonNull TextView byline) {
    this.rootView = rootView;
    this.container = container;
    this.byline = byline;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static SimpleBylineBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root serves as container, so both fields hold the same view, and the cast runs before
      // the lookup.
      LinearLayoutCompat container = (LinearLayoutCompat) rootView;

      id = R.id.tv_byline_simple;
      TextView byline = ViewBindings.findChildViewById(rootView, id);
      if (byline == null) {
        break missingId;
      }

      return new SimpleBylineBinding((LinearLayoutCompat) rootView, container, byline);
    }
    // Only tv_byline_simple can be missing, so the message always names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
