package app.async

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

// Creates a scope running on this dispatcher with a new parentless job.
public fun CoroutineDispatcher.asCoroutineScope(): CoroutineScope = CoroutineScope(SupervisorJob(null) + this)
