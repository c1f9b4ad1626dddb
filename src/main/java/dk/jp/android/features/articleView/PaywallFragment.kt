/*
 * Shows the paywall message for an article the reader can't open, choosing one of four layouts
 * from three flags passed in at creation. newInstance stores the flags in the arguments bundle,
 * onCreate reads them back, and onCreateView binds the matching message and button. The login
 * button forwards to the parent fragment through a weakly held listener, which onCreateView
 * requires and onDetach clears.
 */
package dk.jp.android.features.articleView

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import activityutils.openUrlIfOnline
import activityutils.toVisibility
import app.databinding.FragmentPaywallBinding
import dk.jp.android.features.shared.BaseFragment
import java.lang.ref.WeakReference
import no.energiwatch.R

class PaywallFragment : BaseFragment() {

    interface OnFragmentInteractionListener {
        fun requestLogin()
    }

    private var waitingForAccessDataGettingUpdated = false
    private var userLoggedIn = false
    private var hasDeviceLimitBeenReached = false

    private var listener: WeakReference<OnFragmentInteractionListener>? = null

    companion object {

        @Suppress("BooleanMethodIsAlwaysInverted")
        fun newInstance(waitingForAccessDataGettingUpdated: Boolean, userIsLoggedIn: Boolean, hasDeviceLimitBeenReached: Boolean) = PaywallFragment().apply {
            arguments = Bundle().apply {
                putBoolean("waitingForAccessDataGettingUpdated", waitingForAccessDataGettingUpdated)
                putBoolean("userLoggedIn", userIsLoggedIn)
                putBoolean("hasDeviceLimitBeenReached", hasDeviceLimitBeenReached)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            // A missing key defaults to waiting, but with no arguments bundle at all the fields
            // keep false and the not-logged-in layout is shown.
            waitingForAccessDataGettingUpdated = it.getBoolean("waitingForAccessDataGettingUpdated", true)
            userLoggedIn = it.getBoolean("userLoggedIn", false)
            hasDeviceLimitBeenReached = it.getBoolean("hasDeviceLimitBeenReached", false)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentPaywallBinding.inflate(inflater, container, false)
        // Kept hidden while the branches bind text and visibility, then shown once at the end.
        binding.root.visibility = View.INVISIBLE

        // Branches are ordered by priority: waiting beats device limit, which beats logged in;
        // e.g. waiting=true with the limit reached still shows only the waiting content.
        if (waitingForAccessDataGettingUpdated) {
            // With no resources, the message and button are both hidden and their texts cleared.
            bindMessage(binding)
            updateContentVisibility(binding, true)
        } else if (hasDeviceLimitBeenReached) {
            bindMessage(binding,
                messageTextResource = R.string.paywall_devicelimit_reached,
                buttonTextResource = R.string.paywall_device_limit_admin,
                buttonOnClickListener = { view -> view.context.openUrlIfOnline("https://account.publisher.example/devices") })
            updateContentVisibility(binding, false)
        } else if (userLoggedIn) {
            // Logged in without access: show the message only, without a button.
            bindMessage(binding, messageTextResource = R.string.paywall_no_access)
            binding.actionButton.visibility = View.GONE
            updateContentVisibility(binding, false)
        } else {
            bindMessage(binding, buttonTextResource = R.string.paywall_login_button_title, messageTextResource = R.string.paywall_not_loggedin) {
                // The listener is read at click time, so assigning it further down is still in
                // time; after onDetach the tap does nothing.
                listener?.get()?.requestLogin()
            }
            updateContentVisibility(binding, false)
        }
        binding.root.visibility = View.VISIBLE

        // Must be nested in a parent fragment implementing the interface; otherwise view creation
        // fails with this exception.
        listener = if (parentFragment is OnFragmentInteractionListener) {
            WeakReference(parentFragment as OnFragmentInteractionListener)
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener").fillInStackTrace()
        }

        return binding.root
    }

    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    private fun updateContentVisibility(binding: FragmentPaywallBinding, isWaitingForAccess: Boolean) {
        // The content container follows the flag and the alternate one its negation, so waiting
        // shows content and every other case the alternate container.
        binding.contentContainer.visibility = isWaitingForAccess.toVisibility()
        binding.alternateContainer.visibility = (!isWaitingForAccess).toVisibility()
    }

    private fun bindMessage(
            binding: FragmentPaywallBinding,
            @StringRes messageTextResource: Int? = null,
            @StringRes buttonTextResource: Int? = null,
            buttonOnClickListener: ((View) -> Unit)? = null
    ) {
        binding.messageText.apply {
            text = messageTextResource?.let { getString(messageTextResource) }
            visibility = (messageTextResource != null).toVisibility()
        }
        binding.actionButton.apply {
            text = buttonTextResource?.let { getString(buttonTextResource) }
            visibility = (buttonTextResource != null).toVisibility()
            // A click listener is always installed; with a null callback a tap is a no-op.
            setOnClickListener {
                buttonOnClickListener?.invoke(it)
            }
        }
    }
}
