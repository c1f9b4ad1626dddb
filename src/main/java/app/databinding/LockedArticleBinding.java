/*
 * Binds a ConstraintLayout row holding an indicator TextView and a title TextView, which bind
 * looks up by ID; the layout root itself is cast and stored as rootView.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import no.energiwatch.R;

public final class LockedArticleBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView indicator;

  @NonNull
  public final TextView title;

  public LockedArticleBinding(@NonNull ConstraintLayout rootView, @NonNull TextView indicator,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.indicator = indicator;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LockedArticleBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The indicator is checked before the title, so if both are missing the exception names
      // locked_article_indicator.
      id = R.id.locked_article_indicator;
      TextView indicator = ViewBindings.findChildViewById(rootView, id);
      if (indicator == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root is cast only after both children are found, so a wrong root type surfaces as
      // ClassCastException, not as the missing-ID error.
      return new LockedArticleBinding((ConstraintLayout) rootView, indicator, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
