package app.articlelist.holders

import activityutils.load
import activityutils.openUrlIfOnline
import android.view.View
import app.databinding.JobItemBinding
import dk.jp.android.entities.jobAds.JobAd

/**
 * One job ad row: its image and title; a tap opens the ad's url.
 */
class JobAdViewHolder(itemView: View) : ArticleListViewHolder(itemView) {
    private val binding = JobItemBinding.bind(itemView)

    fun bind(jobAd: JobAd) {
        binding.title.text = jobAd.title
        binding.imgJob.load(jobAd.imageUrl)
        binding.itemLayout.setOnClickListener { it.context.openUrlIfOnline(jobAd.url) }
    }
}
