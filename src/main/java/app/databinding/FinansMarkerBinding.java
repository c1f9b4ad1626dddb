/*
 * Binds a marker layout rooted in a LinearLayoutCompat with a CardView, two link icons and a text
 * view. It has no inflate method; ArticleListRowBinding binds it on its included cross-published
 * marker view. bind requires all four children and otherwise throws, naming the first absent ID.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import no.energiwatch.R;

public final class FinansMarkerBinding implements ViewBinding {
    public final LinearLayoutCompat rootView;

    /**
     * Found by the ID cv_finansmarker, so a rename of that ID in the layout must be matched here.
     */
    public final CardView finansMarker;

    /**
     * iv_external_link and iv_finans_external_link are two distinct required views; a layout with
     * only one of them fails binding.
     */
    public final AppCompatImageView externalLink;

    public final AppCompatImageView finansExternalLink;

    public final TextView textMarker;

    public FinansMarkerBinding(LinearLayoutCompat rootView, CardView finansMarker,
            AppCompatImageView externalLink, AppCompatImageView finansExternalLink,
            TextView textMarker) {
        this.rootView = rootView;
        this.finansMarker = finansMarker;
        this.externalLink = externalLink;
        this.finansExternalLink = finansExternalLink;
        this.textMarker = textMarker;
    }

    @Override
    public LinearLayoutCompat getRoot() {
        return rootView;
    }

    public static FinansMarkerBinding bind(View rootView) {
        // Each required view is looked up in turn; the first missing one is reported by its resource name.
        int id;
        // Checks run in this order: card, external link, finans external link, text marker; the
        // first null one decides the error message.
        missingId: {
            id = R.id.cv_finansmarker;
            CardView finansMarker = ViewBindings.findChildViewById(rootView, id);
            if (finansMarker == null) {
                break missingId;
            }

            id = R.id.iv_external_link;
            AppCompatImageView externalLink = ViewBindings.findChildViewById(rootView, id);
            if (externalLink == null) {
                break missingId;
            }

            id = R.id.iv_finans_external_link;
            AppCompatImageView finansExternalLink = ViewBindings.findChildViewById(rootView, id);
            if (finansExternalLink == null) {
                break missingId;
            }

            id = R.id.tv_text_marker;
            TextView textMarker = ViewBindings.findChildViewById(rootView, id);
            if (textMarker == null) {
                break missingId;
            }

            // A root that is not a LinearLayoutCompat throws ClassCastException at this cast.
            return new FinansMarkerBinding((LinearLayoutCompat) rootView, finansMarker, externalLink,
                    finansExternalLink, textMarker);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
