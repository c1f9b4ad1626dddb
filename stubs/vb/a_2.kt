// Stand-in for an unidentified minified helper (package `vb`, not served) whose m() gives the prefix of a request id;
// here the current time in milliseconds.
package vb

class a_2 {
    fun m(): String = System.currentTimeMillis().toString()
}
