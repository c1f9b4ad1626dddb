/*
 * Places a stored banner ad view inside an inflated frame and shows or hides the frame, header and
 * margins around it according to the ad's state. setRecyclerViewViewStorageView clears
 * bannerFrame, detaches the incoming view from any old parent, re-binds its cached content with
 * the state for the current orientation and then adds it. bindFactory reads the banner chosen by a
 * BannerAds factory, works out visibility and divider margins, and applies them to the binding's
 * views. It then asks the first StickyHeaderHost fragment of the hosting activity to update.
 */
package dk.jp.android.features.bannerAds

import activityutils.activityOrNull
import activityutils.removeFromParent
import activityutils.toVisibility
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import app.databinding.BannerAdViewFrameBinding
import app.viewstorage.StorageView
import app.viewstorage.ViewFactory
import app.viewstorage.ViewState
import app.viewstorage.ViewStorageHost
import ads.AdState
import no.energiwatch.R
import stickyheader.StickyHeaderHost
import kotlin.math.roundToInt

class JPBannerAdContentFrame @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), ViewStorageHost {

    /**
     * Looks the banner up by id inside the inflated layout, so it returns null when no view with
     * that id is present.
     */
    override fun getRecyclerViewViewStorageViewInterface(): BannerAdViewCompat? {
            return binding.root.findViewById<BannerAdViewCompat>(R.id.banner)
        }

    override fun setRecyclerViewViewStorageView(recyclerViewViewStorageViewInterface: StorageView) {
        if (recyclerViewViewStorageViewInterface is BannerAdViewCompat) {
            with(binding.bannerFrame) {
                // Clears the frame without requesting a layout pass, so the frame holds only the
                // banner added below.
                removeAllViewsInLayout()
                // Android's addView throws if the child already has a parent, so the view must be
                // detached before it is added here.
                recyclerViewViewStorageViewInterface.removeFromParent()
                // Each orientation has its own stored state, so the value read from the current
                // configuration decides the visibility that is bound.
                val state = recyclerViewViewStorageViewInterface.stateFor(resources.configuration.orientation)
                // Re-bind the cached content so the visibility matches the current state.
                recyclerViewViewStorageViewInterface.cachedContent?.let { cached ->
                    bindFactory(cached, state)
                }
                // The banner fills the frame's width and takes its own height.
                addView(
                    recyclerViewViewStorageViewInterface,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
        }
    }

    /**
     * Inflated with attachToParent set to true, so the layout becomes a child of this frame as
     * soon as the view is constructed.
     */
    private val binding = BannerAdViewFrameBinding.inflate(
        LayoutInflater.from(
            context
        ), this, true
    )

    /**
     * Returns early, changing nothing, unless the state is an AdState, the factory is a BannerAds
     * and that factory selects a banner for these resources.
     */
    override fun bindFactory(viewFactory: ViewFactory?, state: ViewState) {
        if (state !is AdState) {
            return
        }
        val advertising: BannerAds = viewFactory as? BannerAds ?: return
        val banner = advertising.selectBanner(resources) ?: return

        // ERROR and DISABLED also destroy the hosted banner view. UNINITIATED and HIDE only hide,
        // and every other state shows the banner views.
        val showBannerViews = when (state) {
            AdState.ERROR, AdState.DISABLED -> {
                getRecyclerViewViewStorageViewInterface()?.destroy()
                false
            }
            AdState.UNINITIATED, AdState.HIDE -> false
            else -> true
        }

        // UNINITIATED keeps the root and frame visible while the header and margins stay hidden.
        // For example, HIDE gives false for both flags, while UNINITIATED gives a visible root but
        // a hidden header.
        val rootVisibility = when (state) {
            AdState.UNINITIATED -> true
            else -> showBannerViews
        }.toVisibility()
        val marginVisibility: Int = showBannerViews.toVisibility()
        // Each extra margin appears only when the banner views are shown and the banner's own flag
        // is set.
        val marginBottomVisibility = (showBannerViews && banner.showExtraBottomMargin).toVisibility()
        val marginTopVisibility = (showBannerViews && banner.showExtraTopMargin).toVisibility()
        // The top divider margin does not depend on visibility. It is either the divider height or
        // the "no divider" dimension.
        val marginTopResourceId = if (banner.showSmallDividerTopMargin) {
            R.dimen.recyclerview_divider_height
        } else {
            R.dimen.no_recyclerview_divider_height
        }
        val marginBottomResourceId = if (banner.showSmallDividerBottomMargin) {
            R.dimen.recyclerview_divider_height
        } else {
            R.dimen.no_recyclerview_divider_height
        }

        with(binding) {
            bannerAdExtraBottomMargin.visibility = marginBottomVisibility
            bannerAdExtraTopMargin.visibility = marginTopVisibility
            bannerAdRoot.apply {
                // The cast requires bannerAdRoot to sit inside a LinearLayout.
                val layoutParams: LinearLayout.LayoutParams =
                    this.layoutParams as LinearLayout.LayoutParams
                // getDimension returns pixels as a float, which is rounded to the nearest whole
                // pixel.
                layoutParams.topMargin =
                    resources.getDimension(marginTopResourceId).roundToInt()
                layoutParams.bottomMargin =
                    resources.getDimension(marginBottomResourceId)
                        .roundToInt()
                // Setting the params again makes the view request a layout, so the changed margins
                // take effect.
                this.layoutParams = layoutParams
                this.visibility = rootVisibility
            }
            bannerAdHeader.visibility = marginVisibility
            bannerAdBottomMargin.visibility = marginVisibility

            bannerFrame.visibility = rootVisibility
        }

        // Notify the sticky header host, if any, of the change.
        val activity = binding.root.context.activityOrNull ?: return
        (activity.supportFragmentManager.fragments.firstOrNull { it is StickyHeaderHost } as? StickyHeaderHost)
            ?.update()
    }

}
