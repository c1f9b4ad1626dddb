/*
 * Binds the byline layout, a LinearLayoutCompat with two divider views, a cross-published image
 * and a RecyclerView of authors. Only bind exists, so the caller supplies an already inflated
 * view; bind checks four required children in order and throws naming the first one missing.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import no.energiwatch.R;

public final class BylineBinding implements ViewBinding {
    public final LinearLayoutCompat rootView;

    /**
     * The root view itself, stored a second time under the container name.
     */
    public final LinearLayoutCompat bylineContainer;

    public final View divBylineBottom;

    public final View divBylineTop;

    public final ImageView imgCrossPublishedByline;

    public final RecyclerView rwAuthorsByline;

    public BylineBinding(LinearLayoutCompat rootView, LinearLayoutCompat bylineContainer,
            View divBylineBottom, View divBylineTop, ImageView imgCrossPublishedByline,
            RecyclerView rwAuthorsByline) {
        this.rootView = rootView;
        this.bylineContainer = bylineContainer;
        this.divBylineBottom = divBylineBottom;
        this.divBylineTop = divBylineTop;
        this.imgCrossPublishedByline = imgCrossPublishedByline;
        this.rwAuthorsByline = rwAuthorsByline;
    }

    @Override
    public LinearLayoutCompat getRoot() {
        return rootView;
    }

    public static BylineBinding bind(View rootView) {
        // Each required view is looked up in turn; the first missing one is reported by its resource name.
        LinearLayoutCompat bylineContainer = (LinearLayoutCompat) rootView;
        // The cast above runs before any lookup, so a root of the wrong type throws
        // ClassCastException even when all children exist.
        int id;
        missingId: {
            id = R.id.div_byline_bottom;
            // The lookup helper searches beneath the root only, which is why the container, being
            // the root itself, is taken by cast instead.
            View divBylineBottom = ViewBindings.findChildViewById(rootView, id);
            if (divBylineBottom == null) {
                break missingId;
            }

            id = R.id.div_byline_top;
            View divBylineTop = ViewBindings.findChildViewById(rootView, id);
            if (divBylineTop == null) {
                break missingId;
            }

            id = R.id.img_cross_published_byline;
            ImageView imgCrossPublishedByline = ViewBindings.findChildViewById(rootView, id);
            if (imgCrossPublishedByline == null) {
                break missingId;
            }

            id = R.id.rw_authors_byline;
            // Only the view is found here; giving it an adapter and a layout manager is left to
            // the caller.
            RecyclerView rwAuthorsByline = ViewBindings.findChildViewById(rootView, id);
            if (rwAuthorsByline == null) {
                break missingId;
            }

            return new BylineBinding((LinearLayoutCompat) rootView, bylineContainer, divBylineBottom,
                    divBylineTop, imgCrossPublishedByline, rwAuthorsByline);
        }
        // For example, a byline without img_cross_published_byline but with both dividers ends
        // here with id set to that image's ID.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
