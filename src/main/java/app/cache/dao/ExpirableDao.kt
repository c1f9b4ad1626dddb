package app.cache.dao

/**
 * A DAO whose rows carry an expirationTime; deleteExpired removes the rows that expired before the given time.
 */
interface ExpirableDao {
    fun deleteExpired(expirationTime: Long)
}
