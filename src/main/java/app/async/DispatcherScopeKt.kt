package app.async

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.u2_2

// Creates a scope running on this dispatcher with a new parentless job.
public fun CoroutineDispatcher.asCoroutineScope(): CoroutineScope = CoroutineScope(u2_2.b(null) + this)
