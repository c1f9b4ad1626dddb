// Stand-in for the Usercentrics SDK's second-layer header view (not served); G(header) is the name the app's code
// calls for the view holding the header's content (here the header itself).
package com.usercentrics.sdk.ui.secondLayer.component.header

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

class UCSecondLayerHeader @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    companion object {
        @JvmStatic
        fun G(header: UCSecondLayerHeader): View = header
    }
}
