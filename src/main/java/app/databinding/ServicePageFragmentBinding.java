/*
 * Binds the service page screen. inflate builds fragment_service_page, and bind finds the
 * empty-state layout, its content view, a progress bar, and a scroll view holding the page text.
 * The content view is found as a plain View and then bound through BottomSheetContentBinding, so
 * emptyContent is a nested binding rather than a view. The lookups follow a fixed order, and the
 * first missing id ends them and is named in the thrown exception.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import no.energiwatch.R;

public final class ServicePageFragmentBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout emptyLayout;

  /**
   * The nested binding for constraint_empty_content, kept separate from emptyLayout, which is the
   * constraint_empty view.
   */
  @NonNull
  public final BottomSheetContentBinding emptyContent;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ScrollView serviceScroll;

  @NonNull
  public final TextView serviceText;

  public ServicePageFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout emptyLayout,
      @NonNull BottomSheetContentBinding emptyContent, @NonNull ProgressBar progressBar,
      @NonNull ScrollView serviceScroll, @NonNull TextView serviceText) {
    this.rootView = rootView;
    this.emptyLayout = emptyLayout;
    this.emptyContent = emptyContent;
    this.progressBar = progressBar;
    this.serviceScroll = serviceScroll;
    this.serviceText = serviceText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * The root is inflated without attaching. With attachToParent true it is then added by hand,
   * which needs a non-null parent.
   */
  @NonNull
  public static ServicePageFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_service_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ServicePageFragmentBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    missingId: {
      id = R.id.constraint_empty;
      ConstraintLayout emptyLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyLayout == null) {
        break missingId;
      }

      id = R.id.constraint_empty_content;
      // The null check runs before the nested bind, so a missing content view is reported through
      // this method's id message.
      View constraintEmptyContent = ViewBindings.findChildViewById(rootView, id);
      if (constraintEmptyContent == null) {
        break missingId;
      }
      // Exceptions from the nested bind are not caught here and propagate unchanged.
      BottomSheetContentBinding emptyContent = BottomSheetContentBinding.bind(constraintEmptyContent);

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.scrollview_service_page;
      ScrollView serviceScroll = ViewBindings.findChildViewById(rootView, id);
      if (serviceScroll == null) {
        break missingId;
      }

      id = R.id.textview_service_page;
      TextView serviceText = ViewBindings.findChildViewById(rootView, id);
      if (serviceText == null) {
        break missingId;
      }

      return new ServicePageFragmentBinding((ConstraintLayout) rootView, emptyLayout,
          emptyContent, progressBar, serviceScroll, serviceText);
    }
    // Reached after a break, when id names the first of five lookups that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
