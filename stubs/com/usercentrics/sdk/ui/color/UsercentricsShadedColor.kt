// Stand-in for the Usercentrics SDK's shaded colour (not served): one colour in four shades, as hex strings.
package com.usercentrics.sdk.ui.color

data class UsercentricsShadedColor(val color100: String, val color80: String, val color16: String, val color2: String)
