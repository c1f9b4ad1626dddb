/*
 * Enumerates four log levels, declared in order from NONE to DEBUG.
 */
package enums

enum class LogLevel {
    NONE,
    ERROR,
    WARNING,
    DEBUG
}
