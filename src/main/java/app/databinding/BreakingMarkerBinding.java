/*
 * Binds the breaking-news marker layout, a ConstraintLayout with an animation image and a text
 * view. There is no inflate method; ArticleListRowBinding calls bind on the included marker view
 * it finds, and bind throws if either child is missing.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import no.energiwatch.R;

public final class BreakingMarkerBinding implements ViewBinding {
    public final ConstraintLayout rootView;

    public final AppCompatImageView breakingAnimation;

    public final TextView markerBreakingString;

    public BreakingMarkerBinding(ConstraintLayout rootView,
            AppCompatImageView breakingAnimation,
            TextView markerBreakingString) {
        this.rootView = rootView;
        this.breakingAnimation = breakingAnimation;
        this.markerBreakingString = markerBreakingString;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Looks up breaking_animation first, then marker_breaking_string, so when both are missing the
     * error names breaking_animation.
     */
    public static BreakingMarkerBinding bind(View rootView) {
        // Each required view is looked up in turn; the first missing one is reported by its resource name.
        int id;
        missingId: {
            id = R.id.breaking_animation;
            AppCompatImageView breakingAnimation = ViewBindings.findChildViewById(rootView, id);
            if (breakingAnimation == null) {
                break missingId;
            }

            id = R.id.marker_breaking_string;
            TextView markerBreakingString = ViewBindings.findChildViewById(rootView, id);
            if (markerBreakingString == null) {
                break missingId;
            }

            // The root is cast, not searched for; a root of another type throws
            // ClassCastException.
            return new BreakingMarkerBinding((ConstraintLayout) rootView, breakingAnimation,
                    markerBreakingString);
        }
        // id holds whichever of the two lookups broke out of the block.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
