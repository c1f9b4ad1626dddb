package app.databinding

import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.test.core.app.ApplicationProvider
import no.energiwatch.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoadingBindingTest {
    @Test
    fun bindsTheProgressBarOfItsLayout() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val root = LayoutInflater.from(context).inflate(R.layout.loading, FrameLayout(context), false)
        val binding = LoadingBinding.bind(root)
        assertEquals(R.id.progress_loading, binding.progressLoading.id)
        assertEquals(root, binding.root)
    }
}
