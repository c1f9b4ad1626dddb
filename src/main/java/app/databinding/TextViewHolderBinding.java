/*
 * Binds a list item layout, a ConstraintLayout holding one TextView, for a caller that already has
 * the view; bind requires tv_view_holder and exposes the root twice, as rootView and itemRoot.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import no.energiwatch.R;

public final class TextViewHolderBinding implements ViewBinding {
    public final ConstraintLayout rootView;

    /**
     * Same object as rootView, taken by cast in bind.
     */
    public final ConstraintLayout itemRoot;

    public final TextView tvViewHolder;

    public TextViewHolderBinding(ConstraintLayout rootView, ConstraintLayout itemRoot,
            TextView tvViewHolder) {
        this.rootView = rootView;
        this.itemRoot = itemRoot;
        this.tvViewHolder = tvViewHolder;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static TextViewHolderBinding bind(View rootView) {
        // Each required view is looked up in turn; the first missing one is reported by its resource name.
        ConstraintLayout itemRoot = (ConstraintLayout) rootView;
        // The cast above runs first, so a root of the wrong type fails with ClassCastException
        // before the text view is looked up.
        int id;
        missingId: {
            id = R.id.tv_view_holder;
            TextView tvViewHolder = ViewBindings.findChildViewById(rootView, id);
            if (tvViewHolder == null) {
                break missingId;
            }

            return new TextViewHolderBinding((ConstraintLayout) rootView, itemRoot, tvViewHolder);
        }
        // Reached only when tv_view_holder is missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
