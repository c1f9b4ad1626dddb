/*
 * Builds the cookie dialog as a vertical stack of title, message, the given RecyclerView and a
 * cancel button, all filled from a CookieCardDataSource. The list gets its adapter only when the
 * source delivers items.
 */
package ui.cookiecard

import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import theme.UiTheme

/**
 * The cookie dialog's content: title, message, the cards in the given list and a close button.
 */
internal class CookieCardView(
    list: RecyclerView,
    theme: UiTheme,
    dataSource: CookieCardDataSource,
) : LinearLayout(list.context) {
    init {
        orientation = VERTICAL
        addView(TextView(context).apply { text = dataSource.getTitle() })
        addView(TextView(context).apply { text = dataSource.getMessage() })
        addView(list)
        addView(Button(context).apply {
            text = dataSource.getCancelLabel()
            setOnClickListener { dataSource.onDismiss() }
        })
        // A load error dismisses the dialog, just as the button does. Until onLoaded runs, the
        // list stays empty.
        dataSource.loadItems({ items -> list.adapter = CookieCardAdapter(theme, items) }, dataSource::onDismiss)
    }
}
