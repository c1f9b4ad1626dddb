// Stand-in for the Usercentrics SDK's logger level (not served), under the minified name the app's code uses.
package ic

enum class c_2 {
    NONE, ERROR, WARNING, DEBUG;
}
