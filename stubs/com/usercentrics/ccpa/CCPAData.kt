// Stand-in for the Usercentrics SDK's CCPA record (not served): the four parts of an IAB US privacy string.
package com.usercentrics.ccpa

data class CCPAData(
    val version: Int,
    val noticeGiven: Boolean?,
    val optOut: Boolean?,
    val lspact: Boolean?,
)
