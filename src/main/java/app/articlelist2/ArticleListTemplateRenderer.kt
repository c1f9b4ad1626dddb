/*
 * Walks the blocks of an article list template in order and fills a shared content list plus a map
 * from content index to view type, then publishes both through the data getter's flow. render
 * clears the map, handles each block by type, appends job ads with an optional show-all button,
 * emits success or error, and only then resumes the continuation it was given. Each companion
 * helper runs one worker function on Dispatchers.Default and suspends until that work resumes it,
 * so blocks are handled one after another. Map keys are positions in contentList, so every add to
 * one must be matched in the other.
 */
package app.articlelist2

import activityutils.SectionColors

import app.articlelist.ArticleType
import app.network.bff.Resource

import articlelist.ArticleListSection
import articlelist.HeaderArticleListContent

import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase

import dk.jp.android.app.JpApplication
import dk.jp.android.entities.capi.template.ArticleListTemplate
import dk.jp.android.entities.capi.template.Banner
import dk.jp.android.entities.capi.template.BlockItem
import dk.jp.android.entities.capi.template.BlockType
import dk.jp.android.entities.capi.template.getCorrectBlocks
import dk.jp.android.entities.jobAds.JobAd
import dk.jp.android.features.articleList.ArticleListContent
import dk.jp.common.JPLog

import java.util.concurrent.ConcurrentHashMap

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

import no.energiwatch.R

/**
 * Transforms [ArticleListTemplate] to Display objects using [CAPIArticleListDataGetter]:
 * [ArticleType] per view and [ArticleListContent] to hold display content
 *
 */
class ArticleListTemplateRenderer(
  private val articleMap: ConcurrentHashMap<Int, ArticleType>,
  private val template: ArticleListTemplate,
  private val jobAds: Set<JobAd>,
  private val contentList: MutableList<ArticleListContent>,
  private val dataGetter: CAPIArticleListDataGetter,
  private val continuation: Continuation<Unit>
) {

  /**
   * Declared as a CoroutineScope extension because that scope is captured by the show-all button's
   * onClick and handed back to the data getter.
   */
  suspend fun CoroutineScope.render() {
    // Only the map is reset here; entries for contentList are appended after whatever it already
    // holds.
    articleMap.clear()
    // build and set articleListContent list
    template.getCorrectBlocks()?.toList()?.forEach { blockItem ->
      when (blockItem.blockType) {
        BlockType.ARTICLE_LIST -> {
          // The header is added before the block's articles, so its index comes first; a null,
          // empty or blank headerText adds no header.
          if (blockItem.headerText.isNullOrBlank() == false)
            ArticleListTemplateRenderer.handleBlockHeader(
              articleMap,
              blockItem,
              contentList
            )
          ArticleListTemplateRenderer.handleArticleMap(
            dataGetter,
            articleMap,
            blockItem,
            contentList
          )
        }
        BlockType.BANNER -> {
          // Only the first banner of a banner block is rendered; a null or empty banner list adds
          // nothing.
          blockItem.banners?.firstOrNull()?.run {
            ArticleListTemplateRenderer.handleBannerAd(
              articleMap,
              this,
              contentList
            )
          }
        }
        // This block type and the next two are only logged and add no content or map entries.
        BlockType.TRACKING_INFO -> {
          JPLog.logDebug(
            tag = "CAPIArticleListDataGetter",
            message = """TrackingInfo blockType encountered, this blockType is not yet supported and will be ignored
                        |type name: ${blockItem.type}
                        |headerText: ${blockItem.headerText}
                        |layout: ${blockItem.layout}""".trimMargin()
          )
        }
        BlockType.RECOMMENDATION_LIST -> {
          JPLog.logDebug(
            tag = "CAPIArticleListDataGetter",
            message = """found RECOMMENDATION_LIST but feature is currently disabled
                        |type name: ${blockItem.type}
                        |headerText: ${blockItem.headerText}
                        |layout: ${blockItem.layout}""".trimMargin()
          )
        }
        // Job ad blocks in the template are skipped because job ads are appended from the jobAds
        // set after the block loop.
        BlockType.JOB_AD_LIST -> {
          JPLog.logDebug(
            tag = "CAPIArticleListDataGetter",
            message = """found JOB_AD_LIST with but we handle this manually.
                        |type name: ${blockItem.type}
                        |headerText: ${blockItem.headerText}
                        |layout: ${blockItem.layout}""".trimMargin()
          )
        }
        else -> {
          // Unknown block types are written to the local debug log and also recorded in the
          // Crashlytics log.
          val message = """Unsupported blockType encountered.
          |type name: ${blockItem.type} - mapping to ${blockItem.blockType.name}
          |headerText: ${blockItem.headerText}
          |layout: ${blockItem.layout}""".trimMargin()
          JPLog.logDebug(
            tag = "CAPIArticleListDataGetter",
            message = message
          )
          Firebase.crashlytics.log(message)
        }
      }
    }

    // add jobAd header and ads
    if (jobAds.isNotEmpty()) {
      // For example, a limit of 3 with 5 job ads gives a header, 3 job ad rows and a show-all
      // button.
      val jobAdLimit =
        JpApplication.instance.resources.getInteger(R.integer.number_of_job_ads)
      // The set is turned into a list so that take and the onClick call work on one fixed order.
      val list = jobAds.toList()
      val header = HeaderArticleListContent(R.string.job_ads_header, null)
      PackageResourceCoroutine.addContentAndTemplateCall(
        articleMap,
        contentList,
        header,
        ArticleType.BLOCK_HEADER
      )

      val showAllButtonHeaderId = "SHOW_ALL_HEADER"
      list.take(jobAdLimit).forEach { jAd ->
        PackageResourceCoroutine.addContentAndTemplateCall(
          articleMap,
          contentList,
          jAd,
          ArticleType.JOB_AD
        )
      }

      // Add show all button, if needed
      if (list.size > jobAdLimit) {
        // The key is the list size before the add, so it is the index the button takes; with 10
        // items already present, the button lands at index 10.
        articleMap[contentList.size] = ArticleType.BLOCK_HEADER
        // The onClick hands the scope, the button's tag, the full job ad list, the limit, the map
        // and the template to launchRenderTemplate.
        contentList.add(
          HeaderArticleListContent(
            headerStringRes = R.string.job_ads_show_all,
            null,
            tag = showAllButtonHeaderId,
            onClick = {
              dataGetter.launchRenderTemplate(
                this,
                contentList,
                showAllButtonHeaderId,
                list,
                jobAdLimit,
                articleMap,
                template
              )
            }
          )
        )
      }
    }

    // Finally, set the completed ArticleListTemplateContent
    dataGetter.articleFlow.tryEmit(
      if (contentList.isNotEmpty()) {
        // Section id and color come from the template metadata; either may be null when metadata
        // is missing.
        Resource.success(
          ArticleListSection(
            articleListContent = contentList,
            positionTemplates = articleMap,
            sectionId = template.metadata?.sectionId,
            sectionColor = SectionColors.resolveColor(
              template.metadata?.color
            ),
            null
          )
        )
      } else {
        // An empty content list is reported as an error rather than as an empty section.
        Resource.error(java.lang.IllegalArgumentException("articleListContent is empty").fillInStackTrace())
      }
    )
    // Resuming comes after the emit, so the caller continues only once the result has been
    // published.
    continuation.resume(Unit)
  }

  companion object {
    /**
     * Returns the Boolean that the package-level handleBlockHeader produces, computed on the
     * Default dispatcher.
     */
    suspend fun handleBlockHeader(
      articleMap: ConcurrentHashMap<Int, ArticleType>,
      blockItem: BlockItem,
      contentList: MutableList<ArticleListContent>
    ): Boolean = coroutineScope {
      // the launched block resumes the continuation once it is done
      suspendCoroutine { continuation ->
        launch(
          Dispatchers.Default,
          block = {
            continuation.resume(app.articlelist2.handleBlockHeader(articleMap, contentList, blockItem))
          }
        )
      }
    }

    /**
     * The comparison with true makes a null result count as false.
     */
    suspend fun handleBannerAd(
      articleMap: ConcurrentHashMap<Int, ArticleType>,
      banner: Banner,
      contentList: MutableList<ArticleListContent>
    ): Boolean = coroutineScope {
      suspendCoroutine { continuation ->
        launch(
          Dispatchers.Default,
          block = {
            continuation.resume(app.articlelist2.handleBannerAd(banner, articleMap, contentList) == true)
          }
        )
      }
    }

    /**
     * Suspends until the data getter has added the block's articles to the list and the map.
     */
    suspend fun handleArticleMap(
      dataGetter: CAPIArticleListDataGetter,
      articleMap: ConcurrentHashMap<Int, ArticleType>,
      blockItem: BlockItem,
      contentList: MutableList<ArticleListContent>
    ): Unit = coroutineScope {
      suspendCoroutine { continuation ->
        launch(
          Dispatchers.Default,
          block = {
            continuation.resume(dataGetter.handleArticleMap(blockItem, articleMap, contentList))
          }
        )
      }
    }

    /**
     * Resolves the view type for a block type and layout number on the Default dispatcher and
     * returns it once the launched work resumes.
     */
    suspend fun blockLayoutToArticleListLayoutType(
      dataGetter: CAPIArticleListDataGetter,
      blockType: String,
      blockLayout: Int
    ): ArticleType = coroutineScope {
      suspendCoroutine { continuation ->
        launch(
          Dispatchers.Default,
          block = {
            continuation.resume(dataGetter.blockLayoutToArticleListLayoutType(blockType, blockLayout))
          }
        )
      }
    }
  }
}
