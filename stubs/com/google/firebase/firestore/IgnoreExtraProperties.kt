// Stand-in for the Firestore mapping annotation (Firestore not served): marks a class whose unknown fields are skipped.
package com.google.firebase.firestore

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class IgnoreExtraProperties
