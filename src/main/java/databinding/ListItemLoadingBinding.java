/*
 * Wraps the loading row's root FrameLayout, which holds no views this class keeps. inflate builds
 * the row and hands it to bind, which only casts the root.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import no.energiwatch.R;

/**
 * Binding for list_item_loading (the reading list's loading-more row).
 */
public final class ListItemLoadingBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;


  public ListItemLoadingBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated against the parent for its layout params but not attached; the root is added to the
    // parent explicitly when attachToParent is true.
    View root = inflater.inflate(R.layout.list_item_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemLoadingBinding bind(@NonNull View rootView) {
    return new ListItemLoadingBinding((FrameLayout) rootView);
  }
}
