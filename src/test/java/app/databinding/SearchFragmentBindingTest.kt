/*
 * Inflates the search fragment's view binding under the app theme and checks that searchResults is
 * bound to the rec_search_results view.
 */
package app.databinding

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import androidx.test.core.app.ApplicationProvider
import no.energiwatch.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchFragmentBindingTest {
    @Test
    fun inflatesItsLayoutThroughTheResourcePipeline() {
        // Wrapping the context in the app theme lets the layout's theme attributes resolve during
        // inflation.
        val context = ContextThemeWrapper(ApplicationProvider.getApplicationContext(), R.style.AppTheme)
        val binding = SearchFragmentBinding.inflate(LayoutInflater.from(context), null, false)

        assertEquals(R.id.rec_search_results, binding.searchResults.id)
    }
}
