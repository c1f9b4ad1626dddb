/*
 * Wraps the main screen's layout, a DrawerLayout root, in one object that holds typed references
 * to its fixed views and bindings for its three included layouts. Callers either call inflate,
 * which always hands the new tree to bind, or call bind on a tree they already have. bind looks up
 * each required child by ID in a fixed order and builds nested bindings for the included
 * sub-layouts. It throws as soon as one ID is absent, so a returned binding never holds a null
 * reference.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentContainerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import no.energiwatch.R;

public final class ActivityMainBinding implements ViewBinding {
    /**
     * Same object as drawerLayout: bind casts the one root view and passes it for both.
     */
    public final DrawerLayout rootView;

    /**
     * Nested binding for an included layout; its own bind has already checked that layout's
     * required children.
     */
    public final MotionPopUpBinding articleReadingListAddedInclude;

    public final PopUpBinding articleReadingListPopUpRemoveInclude;

    public final CoordinatorLayout coordinator;

    public final View dividerBrand;

    public final View dividerBrandStatusMessage;

    /**
     * Not found by lookup; it is the root view itself, cast in bind.
     */
    public final DrawerLayout drawerLayout;

    public final FragmentContainerView drawerMenuFragment;

    public final FragmentContainerView fragmentContainer;

    public final FragmentContainerView mediaplayerFragmentContainer;

    public final BottomNavigationView navigationBottom;

    public final ConstraintLayout outerConstraint;

    public final ProgressBar progressLoading;

    public final TextView statusMessage;

    public final AppBarLayout toolbarConstraint;

    /**
     * Nested binding for the included toolbar layout, the last one bound in bind.
     */
    public final ToolbarBinding toolbarInclude;

    public ActivityMainBinding(DrawerLayout rootView,
            MotionPopUpBinding articleReadingListAddedInclude,
            PopUpBinding articleReadingListPopUpRemoveInclude,
            CoordinatorLayout coordinator, View dividerBrand,
            View dividerBrandStatusMessage, DrawerLayout drawerLayout,
            FragmentContainerView drawerMenuFragment,
            FragmentContainerView fragmentContainer,
            FragmentContainerView mediaplayerFragmentContainer,
            BottomNavigationView navigationBottom,
            ConstraintLayout outerConstraint, ProgressBar progressLoading,
            TextView statusMessage, AppBarLayout toolbarConstraint,
            ToolbarBinding toolbarInclude) {
        this.rootView = rootView;
        this.articleReadingListAddedInclude = articleReadingListAddedInclude;
        this.articleReadingListPopUpRemoveInclude = articleReadingListPopUpRemoveInclude;
        this.coordinator = coordinator;
        this.dividerBrand = dividerBrand;
        this.dividerBrandStatusMessage = dividerBrandStatusMessage;
        this.drawerLayout = drawerLayout;
        this.drawerMenuFragment = drawerMenuFragment;
        this.fragmentContainer = fragmentContainer;
        this.mediaplayerFragmentContainer = mediaplayerFragmentContainer;
        this.navigationBottom = navigationBottom;
        this.outerConstraint = outerConstraint;
        this.progressLoading = progressLoading;
        this.statusMessage = statusMessage;
        this.toolbarConstraint = toolbarConstraint;
        this.toolbarInclude = toolbarInclude;
    }

    @Override
    public DrawerLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root gets no layout params from a container and is not
     * attached anywhere.
     */
    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Passing false here and calling addView below makes attaching a separate step, while a
        // non-null parent still supplies layout params for the root; if attachToParent is true
        // with a null parent, the addView call throws NullPointerException.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityMainBinding bind(View rootView) {
        // Each required view is looked up in turn; the first missing one is reported by its resource name.
        int id;
        // A break anywhere in this labelled block skips the return and falls through to the throw
        // below, with id still holding the ID whose lookup failed.
        missingId: {
            id = R.id.article_reading_list_added_include;
            // The helper searches the root's children and their subtrees, not the root itself, and
            // returns null when nothing matches.
            View articleReadingListAddedInclude = ViewBindings.findChildViewById(rootView, id);
            if (articleReadingListAddedInclude == null) {
                break missingId;
            }
            // If the included layout lacks one of its own required views, this nested bind throws
            // and names that inner ID, so the lookups below are never reached.
            MotionPopUpBinding binding_articleReadingListAddedInclude = MotionPopUpBinding.bind(articleReadingListAddedInclude);

            id = R.id.article_reading_list_pop_up_remove_include;
            View articleReadingListPopUpRemoveInclude = ViewBindings.findChildViewById(rootView, id);
            if (articleReadingListPopUpRemoveInclude == null) {
                break missingId;
            }
            // This layout and the one bound above both look up iv_pop_up, but each search runs
            // only inside its own included subtree, so the two results are distinct views.
            PopUpBinding binding_articleReadingListPopUpRemoveInclude = PopUpBinding.bind(articleReadingListPopUpRemoveInclude);

            id = R.id.coordinator;
            CoordinatorLayout coordinator = ViewBindings.findChildViewById(rootView, id);
            if (coordinator == null) {
                break missingId;
            }

            id = R.id.divider_brand;
            View dividerBrand = ViewBindings.findChildViewById(rootView, id);
            if (dividerBrand == null) {
                break missingId;
            }

            id = R.id.divider_brand_status_message;
            View dividerBrandStatusMessage = ViewBindings.findChildViewById(rootView, id);
            if (dividerBrandStatusMessage == null) {
                break missingId;
            }

            // The root carries the drawer's own ID and the lookup helper never matches the root,
            // so it is taken by a cast, which throws ClassCastException if the layout's root is
            // not a DrawerLayout.
            DrawerLayout drawerLayout = (DrawerLayout) rootView;

            id = R.id.drawer_menu_fragment;
            FragmentContainerView drawerMenuFragment = ViewBindings.findChildViewById(rootView, id);
            if (drawerMenuFragment == null) {
                break missingId;
            }

            id = R.id.fragment_container;
            FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView, id);
            if (fragmentContainer == null) {
                break missingId;
            }

            id = R.id.mediaplayer_fragment_container;
            FragmentContainerView mediaplayerFragmentContainer = ViewBindings.findChildViewById(rootView, id);
            if (mediaplayerFragmentContainer == null) {
                break missingId;
            }

            id = R.id.navigation_bottom;
            BottomNavigationView navigationBottom = ViewBindings.findChildViewById(rootView, id);
            if (navigationBottom == null) {
                break missingId;
            }

            id = R.id.outer_constraint;
            ConstraintLayout outerConstraint = ViewBindings.findChildViewById(rootView, id);
            if (outerConstraint == null) {
                break missingId;
            }

            id = R.id.progress_loading;
            ProgressBar progressLoading = ViewBindings.findChildViewById(rootView, id);
            if (progressLoading == null) {
                break missingId;
            }

            id = R.id.status_message;
            TextView statusMessage = ViewBindings.findChildViewById(rootView, id);
            if (statusMessage == null) {
                break missingId;
            }

            id = R.id.toolbar_constraint;
            AppBarLayout toolbarConstraint = ViewBindings.findChildViewById(rootView, id);
            if (toolbarConstraint == null) {
                break missingId;
            }

            id = R.id.toolbar_include;
            View toolbarInclude = ViewBindings.findChildViewById(rootView, id);
            if (toolbarInclude == null) {
                break missingId;
            }
            ToolbarBinding binding_toolbarInclude = ToolbarBinding.bind(toolbarInclude);

            return new ActivityMainBinding((DrawerLayout) rootView,
                    binding_articleReadingListAddedInclude,
                    binding_articleReadingListPopUpRemoveInclude, coordinator, dividerBrand,
                    dividerBrandStatusMessage, drawerLayout, drawerMenuFragment, fragmentContainer,
                    mediaplayerFragmentContainer, navigationBottom, outerConstraint, progressLoading,
                    statusMessage, toolbarConstraint, binding_toolbarInclude);
        }
        // getResourceName turns the failing ID into a name of the form package:id/entry; for
        // example, a layout without status_message but with every earlier view ends here with id
        // equal to R.id.status_message, and the message ends in id/status_message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
