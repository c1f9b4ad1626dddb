// Stand-in for the Usercentrics SDK's rule set (not served): which settings id applies where.
package com.usercentrics.sdk.v2.ruleset.data

data class RuleSet(val defaultSettingsId: String, val settingsIdByRegion: Map<String, String> = emptyMap())
