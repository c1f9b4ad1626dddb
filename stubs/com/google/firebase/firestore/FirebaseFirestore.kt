// Stand-in for Cloud Firestore (not served): collections of JSON documents held in memory on this device;
// reads answer from them at once, as Firestore's local cache would.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer

enum class Source { DEFAULT, SERVER, CACHE }

class FirebaseFirestoreSettings private constructor() {
    class Builder {
        fun build() = FirebaseFirestoreSettings()
    }
}

class FirebaseFirestore internal constructor() {
    /** collection path -> (document id -> document JSON) */
    internal val documents = LinkedHashMap<String, LinkedHashMap<String, String>>()

    var firestoreSettings: FirebaseFirestoreSettings = FirebaseFirestoreSettings.Builder().build()

    fun collection(collectionPath: String) = CollectionReference(this, collectionPath)

    /** A document path is "collection/id". */
    fun document(documentPath: String) =
        DocumentReference(this, documentPath.substringBeforeLast('/'), documentPath.substringAfterLast('/'))

    fun clearPersistence(): Task<Void?> {
        synchronized(documents) { documents.clear() }
        return Tasks.forResult(null)
    }

    companion object {
        private val shared by lazy { FirebaseFirestore() }

        @JvmStatic
        fun getInstance() = shared
    }
}

class CollectionReference internal constructor(private val firestore: FirebaseFirestore, private val path: String) {
    fun document(documentPath: String) = DocumentReference(firestore, path, documentPath)

    /**
     * Both this get and DocumentReference.get ignore the source argument and always read from
     * memory, whereas Firestore with Source.SERVER asks the backend and fails when offline.
     */
    fun get(source: Source = Source.DEFAULT): Task<QuerySnapshot> {
        val docs = synchronized(firestore.documents) { firestore.documents[path]?.toMap().orEmpty() }
        return Tasks.forResult(QuerySnapshot(docs.map { (id, json) -> QueryDocumentSnapshot(id, json) }))
    }
}

class DocumentReference internal constructor(
    private val firestore: FirebaseFirestore,
    private val collectionPath: String,
    val id: String,
) {
    fun get(source: Source = Source.DEFAULT): Task<DocumentSnapshot> {
        val json = synchronized(firestore.documents) { firestore.documents[collectionPath]?.get(id) }
        return Tasks.forResult(DocumentSnapshot(id, json))
    }
}

open class DocumentSnapshot internal constructor(val id: String, internal val json: String?) {
    /** Null when the document does not exist. */
    open fun <T> toObject(valueType: Class<T>): T? =
        json?.let { @Suppress("UNCHECKED_CAST") (documentJson.decodeFromString(serializer(valueType), it) as T) }

    internal companion object {
        val documentJson = Json { ignoreUnknownKeys = true }
    }
}

class QueryDocumentSnapshot internal constructor(id: String, json: String) : DocumentSnapshot(id, json) {
    override fun <T> toObject(valueType: Class<T>): T = super.toObject(valueType)!!
}

class SnapshotMetadata internal constructor(val isFromCache: Boolean)

class QuerySnapshot internal constructor(private val documents: List<QueryDocumentSnapshot>) : Iterable<QueryDocumentSnapshot> {
    /** Every read is answered from the documents on this device. */
    val metadata = SnapshotMetadata(isFromCache = true)

    val isEmpty: Boolean get() = documents.isEmpty()

    fun size() = documents.size

    override fun iterator() = documents.iterator()
}
