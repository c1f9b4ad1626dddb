// Stand-in for the Firestore mapping annotation (Firestore not served): the document field name of a property.
package com.google.firebase.firestore

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.PROPERTY_SETTER, AnnotationTarget.FIELD, AnnotationTarget.FUNCTION)
annotation class PropertyName(val value: String)
