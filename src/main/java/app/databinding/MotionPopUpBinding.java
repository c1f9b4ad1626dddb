/*
 * Binds a pop-up layout whose root is a MotionLayout holding a ConstraintLayout and an image.
 * ActivityMainBinding calls bind on its included reading-list-added view; there is no inflate
 * method here.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import no.energiwatch.R;

public final class MotionPopUpBinding implements ViewBinding {
    /**
     * The cast in bind requires the layout root to be a MotionLayout; another root type throws
     * ClassCastException.
     */
    public final MotionLayout rootView;

    public final ConstraintLayout clPopUp;

    public final ImageView ivPopUp;

    public MotionPopUpBinding(MotionLayout rootView, ConstraintLayout clPopUp,
            ImageView ivPopUp) {
        this.rootView = rootView;
        this.clPopUp = clPopUp;
        this.ivPopUp = ivPopUp;
    }

    @Override
    public MotionLayout getRoot() {
        return rootView;
    }

    public static MotionPopUpBinding bind(View rootView) {
        // Each required view is looked up in turn; the first missing one is reported by its resource name.
        int id;
        missingId: {
            id = R.id.cl_pop_up;
            // cl_pop_up is checked before iv_pop_up, so if both are missing the error names
            // cl_pop_up.
            ConstraintLayout clPopUp = ViewBindings.findChildViewById(rootView, id);
            if (clPopUp == null) {
                break missingId;
            }

            id = R.id.iv_pop_up;
            // PopUpBinding looks up the same ID, iv_pop_up; the search here is limited to this
            // binding's root, so it finds only this layout's image.
            ImageView ivPopUp = ViewBindings.findChildViewById(rootView, id);
            if (ivPopUp == null) {
                break missingId;
            }

            return new MotionPopUpBinding((MotionLayout) rootView, clPopUp, ivPopUp);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
