package dk.jp.common

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.os.Build
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import dk.jp.common.JPLog.Companion.logThrowable
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Tracks network availability through [ConnectivityManager] callbacks.
 *
 * From API level 24 the default network is monitored; on older versions the callback
 * is registered with a default [NetworkRequest].
 */
object NetworkConnectivityMonitor {
    private val connected = AtomicBoolean(false) // Unknown initial connectivity status, thus 'false'
    private val networkCallback = NetworkCallbackListener()
    private val notRegistered = AtomicBoolean(true)

    private fun getConnectivityManager(applicationContext: Context): ConnectivityManager =
        applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * False until the first onAvailable, or true if registering the callback failed.
     */
    fun isConnected(): Boolean {
        return connected.get()
    }

    fun register(applicationContext: Context) {
        // compareAndSet lets only one of repeated or concurrent calls register the callback.
        if (notRegistered.compareAndSet(true, false)) {
            try {
                getConnectivityManager(applicationContext).apply {
                    when {
                        // registerDefaultNetworkCallback needs API 24; below it the empty request
                        // matches any network.
                        Build.VERSION.SDK_INT < 24 -> registerNetworkCallback(
                            NetworkRequest.Builder().build(),
                            networkCallback
                        )
                        else -> registerDefaultNetworkCallback(networkCallback)
                    }
                }
            } catch (e: Exception) {
                logThrowable(
                    crashlytics = Firebase.crashlytics,
                    tag = "NetworkConnectivityMonitor",
                    throwable = e
                )
                connected.set(true) // Default to true when monitoring is unavailable
            }
        }
    }

    fun unregister(applicationContext: Context) {
        try {
            getConnectivityManager(applicationContext).apply {
                unregisterNetworkCallback(networkCallback)
                // Reset only after unregistering succeeds, so a failed unregister keeps register
                // from adding the callback twice.
                notRegistered.set(true)
            }
        } catch (e: Exception) {
            logThrowable(Firebase.crashlytics, "NetworkConnectivityMonitor", e)
        }
    }

    private class NetworkCallbackListener : ConnectivityManager.NetworkCallback() {
        private val available = mutableSetOf<Network>()

        override fun onAvailable(network: Network) {
            available.add(network)
            connected.set(true)
        }

        override fun onLost(network: Network) {
            available.remove(network)
            // Below API 24 the callback hears of every network, so the flag stays set while another
            // is still available. The default network's callback reports a loss only when none is left.
            connected.set(Build.VERSION.SDK_INT < 24 && available.isNotEmpty())
        }
    }
}
