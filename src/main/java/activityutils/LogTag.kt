/*
 * Defines a package-level log tag from GemiusTracker's simple class name.
 */
package activityutils

val TAG: String = GemiusTracker::class.java.simpleName
