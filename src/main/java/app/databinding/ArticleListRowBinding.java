/*
 * Binds one article list row into an object of typed references: a ConstraintLayout root with a
 * thumbnail, a title, indicators and a row of markers. inflate inflates the row layout and hands
 * it to bind. bind finds each required child by ID in a fixed order, wraps the three included
 * marker layouts in their own bindings, and throws on the first missing view, so every field of a
 * returned binding is non-null.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import no.energiwatch.R;

public final class ArticleListRowBinding implements ViewBinding {
    public final ConstraintLayout rootView;

    public final ImageView imgThumb;

    /**
     * Bound through BreakingMarkerBinding.bind on the included view, so that layout's
     * breaking_animation and marker_breaking_string are also required.
     */
    public final BreakingMarkerBinding includeBreakingMarker;

    /**
     * Nested binding from FinansMarkerBinding, which in turn requires its card, two link icons and
     * text marker.
     */
    public final FinansMarkerBinding includeCrosspublishedMarkers;

    public final LiveIndicatorBinding includeLiveMarker;

    public final LinearLayoutCompat llMarkers;

    public final TextView lockedArticleIndicator;

    public final TextView tvTitle;

    public final ImageView videoIndicator;

    public ArticleListRowBinding(ConstraintLayout rootView, ImageView imgThumb,
            BreakingMarkerBinding includeBreakingMarker,
            FinansMarkerBinding includeCrosspublishedMarkers,
            LiveIndicatorBinding includeLiveMarker, LinearLayoutCompat llMarkers,
            TextView lockedArticleIndicator, TextView tvTitle, ImageView videoIndicator) {
        this.rootView = rootView;
        this.imgThumb = imgThumb;
        this.includeBreakingMarker = includeBreakingMarker;
        this.includeCrosspublishedMarkers = includeCrosspublishedMarkers;
        this.includeLiveMarker = includeLiveMarker;
        this.llMarkers = llMarkers;
        this.lockedArticleIndicator = lockedArticleIndicator;
        this.tvTitle = tvTitle;
        this.videoIndicator = videoIndicator;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Only the three-argument form exists here, so a caller must always name a parent or pass null
     * explicitly; with a null parent, attachToParent must be false or addView throws
     * NullPointerException.
     */
    public static ArticleListRowBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Inflating with false gives the row layout params from the parent without adding it; the
        // addView below adds it only when asked.
        View root = inflater.inflate(R.layout.article_list_row_new_frapi_standard, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ArticleListRowBinding bind(View rootView) {
        // Each required view is looked up in turn; the first missing one is reported by its resource name.
        int id;
        // Any break below jumps past the return to the throw at the end, leaving id at the lookup
        // that failed.
        missingId: {
            id = R.id.img_thumb;
            ImageView imgThumb = ViewBindings.findChildViewById(rootView, id);
            if (imgThumb == null) {
                break missingId;
            }

            id = R.id.include_breaking_marker;
            View includeBreakingMarker = ViewBindings.findChildViewById(rootView, id);
            if (includeBreakingMarker == null) {
                break missingId;
            }
            // A missing child inside the included marker layout makes this nested bind throw with
            // the inner ID before any later lookup here runs.
            BreakingMarkerBinding binding_includeBreakingMarker = BreakingMarkerBinding.bind(includeBreakingMarker);

            id = R.id.include_crosspublished_markers;
            View includeCrosspublishedMarkers = ViewBindings.findChildViewById(rootView, id);
            if (includeCrosspublishedMarkers == null) {
                break missingId;
            }
            FinansMarkerBinding binding_includeCrosspublishedMarkers = FinansMarkerBinding.bind(includeCrosspublishedMarkers);

            id = R.id.include_live_marker;
            View includeLiveMarker = ViewBindings.findChildViewById(rootView, id);
            if (includeLiveMarker == null) {
                break missingId;
            }
            LiveIndicatorBinding binding_includeLiveMarker = LiveIndicatorBinding.bind(includeLiveMarker);

            id = R.id.ll_markers;
            LinearLayoutCompat llMarkers = ViewBindings.findChildViewById(rootView, id);
            if (llMarkers == null) {
                break missingId;
            }

            id = R.id.locked_article_indicator;
            TextView lockedArticleIndicator = ViewBindings.findChildViewById(rootView, id);
            if (lockedArticleIndicator == null) {
                break missingId;
            }

            id = R.id.tv_title;
            TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            id = R.id.video_indicator;
            ImageView videoIndicator = ViewBindings.findChildViewById(rootView, id);
            if (videoIndicator == null) {
                break missingId;
            }

            // The root is cast rather than looked up; a row layout whose root is not a
            // ConstraintLayout fails here with ClassCastException even after all lookups
            // succeeded.
            return new ArticleListRowBinding((ConstraintLayout) rootView, imgThumb,
                    binding_includeBreakingMarker, binding_includeCrosspublishedMarkers,
                    binding_includeLiveMarker, llMarkers, lockedArticleIndicator, tvTitle,
                    videoIndicator);
        }
        // For example, if every view before tv_title exists but tv_title does not, id is
        // R.id.tv_title here and the message names that resource.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
