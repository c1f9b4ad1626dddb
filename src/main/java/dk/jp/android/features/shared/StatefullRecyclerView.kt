/*
 * A RecyclerView that swaps between itself, an empty view and a loading view by toggling
 * visibility. All of these views are held as weak references. setState hides every registered
 * view, then shows the one for the state, falling back to the list itself. Views join through
 * setEmptyView or setLoadingView, which reapply the current state. The state round-trips through a
 * string so it can be saved and restored.
 */
package dk.jp.android.features.shared

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.lang.ref.WeakReference
import no.energiwatch.R

class StatefullRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = R.attr.recyclerViewStyle
) : RecyclerView(context, attrs, defStyle) {

    /**
     * Starts as EMPTY, so a registered empty view shows right away.
     */
    private var state: ViewState = ViewState.EMPTY
    private var emptyViewReference: WeakReference<View>? = null
    private var loadingViewReference: WeakReference<View>? = null
    /**
     * Contains the recycler itself, so switching to a state view hides the list too.
     */
    private val viewReferences: MutableList<WeakReference<View>> = arrayListOf(
        WeakReference(this)
    )

    private fun setState(state: ViewState) {
        when (state) {
            ViewState.NORMAL -> {
                showStateView(null)
            }

            // ERROR reuses the empty view. setMsg changes its text.
            ViewState.ERROR,
            ViewState.EMPTY -> showStateView(emptyViewReference)

            ViewState.LOADING -> showStateView(loadingViewReference)
        }
        this.state = state
    }

    fun setEmptyView(viewReference: WeakReference<View>) {
        // A new view is ignored while the previous one is still alive. Once collected, it is
        // replaced. The dead reference stays in the list and is skipped there.
        if (emptyViewReference?.get() != null) {
            return
        }
        emptyViewReference = viewReference
        viewReferences.add(viewReference)
        setState(state)
    }

    fun setLoadingView(viewReference: WeakReference<View>) {
        if (loadingViewReference?.get() != null) {
            return
        }
        loadingViewReference = viewReference
        viewReferences.add(viewReference)
        setState(state)
    }

    /**
     * Null or any unknown name maps to NORMAL.
     */
    fun stateFromName(name: String?): ViewState {
        return when (name) {
            "EMPTY" -> ViewState.EMPTY
            "ERROR" -> ViewState.ERROR
            "LOADING" -> ViewState.LOADING
            else -> ViewState.NORMAL
        }
    }

    /**
     * Example: for LOADING with a live loading view, all views are hidden and the loading view is
     * shown. When the target reference is null, as for NORMAL, or its view is collected, run makes
     * the recycler visible instead.
     */
    private fun showStateView(viewReference: WeakReference<View>?) {
        viewReferences.forEach { weakReference ->
            val view = weakReference.get() ?: return@forEach
            view.visibility = GONE
        }
        viewReference
            ?.get()
            ?.apply {
                visibility = VISIBLE
            } ?: run {
            this.visibility = VISIBLE
        }
    }

    /**
     * The text is set only when the empty view is alive, is a ViewGroup and contains tv_info.
     * Otherwise nothing happens.
     */
    fun setMsg(msg: String?) {
        emptyViewReference
            ?.get()
            ?.let { it as? ViewGroup }
            ?.let { it.findViewById<TextView>(R.id.tv_info) }
            ?.let {
                it.text = msg
            }
    }

    fun getSaveInstanceState(): String {
        // The loading state is saved as normal
        val stateString = when (state) {
            ViewState.NORMAL -> "NORMAL"
            ViewState.EMPTY -> "EMPTY"
            ViewState.ERROR -> "ERROR"
            ViewState.LOADING -> "NORMAL"
        }
        return stateString
    }

    /**
     * A null or unknown string restores NORMAL. "LOADING" would still restore LOADING.
     */
    fun setSaveInstanceState(saveString: String?) {
        val saveState = stateFromName(saveString)
        setState(saveState)
    }

    enum class ViewState {
        NORMAL,
        EMPTY,
        ERROR,
        LOADING
    }
}
