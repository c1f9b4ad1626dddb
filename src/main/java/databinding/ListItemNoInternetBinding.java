/*
 * Gives typed access to the offline row's root FrameLayout and its loadingText TextView. inflate
 * builds the row, attaching it to the parent only when asked, and bind looks the text view up
 * under the root, failing when it is absent.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import no.energiwatch.R;

/**
 * Binding for list_item_no_internet (the reading list's offline row).
 */
public final class ListItemNoInternetBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final TextView loadingText;


  public ListItemNoInternetBinding(@NonNull FrameLayout rootView, @NonNull TextView loadingText) {
    this.rootView = rootView;
    this.loadingText = loadingText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemNoInternetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_item_no_internet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemNoInternetBinding bind(@NonNull View rootView) {
    // The layout's loading_text id maps to the loadingText field; if the layout lacks it, bind
    // throws NullPointerException naming the resource.
    int id = R.id.loading_text;
    TextView loadingText = ViewBindings.findChildViewById(rootView, id);
    if (loadingText == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The root is cast unchecked, so a root that isn't a FrameLayout throws ClassCastException.
    return new ListItemNoInternetBinding((FrameLayout) rootView, loadingText);
  }
}
