package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import auth2.ActivityFunctions
import auth2.AuthManagerApi
import dk.jp.jpauthmanager.entities.internal.UserAccessData
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * View models that show the user's access rights and start a login through the auth manager.
 */
open class BaseViewModel(protected val authManager: AuthManagerApi) : ViewModel() {
    val userAccessData: StateFlow<UserAccessData>
        get() = authManager.getUserAccessDataFlow()

    /**
     * The activity is held weakly by the auth manager; a null one starts no browser. A signed-in
     * reader is signed out instead (the login entries then read "Log out").
     */
    fun startLogin(activity: ActivityFunctions?) {
        viewModelScope.launch(Dispatchers.Main) {
            val reference = WeakReference<ActivityFunctions>(activity)
            if (userAccessData.value.isLoggedIn) authManager.logout(reference) else authManager.login(reference)
        }
    }
}
