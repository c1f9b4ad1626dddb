/*
 * Binds a loading footer layout, a RelativeLayout holding one ProgressBar; inflate inflates it and
 * hands it to bind, which requires the ProgressBar with ID loading_more.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import no.energiwatch.R;

public final class LoadingMoreBinding implements ViewBinding {
    public final RelativeLayout rootView;

    public final ProgressBar loadingMore;

    public LoadingMoreBinding(RelativeLayout rootView,
            ProgressBar loadingMore) {
        this.rootView = rootView;
        this.loadingMore = loadingMore;
    }

    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    public static LoadingMoreBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // With attachToParent true and parent null, the addView below throws NullPointerException;
        // with a real parent, the root receives its layout params either way.
        View root = inflater.inflate(R.layout.loading_more, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static LoadingMoreBinding bind(View rootView) {
        // Each required view is looked up in turn; the first missing one is reported by its resource name.
        int id;
        missingId: {
            id = R.id.loading_more;
            // The search covers the root's descendants only, so the progress bar must sit below
            // the RelativeLayout, not be the root.
            ProgressBar loadingMore = ViewBindings.findChildViewById(rootView, id);
            if (loadingMore == null) {
                break missingId;
            }

            return new LoadingMoreBinding((RelativeLayout) rootView, loadingMore);
        }
        // Reached only if loading_more is absent, so the message always names that ID.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
