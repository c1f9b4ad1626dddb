package activityutils

import android.content.Context
import serialization.ApiResponse
import serialization.ApiSuccess

/**
 * Gives the JSON serialization the Spreaker downloads decode with.
 */
class HttpClientProvider(private val context: Context) {
    fun provide(): ApiResponse = ApiSuccess()
}
