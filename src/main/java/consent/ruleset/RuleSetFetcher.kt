/*
 * Declares a synchronous lookup pairing a Usercentrics RuleSet with a location, by id.
 */
package consent.ruleset

import com.usercentrics.sdk.v2.location.data.UsercentricsLocation
import com.usercentrics.sdk.v2.ruleset.data.RuleSet

internal interface RuleSetFetcher {
    fun fetchRuleSet(id: String): Pair<RuleSet, UsercentricsLocation>
}
