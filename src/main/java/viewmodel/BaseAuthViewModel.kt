package viewmodel

import auth2.ActivityFunctions
import auth2.AuthManagerApi
import java.lang.ref.WeakReference

/**
 * A view model whose screen hands it the activity functions a login needs.
 */
abstract class BaseAuthViewModel(authManager: AuthManagerApi) : BaseViewModel(authManager) {
    abstract suspend fun reportNeededActivityFunctions(neededActivityFunctionsReference: WeakReference<ActivityFunctions>)
}
