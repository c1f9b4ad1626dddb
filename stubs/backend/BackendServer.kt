// Stand-in for the app's backend: a local HTTP server on 127.0.0.1 answering the paths the app calls
// on its backend hosts (BFF, access management, jobs, podcast host, sign-in service). It routes by
// path only; the app's HTTP client points the placeholder hosts at it.
package backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.time.OffsetDateTime
import java.util.concurrent.Executors

class BackendServer(private val contentDir: File, private val requestedPort: Int = 0) {
    private var server: HttpServer? = null
    private lateinit var content: Content
    val accounts = Accounts()
    var log = false

    val port: Int get() = server!!.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port"

    fun start(): BackendServer {
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0)
        server = s
        content = Content(contentDir, baseUrl)
        s.executor = Executors.newCachedThreadPool { r -> Thread(r, "backend").apply { isDaemon = true } }
        s.createContext("/") { ex -> handle(ex) }
        s.start()
        return this
    }

    fun stop() { server?.stop(0); server = null }

    /** Test-only: sets what the access check answers for this user (nothing is granted by default). */
    fun grantAccess(user: String, grant: UserGrant) = accounts.grant(user, grant)

    /** Test-only: signs a user in without the browser step; gives (access token, id token). */
    fun signIn(user: String): Pair<String, String> =
        accounts.issue(user, null, "$baseUrl/auth/realms/app", null).let { it.accessToken to it.idToken }

    private class Reply(val code: Int, val body: ByteArray?, val type: String = "application/json; charset=utf-8",
                        val headers: Map<String, String> = emptyMap(), val bytesPerSecond: Int = 0)

    private fun json(e: JsonElement?, code: Int = 200) = if (e == null) status(404) else Reply(code, e.toString().toByteArray())
    private fun status(code: Int) = Reply(code, null)
    private fun text(s: String, code: Int = 200) = Reply(code, s.toByteArray(), "text/plain; charset=utf-8")
    private fun redirect(to: String) = Reply(302, null, headers = mapOf("Location" to to))

    private fun handle(ex: HttpExchange) {
        val reply = try {
            route(ex, ex.requestURI.path.trimEnd('/'), query(ex.requestURI.rawQuery))
        } catch (e: Exception) {
            text(e.toString(), 500)
        }
        if (log) println("${ex.requestMethod} ${ex.requestURI} -> ${reply.code}")
        reply.headers.forEach { (k, v) -> ex.responseHeaders.add(k, v) }
        if (reply.body == null) {
            ex.sendResponseHeaders(reply.code, -1)
        } else {
            ex.responseHeaders.add("Content-Type", reply.type)
            ex.sendResponseHeaders(reply.code, reply.body.size.toLong())
            ex.responseBody.use { out ->
                // A paced reply (podcast audio) goes out a tenth of a second's worth at a time, as a stream arrives.
                val chunk = if (reply.bytesPerSecond > 0) reply.bytesPerSecond / 10 else maxOf(1, reply.body.size)
                for (from in reply.body.indices step chunk) {
                    out.write(reply.body, from, minOf(chunk, reply.body.size - from))
                    if (reply.bytesPerSecond > 0) { out.flush(); Thread.sleep(100) }
                }
            }
        }
        ex.close()
    }

    private fun query(raw: String?): Map<String, List<String>> =
        raw.orEmpty().split('&').filter { it.isNotEmpty() }.map {
            val (k, v) = (it.split('=', limit = 2) + "")
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }.groupBy({ it.first }, { it.second })

    private fun route(ex: HttpExchange, path: String, q: Map<String, List<String>>): Reply {
        val m = ex.requestMethod
        // Split before decoding, as a server does: an encoded slash stays inside its segment.
        val seg = ex.requestURI.rawPath.split('/').filter { it.isNotEmpty() }.map { URLDecoder.decode(it, "UTF-8") }
        fun body(): JsonElement? = ex.requestBody.readBytes().decodeToString().takeIf { it.isNotBlank() }
            ?.let { runCatching { Json.parseToJsonElement(it) }.getOrNull() }
        fun one(k: String) = q[k]?.firstOrNull()
        val oidc = Regex("(.*)/(\\.well-known/openid-configuration|protocol/openid-connect/(\\w+))$").find(path)
        if (oidc != null) return signIn(ex, oidc.groupValues[1], oidc.groupValues[3], q)
        return when {
            path == "/capi/menu" && m == "GET" -> json(content.menu)
            path == "/capi/articleTemplate" && m == "GET" -> json(content.articleTemplate)
            path == "/capi/articleMap" && m == "GET" -> articleMap(ex, q["articleId"].orEmpty())
            path == "/capi/service" && m == "GET" -> json(one("serviceId")?.let { id ->
                content.services[id]?.let { JsonObject(it + ("id" to JsonPrimitive(id.toInt()))) }
            })
            path == "/frontpageMap" && m == "GET" -> json(JsonObject(q["frontpageId"].orEmpty()
                .mapNotNull { id -> content.frontpage(id)?.let { id to it } }.toMap()))
            path == "/jobs" && m == "GET" -> json(content.jobs ?: JsonArray(emptyList()))
            seg.firstOrNull() == "search" && m == "GET" -> {
                // Later pages come as search/<next>: the rest of the path is the query string handed out in "next".
                val p = if (seg.size > 1) query(path.substringAfter("/search/").trimStart('/', '?')) else q
                search(p["query"]?.firstOrNull().orEmpty(), p["offset"]?.firstOrNull()?.toIntOrNull() ?: 0,
                    p["rows"]?.firstOrNull()?.toIntOrNull() ?: 30)
            }
            seg.size == 2 && seg[0] == "readingListEntry" -> readingListEntry(m, seg[1].toIntOrNull() ?: return status(400), body())
            path == "/readingListWithPaging" && m == "PUT" -> readingList(body(), one("offset")?.toIntOrNull() ?: 0)
            path == "/readingList" && m == "DELETE" -> withReadingList(body()) { it.clear(); status(204) }
            path == "/gift" && m == "PUT" -> withGifts(body()) { user, _ -> json(giftStatistics(user)) }
            path == "/gift" && m == "POST" -> withGifts(body()) { user, list ->
                createGift(user, list, one("articleId")?.toIntOrNull() ?: return@withGifts status(400), one("siteName").orEmpty())
            }
            path == "/accessManagement/userAccessData" && m == "POST" ->
                if (ex.requestHeaders.getFirst("firebaseIdToken").isNullOrBlank()) status(401) else userAccessData(body())
            seg.size == 3 && seg[0] == "accessManagement" && seg[1] == "userSession" && m == "DELETE" ->
                status(if (accounts.endSession(seg[2])) 204 else 404)
            seg.size >= 3 && seg[0] == "v2" && m == "GET" -> podcast(seg.drop(1), q)
            seg.size == 2 && seg[0] == "media" && m == "GET" -> Reply(200, Media.png(seg[1]), "image/png")
            else -> status(404)
        }
    }

    /** Articles by id; an id sent with a header carrying its last-modified time is left out unless changed since. */
    private fun articleMap(ex: HttpExchange, ids: List<String>): Reply = json(JsonObject(ids.mapNotNull { id ->
        val article = content.article(id) ?: return@mapNotNull null
        val known = Content.parseCapiTime(ex.requestHeaders.getFirst(id))
        val current = Content.parseCapiTime(article.str("lastModified"))
        if (known != null && current != null && !current.isAfter(known)) null else id to article
    }.toMap()))

    private fun search(query: String, offset: Int, rows: Int): Reply {
        val hits = content.search(query)
        fun link(from: Int) = "query=${URLEncoder.encode(query, "UTF-8")}&offset=$from&rows=$rows"
        return json(buildJsonObject {
            put("fromDate", JsonNull)
            if (offset + rows < hits.size) put("next", link(offset + rows))
            put("offset", offset); put("previous", if (offset > 0) link(maxOf(0, offset - rows)) else null)
            put("numFound", hits.size); put("toDate", JsonNull); put("query", query); put("rows", rows)
            put("locked", JsonNull)
            put("searchDocs", JsonArray(hits.drop(offset).take(rows).map(content::searchDoc)))
        })
    }

    // ---- reading list: per user, needs a session and the reading-list right ----

    private fun withReadingList(body: JsonElement?, action: (LinkedHashMap<Int, Long>) -> Reply): Reply {
        val user = accounts.userOf(body) ?: return status(401)
        if (!accounts.grantOf(user).hasReadingListAccess) return status(401)
        return synchronized(accounts) { action(accounts.readingLists.getOrPut(user) { LinkedHashMap() }) }
    }

    private fun readingListEntry(method: String, id: Int, body: JsonElement?) = withReadingList(body) { list ->
        when (method) {
            "PUT" -> text(list.containsKey(id).toString())
            "POST" -> if (content.article(id.toString()) == null) status(404) else { list.remove(id); list[id] = System.currentTimeMillis(); status(204) }
            "DELETE" -> { list.remove(id); status(204) }
            else -> status(405)
        }
    }

    private fun readingList(body: JsonElement?, offset: Int) = withReadingList(body) { list ->
        val entries = list.entries.reversed().mapNotNull { (id, saved) -> content.article(id.toString())?.let { it to saved } }
        val page = entries.drop(offset).take(PAGE)
        json(buildJsonObject {
            put("offsetCurrent", offset)
            put("offsetNext", if (offset + PAGE < entries.size) offset + PAGE else null)
            put("readingListItems", JsonArray(page.map { (a, saved) ->
                buildJsonObject { put("frapiArticle", content.frapiArticle(a)); put("savedTimeInMillisecondsSinceEpoch", saved) }
            }))
        })
    }

    // ---- gifts: a subscriber with the gift right gives locked articles away, up to a limit ----

    private fun withGifts(body: JsonElement?, action: (String, MutableList<Accounts.Gift>) -> Reply): Reply {
        val user = accounts.userOf(body) ?: return status(401)
        if (!accounts.grantOf(user).hasGiftAccess) return status(401)
        return synchronized(accounts) { action(user, accounts.gifts.getOrPut(user) { mutableListOf() }) }
    }

    private fun giftStatistics(user: String): JsonObject {
        val list = accounts.gifts[user].orEmpty()
        return buildJsonObject {
            put("giftLimit", Accounts.GIFT_LIMIT)
            put("giftedContent", JsonArray(list.map { g ->
                buildJsonObject {
                    put("gift", buildJsonObject {
                        put("contentId", g.articleId); put("site", g.site); put("ssoId", accounts.ssoId(user)); put("nativeAppTokenUrl", g.url)
                    })
                    put("status", buildJsonObject { put("giftedDate", g.date); put("validationCount", 0); put("validationToken", g.token) })
                }
            }))
            put("giftsAvailable", Accounts.GIFT_LIMIT - list.size); put("giftsGiven", list.size)
        }
    }

    private fun createGift(user: String, list: MutableList<Accounts.Gift>, articleId: Int, site: String): Reply {
        val article = content.article(articleId.toString()) ?: return status(404)
        val gift = list.firstOrNull { it.articleId == articleId } ?: run {
            if (list.size >= Accounts.GIFT_LIMIT) return status(403)
            val token = accounts.newId("gift-")
            val url = article.str("desktopUrl")?.let { u -> u + (if ('?' in u) "&" else "?") + "giftToken=" + token }
            Accounts.Gift(articleId, token, url, OffsetDateTime.now().toString(), site).also { list += it }
        }
        return json(buildJsonObject { put("validationToken", gift.token); put("nativeAppTokenUrl", gift.url) }, 201)
    }

    // ---- access check: what the signed-in user may read; nothing unless granted ----

    private fun userAccessData(body: JsonElement?): Reply {
        val tokens = (body as? JsonObject)?.obj("tokens")
        val anonymous = tokens == null || (tokens.str("accessToken") == null && tokens.str("idToken") == null)
        val user = accounts.userOf(body)
        if (!anonymous && user == null) {
            return json(buildJsonObject { put("logOutTheUser", true); put("userAccess", JsonNull); put("userInfo", JsonNull) })
        }
        val grant = user?.let { accounts.grantOf(it) } ?: UserGrant()
        val (sessionId, limitReached) = user?.let {
            accounts.session(it, body!!.jsonObject.obj("deviceInformation")?.str("deviceId").orEmpty())
        } ?: (null to false)
        return json(buildJsonObject {
            put("logOutTheUser", false)
            put("userAccess", buildJsonObject {
                put("hasAccess", grant.hasAccess); put("hasAdFreeAccess", grant.hasAdFreeAccess)
                put("hasIPAccess", grant.hasIPAccess); put("hasGiftAccess", grant.hasGiftAccess)
                put("hasJPLokalAccess", grant.hasJPLokalAccess); put("hasReadingListAccess", grant.hasReadingListAccess)
                put("userSession", if (user == null) JsonNull else buildJsonObject {
                    put("hasDeviceLimitBeenReached", limitReached); put("userSessionId", sessionId)
                })
            })
            put("userInfo", if (user == null) JsonNull else buildJsonObject {
                put("emailAddress", accounts.email(user)); put("nameOfUser", user); put("ssoId", accounts.ssoId(user))
            })
        })
    }

    // ---- podcast host: shows, their episodes (paged), single episodes and their audio ----

    private fun podcast(seg: List<String>, q: Map<String, List<String>>): Reply {
        val id = seg[1]
        return when {
            seg.size == 2 && seg[0] == "shows" -> json(content.shows[id])
            seg.size == 3 && seg[0] == "shows" && seg[2] == "episodes" -> {
                val show = content.shows[id] ?: return status(404)
                val oldestFirst = show.obj("response")?.obj("show")?.str("episodes_sorting") == "oldest"
                val all = content.episodes.values.mapNotNull { it.obj("response")?.obj("episode") }
                    .filter { it.str("show_id") == id }.sortedBy { it.str("published_at") }
                    .let { if (oldestFirst) it else it.reversed() }
                val offset = q["offset"]?.firstOrNull()?.toIntOrNull() ?: 0
                val limit = q["limit"]?.firstOrNull()?.toIntOrNull() ?: 50
                val keys = listOf("duration", "episode_id", "image_url", "playback_url", "published_at", "show_id", "title")
                json(buildJsonObject {
                    put("response", buildJsonObject {
                        put("items", buildJsonArray { all.drop(offset).take(limit).forEach { e -> add(JsonObject(e.filterKeys { it in keys })) } })
                        put("next_url", if (offset + limit < all.size) "$baseUrl/v2/shows/$id/episodes?offset=${offset + limit}&limit=$limit" else null)
                    })
                })
            }
            seg.size == 2 && seg[0] == "episodes" -> json(content.episodes[id])
            seg.size == 3 && seg[0] == "episodes" && seg[2] == "play" ->
                content.episodes[id]?.obj("response")?.obj("episode")?.str("duration")?.toIntOrNull()
                    ?.let { Reply(200, Media.wav(it / 1000), "audio/wav", bytesPerSecond = 40 * Media.WAV_RATE) } ?: status(404)
            else -> status(404)
        }
    }

    // ---- sign-in service: discovery, authorize (signs in at once), token, logout ----

    private fun signIn(ex: HttpExchange, realm: String, endpoint: String, q: Map<String, List<String>>): Reply {
        val issuer = baseUrl + realm
        val oidc = "$issuer/protocol/openid-connect"
        fun one(k: String) = q[k]?.firstOrNull()
        return when (endpoint) {
            "" -> json(buildJsonObject {
                put("issuer", issuer); put("authorization_endpoint", "$oidc/auth"); put("token_endpoint", "$oidc/token")
                put("end_session_endpoint", "$oidc/logout"); put("jwks_uri", "$oidc/certs")
                put("response_types_supported", buildJsonArray { add("code") })
                put("subject_types_supported", buildJsonArray { add("public") })
                put("id_token_signing_alg_values_supported", buildJsonArray { add("none") })
            })
            "certs" -> json(buildJsonObject { put("keys", JsonArray(emptyList())) })
            "auth" -> {
                // Any redirect_uri is accepted and redirected to as sent, whereas an OpenID
                // Connect provider redirects only to a URI registered for the client.
                val redirectUri = one("redirect_uri") ?: return status(400)
                // Here login_hint decides outright which user is signed in, with "reader" if it is
                // absent, whereas in OpenID Connect it is only a hint to the login page.
                // code_challenge_method is ignored, and the challenge is always checked as SHA-256
                // at exchange, although PKCE takes a missing method to mean plain.
                val code = accounts.newCode(one("login_hint") ?: "reader", one("nonce"), redirectUri, one("code_challenge"))
                redirect(redirectUri + (if ('?' in redirectUri) "&" else "?") + "code=" + code +
                    (one("state")?.let { "&state=" + URLEncoder.encode(it, "UTF-8") } ?: ""))
            }
            "token" -> {
                if (ex.requestMethod != "POST") return status(405)
                val form = query(ex.requestBody.readBytes().decodeToString())
                fun f(k: String) = form[k]?.firstOrNull()
                // An unknown or missing grant_type gets invalid_grant here, whereas OAuth 2.0
                // answers unsupported_grant_type. client_id is not checked against any registered
                // client.
                val tokens = when (f("grant_type")) {
                    "authorization_code" -> accounts.exchange(f("code").orEmpty(), f("redirect_uri"), f("code_verifier"), issuer, f("client_id"))
                    "refresh_token" -> accounts.refresh(f("refresh_token").orEmpty(), issuer, f("client_id"))
                    else -> null
                } ?: return json(buildJsonObject { put("error", "invalid_grant") }, 400)
                json(buildJsonObject {
                    put("access_token", tokens.accessToken); put("token_type", "Bearer"); put("expires_in", 3600)
                    put("refresh_token", tokens.refreshToken); put("id_token", tokens.idToken)
                })
            }
            "logout" -> {
                accounts.signOut(one("id_token_hint"))
                // Any post_logout_redirect_uri is followed as given, whereas an OpenID Connect
                // provider redirects only to one registered for the client.
                one("post_logout_redirect_uri")?.let { u ->
                    redirect(u + (one("state")?.let { (if ('?' in u) "&" else "?") + "state=" + URLEncoder.encode(it, "UTF-8") } ?: ""))
                } ?: text("signed out")
            }
            else -> status(404)
        }
    }

    companion object {
        const val PAGE = 20
    }
}

/** Starts the server: args = [content folder] [port]; the port may also come from -Dbackend.port (default 8089). */
fun main(args: Array<String>) {
    val dir = File(args.getOrNull(0) ?: System.getProperty("backend.content") ?: "stubs/backend/content")
    val port = args.getOrNull(1)?.toInt() ?: System.getProperty("backend.port")?.toInt() ?: 8089
    val server = BackendServer(dir, port).apply { log = true }.start()
    Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
    println("Backend stand-in on ${server.baseUrl} serving ${dir.absolutePath}")
    Thread.currentThread().join()
}
