/*
 * Wraps a banner ad layout whose root view is itself the BannerAdViewCompat, so binding needs no
 * child lookups, only a null check and a cast.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dk.jp.android.features.bannerAds.BannerAdViewCompat;

import androidx.viewbinding.ViewBinding;

import no.energiwatch.R;

public final class BannerAdViewBinding implements ViewBinding {
    public final BannerAdViewCompat rootView;

    /**
     * Same object as rootView.
     */
    public final BannerAdViewCompat bannerAd;

    public BannerAdViewBinding(BannerAdViewCompat rootView,
            BannerAdViewCompat bannerAd) {
        this.rootView = rootView;
        this.bannerAd = bannerAd;
    }

    @Override
    public BannerAdViewCompat getRoot() {
        return rootView;
    }

    public static BannerAdViewBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.jp_banner_ad_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static BannerAdViewBinding bind(View rootView) {
        // With no lookup that can fail, a null root is the only checked error; it throws with the
        // message rootView.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Throws ClassCastException if the root is some other view type.
        BannerAdViewCompat bannerAd = (BannerAdViewCompat) rootView;

        return new BannerAdViewBinding((BannerAdViewCompat) rootView, bannerAd);
    }
}
