/*
 * Bundles a consent category with its checked state and its services.
 */
package app.consent.ui

import com.usercentrics.sdk.v2.settings.data.UsercentricsCategory
import consent.ConsentService

data class CategoryProps(

  val category: UsercentricsCategory,

  val checked: Boolean,

  val services: List<ConsentService>,
)
