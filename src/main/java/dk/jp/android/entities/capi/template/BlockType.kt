/*
 * Lists the block kinds BlockItem.blockType can return; UNKNOWN covers unmatched type strings.
 */
package dk.jp.android.entities.capi.template

enum class BlockType{
    UNKNOWN,
    ARTICLE_LIST,
    BANNER,
    RECOMMENDATION_LIST,
    TRACKING_INFO,
    JOB_AD_LIST
}
