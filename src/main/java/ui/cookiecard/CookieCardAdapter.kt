/*
 * Binds a fixed list of cookie card items to RecyclerView rows inflated from a card layout. Each
 * view holder applies the theme once, when it is created: the title background, the card fill with
 * a border stroke, and the divider colour. Binding then only sets text: the title, and the item's
 * lines joined with newlines into the content view.
 */
package ui.cookiecard

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ext.dpToPxInt
import app.ext.inflateView
import com.usercentrics.sdk.ui.components.UCTextView
import consent.CookieCardItem
import no.energiwatch.R
import theme.UiTheme

/**
 * Row count and positions index straight into items, so position 2 shows items[2].
 */
internal class CookieCardAdapter(
    private val theme: UiTheme,
    private val items: List<CookieCardItem>
) : RecyclerView.Adapter<CookieCardAdapter.CookieCardViewHolder>() {

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: CookieCardViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CookieCardViewHolder {
        return CookieCardViewHolder(
            theme,
            parent.inflateView(R.layout.uc_cookie_card)
        )
    }

    internal class CookieCardViewHolder(
        theme: UiTheme,
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {

        /**
         * These views are looked up lazily on first use, which happens in init, so each lookup
         * runs once per holder rather than on every bind.
         */
        private val titleView: UCTextView by lazy {
            itemView.findViewById<UCTextView>(R.id.ucCookieCardTitle)
        }
        private val dividerView: View by lazy {
            itemView.findViewById<View>(R.id.ucCookieCardTitleDivider)
        }
        private val contentView: UCTextView by lazy {
            itemView.findViewById<UCTextView>(R.id.ucCardContent)
        }

        init {
            titleView.B(theme)
            contentView.B(theme)
            // The title background is only overridden when the theme supplies a colour; otherwise
            // the layout's own background stays.
            theme.colors.backgroundColor?.let {
                titleView.setBackgroundColor(it)
            }
            val drawable = GradientDrawable()
            drawable.shape = GradientDrawable.RECTANGLE
            // The card fill falls back to white when the theme has no background colour, and is
            // outlined with a 1dp stroke in the divider colour.
            drawable.setColor(theme.colors.backgroundColor ?: Color.WHITE)
            drawable.setStroke(1.dpToPxInt(itemView.context), theme.colors.dividerColor)
            itemView.background = drawable
            dividerView.setBackgroundColor(theme.colors.dividerColor)
        }

        fun bind(itemData: CookieCardItem) {
            titleView.text = itemData.title
            // Items ["a", "b"] become "a\nb", one per line; an empty list gives empty text.
            val contentList = itemData.items.joinToString("\n")
            contentView.text = contentList
        }
    }
}
