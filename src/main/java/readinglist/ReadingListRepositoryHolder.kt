/*
 * Fetches the ReadingListRepository once, at construction, from the app's Hilt singleton graph
 * through an entry point.
 */
package readinglist

import android.content.Context
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent

class ReadingListRepositoryHolder(applicationContext: Context) {
    val repository: ReadingListRepository =
        EntryPointAccessors.fromApplication(applicationContext, ReadingListComponent::class.java).provideRepository()

    /**
     * The entry point is installed in SingletonComponent, so provideRepository returns that
     * component's ReadingListRepository binding.
     */
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface ReadingListComponent {
        fun provideRepository(): ReadingListRepository
    }
}
