/*
 * Serializes one optional ArticleTemplate and inserts it through the article template DAO, then
 * resumes the given continuation. Failures are logged through JPLog rather than thrown, so the
 * waiting coroutine resumes whether or not a row was written.
 */
package app.network.bff

import app.cache.ArticleTemplateEntity
import serialization.ApiSuccess
import serialization.CacheFailure
import dk.jp.android.entities.capi.template.ArticleTemplate
import dk.jp.common.JPLog
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.serialization.encodeToString

internal class InsertArticleTemplateLoader(
    private val service: BFFService,
    private val template: ArticleTemplate?,
    private val continuation: CancellableContinuation<Unit>,
) {

    fun run() {
        try {
            val tag = service.apiResponse
            val crashlyticsField = service.tag
            val crashlytics = service.crashlytics
            // The formatter comes from an ApiSuccess response or from an ApiSuccess held as a
            // CacheFailure's encodingInterface; any other shape throws to the outer catch.
            val cache = (tag as? ApiSuccess)?.json
                ?: ((tag as? CacheFailure)?.encodingInterface as? ApiSuccess)?.json
                ?: throw IllegalArgumentException().fillInStackTrace()
            val json = template?.let {
                try {
                    cache.encodeToString(it)
                } catch (e: Exception) {
                    JPLog.logThrowable(crashlytics, crashlyticsField, e, "")
                    null
                }
            }
            // A null template or a failed encoding leaves json null and skips the insert.
            if (json != null) {
                try {
                    service.database.articleTemplateDao()
                        .insertTemplates(ArticleTemplateEntity(articleTemplateJson = json))
                } catch (e: Exception) {
                    JPLog.logThrowable(service.crashlytics, service.tag, e)
                }
            }
        } catch (e: Exception) {
            JPLog.logThrowable(service.crashlytics, service.tag, e, "")
        }
        // Runs after every caught failure, so the continuation is resumed once.
        continuation.resume(Unit)
    }
}
