/*
 * Names the three parts of a version: major, minor and patch.
 */
package consent

enum class VersionLevel {
    MAJOR, MINOR, PATCH;
}
