package app.velvato

/**
 * Log tag, taken from VelvaToService's simple class name.
 */
object FeatureConfigHolderTag {
    val tag: String = VelvaToService::class.java.simpleName
}
