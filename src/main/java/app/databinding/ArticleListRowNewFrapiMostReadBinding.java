/*
 * Binds one row of a ranked article list. bind takes an already inflated row whose root is a
 * ConstraintLayout, looks up a guideline and four text views by id, and returns an object that
 * holds direct references to them. The lookups run in a fixed order and the first one that returns
 * null ends the search, becoming an exception that names that id. The binding keeps nothing beyond
 * its final fields, so it can stay with a recycled row and be reused for new data.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import no.energiwatch.R;

public final class ArticleListRowNewFrapiMostReadBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final TextView lockedArticleIndicator;

  @NonNull
  public final TextView rank;

  @NonNull
  public final TextView tvPublishDateRelative;

  @NonNull
  public final TextView tvTitle;

  public ArticleListRowNewFrapiMostReadBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline guideline,
      @NonNull TextView lockedArticleIndicator, @NonNull TextView rank,
      @NonNull TextView tvPublishDateRelative, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.guideline = guideline;
    this.lockedArticleIndicator = lockedArticleIndicator;
    this.rank = rank;
    this.tvPublishDateRelative = tvPublishDateRelative;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * There is no inflate method here, so the caller inflates the row layout itself and passes its
   * root in.
   */
  @NonNull
  public static ArticleListRowNewFrapiMostReadBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    // A break out of this labeled block skips the return, so control falls through to the
    // exception with id still set to the view that was not found.
    missingId: {
      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.locked_article_indicator;
      TextView lockedArticleIndicator = ViewBindings.findChildViewById(rootView, id);
      if (lockedArticleIndicator == null) {
        break missingId;
      }

      id = R.id.rank;
      TextView rank = ViewBindings.findChildViewById(rootView, id);
      if (rank == null) {
        break missingId;
      }

      id = R.id.tv_publish_date_relative;
      TextView tvPublishDateRelative = ViewBindings.findChildViewById(rootView, id);
      if (tvPublishDateRelative == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast expects the root to be a ConstraintLayout; any other root type throws
      // ClassCastException here even when every child was found.
      return new ArticleListRowNewFrapiMostReadBinding((ConstraintLayout) rootView, guideline,
          lockedArticleIndicator, rank, tvPublishDateRelative, tvTitle);
    }
    // Turns the numeric id into its resource name, for example the qualified name of tv_title, so
    // the error message says which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
