/*
 * Binds a collapsible fact box layout rooted in a LinearLayout, holding a header text, a collapse
 * indicator image, a click-area view, two dividers, a gradient frame, a block frame and a
 * RecyclerView for the content. Only bind is provided, so the caller passes a view it already
 * inflated or found. bind checks eight children in a fixed order and takes the root itself as
 * contentRoot. It throws naming the first missing ID, so the returned binding never holds null.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import no.energiwatch.R;

public final class FactboxCollapsibleBinding implements ViewBinding {
    public final LinearLayout rootView;

    /**
     * A plain View found by ID; the binding gives it no behaviour, so any click handling is set by
     * the caller.
     */
    public final View clickAreaEnlarger;

    public final View dividerBottom;

    public final View dividerTop;

    public final FrameLayout foregroundGradient;

    public final FrameLayout frameBlock;

    public final ImageView imgCollapsedIndicator;

    /**
     * Same object as rootView; bind casts the root rather than searching for it.
     */
    public final LinearLayout contentRoot;

    public final RecyclerView rvFactboxCollapsibleContent;

    public final TextView tvHeader;

    public FactboxCollapsibleBinding(LinearLayout rootView, View clickAreaEnlarger,
            View dividerBottom, View dividerTop, FrameLayout foregroundGradient,
            FrameLayout frameBlock, ImageView imgCollapsedIndicator,
            LinearLayout contentRoot, RecyclerView rvFactboxCollapsibleContent,
            TextView tvHeader) {
        this.rootView = rootView;
        this.clickAreaEnlarger = clickAreaEnlarger;
        this.dividerBottom = dividerBottom;
        this.dividerTop = dividerTop;
        this.foregroundGradient = foregroundGradient;
        this.frameBlock = frameBlock;
        this.imgCollapsedIndicator = imgCollapsedIndicator;
        this.contentRoot = contentRoot;
        this.rvFactboxCollapsibleContent = rvFactboxCollapsibleContent;
        this.tvHeader = tvHeader;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static FactboxCollapsibleBinding bind(View rootView) {
        // Each required view is looked up in turn; the first missing one is reported by its resource name.
        int id;
        // Lookups run in declaration order, so with both divider_top and tv_header absent, the
        // error names divider_top.
        missingId: {
            id = R.id.click_area_enlarger;
            View clickAreaEnlarger = ViewBindings.findChildViewById(rootView, id);
            if (clickAreaEnlarger == null) {
                break missingId;
            }

            id = R.id.divider_bottom;
            View dividerBottom = ViewBindings.findChildViewById(rootView, id);
            if (dividerBottom == null) {
                break missingId;
            }

            id = R.id.divider_top;
            View dividerTop = ViewBindings.findChildViewById(rootView, id);
            if (dividerTop == null) {
                break missingId;
            }

            id = R.id.foreground_gradient;
            FrameLayout foregroundGradient = ViewBindings.findChildViewById(rootView, id);
            if (foregroundGradient == null) {
                break missingId;
            }

            id = R.id.frame_block;
            FrameLayout frameBlock = ViewBindings.findChildViewById(rootView, id);
            if (frameBlock == null) {
                break missingId;
            }

            id = R.id.img_collapsed_indicator;
            ImageView imgCollapsedIndicator = ViewBindings.findChildViewById(rootView, id);
            if (imgCollapsedIndicator == null) {
                break missingId;
            }

            // Placed among the lookups but cannot break out of the block; a root that is not a
            // LinearLayout throws ClassCastException here, after the six earlier lookups have
            // passed.
            LinearLayout contentRoot = (LinearLayout) rootView;

            id = R.id.rv_factbox_collapsible_content;
            // Only the RecyclerView is located; its adapter and contents come from elsewhere.
            RecyclerView rvFactboxCollapsibleContent = ViewBindings.findChildViewById(rootView, id);
            if (rvFactboxCollapsibleContent == null) {
                break missingId;
            }

            id = R.id.tv_header;
            TextView tvHeader = ViewBindings.findChildViewById(rootView, id);
            if (tvHeader == null) {
                break missingId;
            }

            // The cast of rootView repeats the one for contentRoot, so both fields point to the
            // same layout.
            return new FactboxCollapsibleBinding((LinearLayout) rootView, clickAreaEnlarger,
                    dividerBottom, dividerTop, foregroundGradient, frameBlock, imgCollapsedIndicator,
                    contentRoot, rvFactboxCollapsibleContent, tvHeader);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // A missing view is reported as NullPointerException, so a catch for a different exception
        // type will not see it.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
