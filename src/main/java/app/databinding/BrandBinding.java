/*
 * Binds a LinearLayoutCompat root with one brand TextView found by tv_maerke, throwing a
 * NullPointerException with that ID's resource name if it is absent.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import no.energiwatch.R;

public final class BrandBinding implements ViewBinding {
  @NonNull
  public final LinearLayoutCompat rootView;

  @NonNull
  public final LinearLayoutCompat container;

  @NonNull
  public final TextView brand;

  public BrandBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull LinearLayoutCompat container, @NonNull TextView brand) {
    this.rootView = rootView;
    this.container = container;
    this.brand = brand;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static BrandBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root doubles as container, so both fields refer to one view, and the cast precedes the
      // lookup.
      LinearLayoutCompat container = (LinearLayoutCompat) rootView;

      id = R.id.tv_maerke;
      TextView brand = ViewBindings.findChildViewById(rootView, id);
      if (brand == null) {
        break missingId;
      }

      return new BrandBinding((LinearLayoutCompat) rootView, container, brand);
    }
    // Only one lookup can fail here, so the message always names tv_maerke.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
