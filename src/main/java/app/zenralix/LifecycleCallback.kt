/*
 * A single no-argument action, callable with plain function syntax through operator invoke.
 */
package app.zenralix

interface LifecycleCallback {
    operator fun invoke()
}
