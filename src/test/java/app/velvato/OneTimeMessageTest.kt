/*
 * Checks two separate rules for one-time messages. VelvaToService's private shouldShow must accept
 * a message only while now lies between its start and end strings. VelvaToPreferences must report
 * an id as due until markDialogShown records it. The service object is made without running its
 * constructor, and shouldShow is reached by reflection.
 */
package app.velvato

import dk.jp.android.entities.remoteConfig.VelvaTo
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** One-time messages: shown only inside their start/end window, and only until dismissed once. */
@RunWith(RobolectricTestRunner::class)
class OneTimeMessageTest {
    @Test
    fun shownOnceAndOnlyInsideItsWindow() {
        // The service's remote config and Firebase are not needed for the date rule.
        val unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null)
        // allocateInstance creates the object without calling any constructor, so nothing the
        // constructor would set up exists; only the date logic in shouldShow is exercised.
        val service = unsafe.javaClass.getMethod("allocateInstance", Class::class.java).invoke(unsafe, VelvaToService::class.java)
        val shouldShow = VelvaToService::class.java.getDeclaredMethod("shouldShow", VelvaTo::class.java).apply { isAccessible = true }
        val fmt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.getDefault())
        // One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
        val day = 24 * 3600 * 1000L
        fun at(offset: Long) = fmt.format(Date(System.currentTimeMillis() + offset))
        fun dialog(start: String, end: String) = VelvaTo("u1", "t", start, end, "b", 1)
        // The window from now−1 day to now+1 day contains now; the next two windows lie wholly in
        // the future and wholly in the past.
        assertEquals(true, shouldShow.invoke(service, dialog(at(-day), at(day))))
        assertEquals(false, shouldShow.invoke(service, dialog(at(day), at(2 * day))))
        assertEquals(false, shouldShow.invoke(service, dialog(at(-2 * day), at(-day))))

        val store = VelvaToPreferences()
        assertEquals(true, store.shouldShowDialog("u1"))
        store.markDialogShown("u1")
        assertEquals(false, store.shouldShowDialog("u1"))
        // Marking is kept per id: u2 is still due after u1 has been marked.
        assertEquals(true, store.shouldShowDialog("u2"))
    }
}
