/*
 * Exposes a reading list to the UI: loadContent starts a background sync in the repository,
 * readingListFlow passes on the repository's flow, and the two queries return the repository's
 * answers unchanged.
 */
package dk.jp.android.features.articleReadingList

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import androidx.lifecycle.viewModelScope
import auth2.ActivityFunctions
import auth2.AuthManagerApi
import app.sync.LoadStrategy
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import readinglist.ReadingListRepository
import readinglist.ToggleResult
import viewmodel.BaseAuthViewModel

@HiltViewModel
class ReadingListViewModel @Inject constructor(
    authManager: AuthManagerApi,
    private val articleReadingListRepository: ReadingListRepository,
) : BaseAuthViewModel(authManager) {

    fun loadContent(page: Int, method: LoadStrategy) {
        // The sync runs off the main thread in viewModelScope, so loadContent returns at once and
        // the sync is cancelled when the ViewModel is cleared.
        viewModelScope.launch(Dispatchers.Default) {
            articleReadingListRepository.syncReadingList(page, method)
        }
    }

    /**
     * This is the repository's own flow object, so collectors see each update the sync produces.
     */
    val readingListFlow = articleReadingListRepository.readingListFlow

    fun isEmpty(): Boolean {
        return articleReadingListRepository.isSyncing()
    }

    suspend fun fetchList(): ToggleResult {
        return articleReadingListRepository.checkReadingListEmpty()
    }

    override suspend fun reportNeededActivityFunctions(neededActivityFunctionsReference: WeakReference<ActivityFunctions>) {
        // The weak reference is passed on unchanged, so login does not keep the activity from
        // being collected.
        authManager.login(neededActivityFunctionsReference = neededActivityFunctionsReference)
    }
}
