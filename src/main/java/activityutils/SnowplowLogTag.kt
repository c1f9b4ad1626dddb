package activityutils

object SnowplowLogTag {

    /**
     * The simple name of SnowplowTracker, shared by all its log lines.
     */
    private val tag: String = SnowplowTracker::class.java.simpleName

    fun tag(): String = tag
}
