/*
 * Describes one template block, filled from Firestore or kotlinx serialization, and maps its raw
 * type string to a BlockType, logging and falling back to UNKNOWN for unrecognized values.
 */
package dk.jp.android.entities.capi.template

import com.google.firebase.firestore.Exclude
import com.google.firebase.firestore.IgnoreExtraProperties
import dk.jp.common.JPLog
import kotlinx.serialization.Serializable

private val TAG = BlockItem::class.java.simpleName

@IgnoreExtraProperties
@Serializable
data class BlockItem(
        var layout: String? = "",
        var headerText: String? = "",
        var elements: List<ElementsItem>? = null,
        var priority: Int? = 0,
        var banners: List<Banner>? = null,
        var type: String? = ""
) {
    /**
     * Keeps Firestore mapping from treating this derived getter as a stored field; it is
     * recomputed on every read, so an unknown type logs again on each access.
     */
    @get:Exclude
    val blockType: BlockType get() {
        return when (type) {
            "ArticleList" -> BlockType.ARTICLE_LIST
            "Banner" -> BlockType.BANNER
            "Recommendation" -> BlockType.RECOMMENDATION_LIST
            "TrackingInfo" -> BlockType.TRACKING_INFO
            "JobAdList" -> BlockType.JOB_AD_LIST
            else -> {
                // A null type also lands here, logging "Unknown blockItemType: null - mapping to
                // UNKNOWN".
                val unknownType = BlockType.UNKNOWN
                JPLog.logInfoWithTag(TAG, "Unknown blockItemType: $type - mapping to ${unknownType.name}")
                unknownType
            }
        }
    }
}
