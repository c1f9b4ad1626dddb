/*
 * Reads a bundled JSON asset into the data the consent layers need: categories, services,
 * settings, texts and the first layer's button list. read parses the whole file in one pass and
 * builds cmpData with default legal-basis, framework and location values. uiSettings then wraps
 * that data and the texts into a UiSettings for one controller id.
 */
package app.consent.ui

import android.content.Context
import com.usercentrics.sdk.v2.location.data.UsercentricsLocation
import com.usercentrics.sdk.v2.settings.data.UsercentricsCategory
import com.usercentrics.sdk.v2.settings.data.UsercentricsService
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings
import com.usercentrics.sdk.v2.translation.data.LegalBasisLocalization
import core.LayerConfig
import core.LayerTexts
import core.TemplateConfig
import core.UiSettings
import enums.ConsentFramework
import org.json.JSONArray
import org.json.JSONObject

/**
 * The consent settings the SDK would download for a settings id, read from the app's assets.
 */
internal class ConsentSettingsFile(val cmpData: UsercentricsCMPData, val texts: LayerTexts, val firstLayerButtons: List<ButtonType>) {

    fun uiSettings(controllerId: String) = UiSettings(
        theme = null,
        config = LayerConfig(texts, TemplateConfig(firstLayerButtons, cmpData.categories, cmpData.services), texts),
        controllerId = controllerId,
    )

    companion object {
        const val FILE = "consent-settings.json"

        fun read(context: Context, settingsId: String): ConsentSettingsFile {
            // The asset is read in full and the reader is closed by use; a missing file or
            // malformed JSON throws here.
            val json = JSONObject(context.assets.open(FILE).bufferedReader().use { it.readText() })
            val categories = json.getJSONArray("categories").objects().map {
                // getString throws JSONException when a key is missing, while optString and
                // optBoolean fall back to defaults, so a category without isEssential counts as
                // non-essential.
                UsercentricsCategory(it.getString("categorySlug"), it.getString("label"), it.optString("description"), it.optBoolean("isEssential"))
            }
            val services = json.getJSONArray("services").objects().map {
                UsercentricsService(it.getString("templateId"), it.getString("name"), it.getString("categorySlug"), json.getString("version"))
            }
            val settings = UsercentricsSettings(settingsId, json.getString("version"), json.getString("language"), categories = categories)
            val t = json.getJSONObject("texts")
            val texts = LayerTexts(
                t.getString("title"), t.getString("message"), t.getString("acceptAll"), t.getString("deny"),
                t.getString("more"), t.getString("save"), t.getString("back"),
            )
            // Each entry must match a ButtonType constant name exactly; otherwise valueOf throws
            // IllegalArgumentException.
            val buttons = json.getJSONArray("firstLayerButtons").let { array -> (0 until array.length()).map { ButtonType.valueOf(array.getString(it)) } }
            val cmpData = UsercentricsCMPData(settings, services, LegalBasisLocalization(), ConsentFramework.DEFAULT, UsercentricsLocation())
            return ConsentSettingsFile(cmpData, texts, buttons)
        }

        // Every array element must be an object; getJSONObject throws on any other element.
        private fun JSONArray.objects(): List<JSONObject> = (0 until length()).map { getJSONObject(it) }
    }
}
