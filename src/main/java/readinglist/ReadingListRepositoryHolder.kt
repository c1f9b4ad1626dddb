package readinglist

import android.content.Context

class ReadingListRepositoryHolder(applicationContext: Context) {
    val repository: ReadingListRepository =
        vf.a_2.a(applicationContext, ReadingListComponent::class.java).provideRepository()

    /**
     * The repository is resolved through this interface once, when the holder is constructed.
     */
    interface ReadingListComponent {
        fun provideRepository(): ReadingListRepository
    }
}
