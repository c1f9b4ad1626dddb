/*
 * Binds a search result row: a ConstraintLayout root with title and teaser text, a locked-article
 * indicator, a LinearLayoutCompat, and text views for section name, delimiter and timestamp. bind
 * resolves seven children by id, one after another, and returns a binding only when all are
 * present, so callers can use every field without null checks. There is no inflate method, so rows
 * must be inflated elsewhere and then passed in.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import no.energiwatch.R;

public final class SearchResultItemBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final LinearLayoutCompat llSectionTimeInfo;

  @NonNull
  public final TextView lockedArticleIndicator;

  @NonNull
  public final TextView tvSearchTitle;

  @NonNull
  public final TextView tvSectionDelimiter;

  @NonNull
  public final TextView tvSectionName;

  @NonNull
  public final TextView tvTeaser;

  @NonNull
  public final TextView tvTimestamp;

  public SearchResultItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayoutCompat llSectionTimeInfo, @NonNull TextView lockedArticleIndicator,
      @NonNull TextView tvSearchTitle, @NonNull TextView tvSectionDelimiter,
      @NonNull TextView tvSectionName, @NonNull TextView tvTeaser,
      @NonNull TextView tvTimestamp) {
    this.rootView = rootView;
    this.llSectionTimeInfo = llSectionTimeInfo;
    this.lockedArticleIndicator = lockedArticleIndicator;
    this.tvSearchTitle = tvSearchTitle;
    this.tvSectionDelimiter = tvSectionDelimiter;
    this.tvSectionName = tvSectionName;
    this.tvTeaser = tvTeaser;
    this.tvTimestamp = tvTimestamp;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * The seven lookups stop at the first missing id, so fixing one layout error can reveal the next
   * on the following run. For instance, if both tv_section_name and tv_timestamp were absent, the
   * first exception names tv_section_name.
   */
  @NonNull
  public static SearchResultItemBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id set for the error below.
    int id;
    missingId: {
      id = R.id.ll_section_time_info;
      LinearLayoutCompat llSectionTimeInfo = ViewBindings.findChildViewById(rootView, id);
      if (llSectionTimeInfo == null) {
        break missingId;
      }

      id = R.id.locked_article_indicator;
      TextView lockedArticleIndicator = ViewBindings.findChildViewById(rootView, id);
      if (lockedArticleIndicator == null) {
        break missingId;
      }

      id = R.id.tv_search_title;
      TextView tvSearchTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSearchTitle == null) {
        break missingId;
      }

      id = R.id.tv_section_delimiter;
      TextView tvSectionDelimiter = ViewBindings.findChildViewById(rootView, id);
      if (tvSectionDelimiter == null) {
        break missingId;
      }

      id = R.id.tv_section_name;
      TextView tvSectionName = ViewBindings.findChildViewById(rootView, id);
      if (tvSectionName == null) {
        break missingId;
      }

      id = R.id.tv_teaser;
      TextView tvTeaser = ViewBindings.findChildViewById(rootView, id);
      if (tvTeaser == null) {
        break missingId;
      }

      id = R.id.tv_timestamp;
      TextView tvTimestamp = ViewBindings.findChildViewById(rootView, id);
      if (tvTimestamp == null) {
        break missingId;
      }

      // The cast to ConstraintLayout happens only here, after all lookups. A root of the wrong
      // type with all children present therefore fails with ClassCastException rather than the
      // missing-view error.
      return new SearchResultItemBinding((ConstraintLayout) rootView, llSectionTimeInfo,
          lockedArticleIndicator, tvSearchTitle, tvSectionDelimiter, tvSectionName, tvTeaser,
          tvTimestamp);
    }
    // getResourceName turns the stored numeric id into a name ending in the id entry for the
    // message, such as id/tv_search_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
