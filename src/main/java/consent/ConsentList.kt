/*
 * List extensions for job-ad entries: one removes duplicate ids, the other overlays a list of
 * updates keyed by key().
 */
package consent

import app.util.sortedBySelector

fun List<JobAdsDao>.distinctById(): List<JobAdsDao> = sortedBySelector { it.id() }.distinctBy { it.id() }

fun List<JobAdsDao>.mergeUpdates(updates: List<JobAdsDao>): List<JobAdsDao> {
    // The map keeps insertion order, so a replaced entry keeps its original position and a new key
    // goes at the end.
    val jobAdsDaoMap = associateBy { it.key() }.toMutableMap()
    for (update in updates) {
        jobAdsDaoMap[update.key()] = update
    }
    return jobAdsDaoMap.values.toList()
}
