/*
 * Binds a related-articles section: a divider, an inner LinearLayout and a heading TextView are
 * found by ID, while the root LinearLayout is reused as relatedArticlesContainer. bind stops at
 * the first missing ID and throws a NullPointerException with its resource name.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import no.energiwatch.R;

public final class RelatedArticlesBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * Held as a plain View, so any element carrying divider4 satisfies the lookup.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final LinearLayout linRelatedArticles;

  @NonNull
  public final LinearLayout relatedArticlesContainer;

  @NonNull
  public final TextView textView4;

  public RelatedArticlesBinding(@NonNull LinearLayout rootView, @NonNull View divider,
      @NonNull LinearLayout linRelatedArticles, @NonNull LinearLayout relatedArticlesContainer,
      @NonNull TextView textView4) {
    this.rootView = rootView;
    this.divider = divider;
    this.linRelatedArticles = linRelatedArticles;
    this.relatedArticlesContainer = relatedArticlesContainer;
    this.textView4 = textView4;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RelatedArticlesBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.divider4;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.lin_related_articles;
      LinearLayout linRelatedArticles = ViewBindings.findChildViewById(rootView, id);
      if (linRelatedArticles == null) {
        break missingId;
      }

      // No lookup here: the root itself is the container, so it and rootView are the same object.
      // A root that is not a LinearLayout throws ClassCastException at this point, after two
      // lookups have succeeded.
      LinearLayout relatedArticlesContainer = (LinearLayout) rootView;

      id = R.id.textView4;
      TextView textView4 = ViewBindings.findChildViewById(rootView, id);
      if (textView4 == null) {
        break missingId;
      }

      return new RelatedArticlesBinding((LinearLayout) rootView, divider, linRelatedArticles,
          relatedArticlesContainer, textView4);
    }
    // Example: if lin_related_articles is absent, divider4 was already found, the break leaves id
    // as R.id.lin_related_articles, and that name is thrown.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
