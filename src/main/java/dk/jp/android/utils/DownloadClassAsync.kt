/*
 * Starts a download of this URL on the IO dispatcher and returns its Deferred; the reified type
 * argument picks which download job runs.
 */
package dk.jp.android.utils

import app.media.text.episodeDownloadJob
import app.media.text.showDownloadJob
import app.media.text.showEpisodesDownloadJob
import dk.jp.android.entities.spreaker.episode.SpreakerEpisode
import dk.jp.android.entities.spreaker.show.SpreakerShow
import dk.jp.android.entities.spreaker.showEpisodes.SpreakerShowEpisodes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import okhttp3.HttpUrl

/**
 * Downloads and decodes the Spreaker entity T from this URL on IO; null on any failure.
 */
inline fun <reified T> HttpUrl.downloadClassAsync(): Deferred<T?> {
    val url = this
    // A fresh scope tied to no lifecycle; the work can be cancelled only through the returned
    // Deferred.
    return CoroutineScope(Dispatchers.IO).async {
        // Exact class match, so any other T yields null.
        when (T::class) {
            SpreakerEpisode::class -> episodeDownloadJob(url)
            SpreakerShow::class -> showDownloadJob(url)
            SpreakerShowEpisodes::class -> showEpisodesDownloadJob(url)
            else -> null
        } as T?
    }
}
