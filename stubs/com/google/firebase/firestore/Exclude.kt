// Stand-in for the Firestore mapping annotation (Firestore not served): leaves a property out of the document mapping.
package com.google.firebase.firestore

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.PROPERTY_SETTER, AnnotationTarget.FIELD, AnnotationTarget.FUNCTION)
annotation class Exclude
