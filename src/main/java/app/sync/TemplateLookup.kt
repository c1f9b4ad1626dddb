package app.sync

import dk.jp.android.entities.capi.template.ArticleListTemplate
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

/**
 * searches cached templates for a match by the given id
 * pass null as templateName to find and return the template with id 'frontpage_free' */
private class TemplateLookup(
  private val repository: FirestoreRepository,
  private val templateName: String?,
  private val continuation: CancellableContinuation<ArticleListTemplate?>,
) {
  internal fun run() {
    // The search holds the cached templates' lock so it never runs during a cache update; resumes
    // with null when nothing matches.
    continuation.resume(synchronized(repository.cachedTemplates) {
      repository.cachedTemplates.find { template ->
        template.idString == (templateName ?: "frontpage_free")
      }
    })
  }

}
