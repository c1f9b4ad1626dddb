/*
 * Wraps a reading-list article row's root FrameLayout and nothing else. inflate builds it from
 * reading_list_item without attaching, adds it to the parent only when asked, and binds it.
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
 * Binding for reading_list_item (a reading-list article row, read by FRAPIArticleHolder).
 */
public final class ReadingListItemBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;


  public ReadingListItemBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReadingListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.reading_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReadingListItemBinding bind(@NonNull View rootView) {
    // bind does no lookups, so it can't fail on missing children; only a root that isn't a
    // FrameLayout throws, from the cast.
    return new ReadingListItemBinding((FrameLayout) rootView);
  }
}
