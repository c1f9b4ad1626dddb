/*
 * Binds the reading-list clear-all layout, a ConstraintLayout holding one MaterialButton, into an
 * object with typed references; inflate inflates the layout and passes it to bind, which requires
 * the button to be present.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import no.energiwatch.R;

public final class ArticleReadingListClearAllBinding implements ViewBinding {
    public final ConstraintLayout rootView;

    public final MaterialButton clearReadingListButton;

    public ArticleReadingListClearAllBinding(ConstraintLayout rootView,
            MaterialButton clearReadingListButton) {
        this.rootView = rootView;
        this.clearReadingListButton = clearReadingListButton;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static ArticleReadingListClearAllBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false, so the parent only supplies layout params; the explicit addView
        // attaches the view when requested.
        View root = inflater.inflate(R.layout.article_reading_list_clear_all, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ArticleReadingListClearAllBinding bind(View rootView) {
        // Each required view is looked up in turn; the first missing one is reported by its resource name.
        int id;
        missingId: {
            // This is the only required view; the field is named clearReadingListButton, but the
            // ID it must match is article_reading_list_clear_reading_list_button.
            id = R.id.article_reading_list_clear_reading_list_button;
            MaterialButton clearReadingListButton = ViewBindings.findChildViewById(rootView, id);
            if (clearReadingListButton == null) {
                break missingId;
            }

            return new ArticleReadingListClearAllBinding((ConstraintLayout) rootView, clearReadingListButton
                    );
        }
        // Reached only when the button lookup failed, so the message always names that one ID.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
