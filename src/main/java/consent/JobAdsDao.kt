package consent

/**
 * An entry of the SDK's consent list (unrelated to the app's job-ads DAO): id for sorting, key for merging updates.
 */
interface JobAdsDao {
    fun id(): String

    fun key(): String
}
