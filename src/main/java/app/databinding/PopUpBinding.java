/*
 * Binds a simpler pop-up layout, a ConstraintLayout with an image and a text view;
 * ActivityMainBinding binds it on its included remove pop-up, and no inflate method is provided.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import no.energiwatch.R;

public final class PopUpBinding implements ViewBinding {
    public final ConstraintLayout rootView;

    public final ImageView ivPopUp;

    public final TextView tvPopUp;

    public PopUpBinding(ConstraintLayout rootView, ImageView ivPopUp,
            TextView tvPopUp) {
        this.rootView = rootView;
        this.ivPopUp = ivPopUp;
        this.tvPopUp = tvPopUp;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static PopUpBinding bind(View rootView) {
        // Each required view is looked up in turn; the first missing one is reported by its resource name.
        int id;
        missingId: {
            id = R.id.iv_pop_up;
            // Shares the iv_pop_up ID with MotionPopUpBinding; each binding searches only under
            // the root it is given.
            ImageView ivPopUp = ViewBindings.findChildViewById(rootView, id);
            if (ivPopUp == null) {
                break missingId;
            }

            id = R.id.tv_pop_up;
            // Checked after the image, so a layout missing both reports iv_pop_up.
            TextView tvPopUp = ViewBindings.findChildViewById(rootView, id);
            if (tvPopUp == null) {
                break missingId;
            }

            // The root must be a ConstraintLayout, or this cast throws ClassCastException.
            return new PopUpBinding((ConstraintLayout) rootView, ivPopUp, tvPopUp);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
