package sdkconfig

import android.content.Context
import okhttp3.OkHttpClient

/** What the third-party SDKs are set up with: the application context and the shared HTTP client. */
class SdkConfig(val context: Context, val httpClient: OkHttpClient)

object SdkConfigFactory {
    fun create(context: Context, httpClient: OkHttpClient): SdkConfig =
        SdkConfig(context.applicationContext, httpClient)
}
