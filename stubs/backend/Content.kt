// Stand-in for the app's backend (BFF content API, search, podcast host): reads a folder of JSON
// documents in the shapes of the app's entity classes and answers from them.
package backend

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.io.File
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter

/**
 * Layout of the folder: menu.json, articleTemplate.json, jobs.json, articles/{id}.json,
 * frontpages/{id}.json, services/{id}.json, spreaker/shows/{id}.json, spreaker/episodes/{id}.json.
 * "{{base}}" in any file becomes this server's own address (for images and audio it serves).
 * A zone's "articles" may list article ids; they are expanded into front-page articles.
 */
class Content(private val dir: File, private val base: String) {
    private fun read(f: File): JsonElement = Json.parseToJsonElement(f.readText().replace("{{base}}", base))
    private fun folder(name: String): Map<String, JsonObject> =
        (File(dir, name).listFiles { f -> f.name.endsWith(".json") } ?: emptyArray())
            .associate { it.name.removeSuffix(".json") to read(it).jsonObject }
    private fun file(name: String): JsonElement? = File(dir, name).takeIf { it.isFile }?.let(::read)

    val menu = file("menu.json")
    val articleTemplate = file("articleTemplate.json")
    val jobs = file("jobs.json")
    val articles = folder("articles")
    val services = folder("services")
    val shows = folder("spreaker/shows")
    val episodes = folder("spreaker/episodes")
    private val frontpageFiles = folder("frontpages")

    /** Articles newest first. */
    val byDate: List<JsonObject> = articles.values.sortedByDescending { publishedMillis(it) ?: 0 }

    fun article(id: String): JsonObject? = articles[id]

    /** A stored front page, "latestNews" from all articles by date, or a menu section's articles. */
    fun frontpage(id: String): JsonObject? {
        frontpageFiles[id]?.let { page ->
            return JsonObject(page + ("zones" to JsonArray(page["zones"]!!.jsonArray.map { zone ->
                val z = zone.jsonObject
                JsonObject(z + ("articles" to JsonArray(z["articles"]?.jsonArray.orEmpty().mapNotNull { a ->
                    if (a is JsonPrimitive) articles[a.content]?.let(::frapiArticle) else a
                })))
            })))
        }
        val list = when {
            id == "latestNews" -> byDate
            sectionIds().contains(id) -> byDate.filter { it.str("homeSectionId") == id }
            else -> return null
        }
        val title = if (id == "latestNews") "Latest news" else list.firstOrNull()?.str("homeSectionName")
        return page(id, title, listOf(zone(id, title, if (id == "latestNews") "LATEST_NEWS" else "default", list)))
    }

    private fun sectionIds(): Set<String> {
        val ids = mutableSetOf<String>()
        fun walk(items: JsonElement?) {
            (items as? JsonArray)?.forEach { item ->
                val url = item.jsonObject.str("url").orEmpty()
                (Regex("/template/section/(\\d{3,15})").find(url) ?: Regex("section_(\\d{3,15})").find(url))
                    ?.let { ids += it.groupValues[1] }
                walk(item.jsonObject["children"])
            }
        }
        walk((menu as? JsonObject)?.get("sections"))
        return ids
    }

    private fun page(id: String, title: String?, zones: List<JsonObject>) = buildJsonObject {
        put("id", id); put("infoTicker", JsonNull); put("title", title)
        put("metadata", buildJsonObject { put("color", JsonNull); put("trackingId", JsonNull); put("frontpageBackgroundColor", JsonNull) })
        put("zones", JsonArray(zones))
    }

    private fun zone(id: String, title: String?, layout: String, list: List<JsonObject>) = buildJsonObject {
        put("articles", JsonArray(list.map(::frapiArticle))); put("banners", JsonNull); put("identifier", id)
        put("layout", layout); put("title", title); put("tracking", JsonNull)
        put("metadata", buildJsonObject {
            put("displayLayout", layout); put("headerColor", JsonNull); put("contentBackgroundColor", JsonNull)
            put("headerFontColor", JsonNull); put("contentFontColor", JsonNull)
        })
    }

    /** The front-page (FRAPI) form of a stored article, as lists and the reading list show it. */
    fun frapiArticle(a: JsonObject): JsonObject = buildJsonObject {
        val top = a["topImages"]?.let { it as? JsonArray }?.firstOrNull()?.jsonObject
        put("authors", a.obj("publishData")?.get("authors")?.let { it as? JsonArray }
            ?.let { list -> buildJsonArray { list.forEach { add(it.jsonObject["fullName"] ?: JsonNull) } } } ?: JsonNull)
        put("availableDate", publishedMillis(a)?.let { isoDate(a.obj("publishData")!!.str("publishedTime")!!) })
        put("expiresDate", JsonNull)
        put("id", a.str("id")?.toIntOrNull())
        put("image", top?.let {
            buildJsonObject {
                put("caption", it.str("imageCaption")); put("fileName", JsonNull); put("urlPrefix", JsonNull)
                put("nativeAppUrls", buildJsonObject {
                    put("small", it.obj("small")?.str("url")); put("thumb", it.obj("thumb")?.str("url"))
                    put("aspectWidth", 16); put("aspectHeight", 9)
                })
            }
        } ?: JsonNull)
        put("kicker", a.obj("titles")?.str("KICKER"))
        put("link", a.str("desktopUrl"))
        put("markers", buildJsonObject { put("forSubscribers", a.str("locked") == "true"); put("stream", false) })
        put("nativeAppDesign", JsonNull)
        put("relatedArticles", a["relatedArticles"]?.let { it as? JsonArray }?.let { list ->
            JsonArray(list.map { r ->
                val o = r.jsonObject
                buildJsonObject {
                    put("forSubscribers", o.str("locked") == "true")
                    put("id", o.str("url")?.let { Regex("(\\d{5,15})").find(it)?.value?.toIntOrNull() })
                    put("kicker", JsonNull); put("link", o.str("desktopUrl")); put("title", o.str("title"))
                }
            })
        } ?: JsonNull)
        put("teaser", a.obj("teasers")?.let { it.str("FRONTPAGE") ?: it.str("DEFAULT") })
        put("title", a.obj("titles")?.let { it.str("FRONTPAGE")?.takeIf(String::isNotBlank) ?: it.str("DEFAULT") })
    }

    /** Articles whose text holds every word of the query, newest first. */
    fun search(query: String): List<JsonObject> {
        val words = query.lowercase().split(Regex("\\s+")).filter { it.isNotBlank() }
        if (words.isEmpty()) return emptyList()
        return byDate.filter { a -> val text = searchText(a); words.all { text.contains(it) } }
    }

    private fun searchText(a: JsonObject): String = buildString {
        listOf("titles", "teasers").forEach { k -> a.obj(k)?.values?.forEach { append(' ').append((it as? JsonPrimitive)?.contentOrNull.orEmpty()) } }
        append(' ').append(a.str("bodyText").orEmpty())
        a["factsBoxes"]?.let { it as? JsonArray }?.forEach { append(' ').append(it.jsonObject.str("header")).append(' ').append(it.jsonObject.str("text")) }
    }.replace(Regex("<[^>]*>"), " ").lowercase()

    fun searchDoc(a: JsonObject) = buildJsonObject {
        put("publishEpoch", publishedMillis(a)); put("publishInfo", a.obj("publishData")?.str("publishInfo"))
        put("homeSectionName", a.str("homeSectionName"))
        put("title", a.obj("titles")?.str("DEFAULT")); put("locked", a.str("locked") == "true")
        put("url", a.str("desktopUrl")?.takeIf { it.contains("/content/article/") } ?: "/content/article/${a.str("id")}")
        put("teaser", a.obj("teasers")?.let { it.str("DEFAULT") ?: it.str("FRONTPAGE") })
    }

    companion object {
        private val capiTime = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
        fun parseCapiTime(s: String?): OffsetDateTime? = try { OffsetDateTime.parse(s, capiTime) } catch (e: Exception) { null }
        fun publishedMillis(a: JsonObject): Long? =
            parseCapiTime(a.obj("publishData")?.str("publishedTime"))?.toInstant()?.toEpochMilli()
        fun isoDate(capi: String): String? = parseCapiTime(capi)?.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
    }
}

internal fun JsonObject.str(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull
internal fun JsonObject.obj(key: String): JsonObject? = this[key] as? JsonObject
