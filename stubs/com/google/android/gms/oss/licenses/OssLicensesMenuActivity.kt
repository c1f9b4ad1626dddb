// Stand-in for play-services-oss-licenses' OssLicensesMenuActivity (not served by Maven Central):
// the licences screen opened from the settings, titled by setActivityTitle.
package com.google.android.gms.oss.licenses

import android.os.Bundle
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity

class OssLicensesMenuActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityTitle?.let { title = it }
        setContentView(ListView(this))
    }

    companion object {
        private var activityTitle: String? = null

        fun setActivityTitle(title: String) {
            activityTitle = title
        }
    }
}
