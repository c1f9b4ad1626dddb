package app.databinding

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import androidx.test.core.app.ApplicationProvider
import no.energiwatch.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ActivityMainBindingTest {
    @Test
    fun inflatesTheMainLayoutWithItsIncludes() {
        val context = ContextThemeWrapper(ApplicationProvider.getApplicationContext(), R.style.AppTheme)
        val binding = ActivityMainBinding.inflate(LayoutInflater.from(context))

        assertSame(binding.root, binding.drawerLayout)
        assertSame(binding.outerConstraint, binding.coordinator.parent)
        assertSame(binding.coordinator, binding.fragmentContainer.parent)
        assertSame(binding.toolbarConstraint, binding.toolbarInclude.root.parent)
        assertSame(binding.toolbarInclude.root, binding.toolbarInclude.search.parent)
        assertEquals(R.id.article_reading_list_added_include, binding.articleReadingListAddedInclude.root.id)
        assertSame(binding.articleReadingListAddedInclude.clPopUp, binding.articleReadingListAddedInclude.ivPopUp.parent)
        assertEquals(R.id.article_reading_list_pop_up_remove_include, binding.articleReadingListPopUpRemoveInclude.root.id)
    }
}
