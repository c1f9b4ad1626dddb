/*
 * Binds the drawer menu layout: a FrameLayout root holding one NavigationView, which bind requires
 * and stores. inflate creates the view tree and then binds it, so both paths share the same check.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.navigation.NavigationView;

import no.energiwatch.R;

public final class DrawerMenuBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final NavigationView navigation;

  public DrawerMenuBinding(@NonNull FrameLayout rootView, @NonNull NavigationView navigation) {
    this.rootView = rootView;
    this.navigation = navigation;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DrawerMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets the parent's layout params; attaching happens
    // below, and only when it is asked for and a parent exists.
    View root = inflater.inflate(R.layout.drawer_menu, parent, false);
    if (attachToParent && parent != null) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DrawerMenuBinding bind(@NonNull View rootView) {
    int id = R.id.navigation;
    NavigationView navigation = ViewBindings.findChildViewById(rootView, id);
    // A layout without the navigation id throws here, with its resource name, instead of returning
    // a half-filled binding.
    if (navigation == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    return new DrawerMenuBinding((FrameLayout) rootView, navigation);
  }
}
