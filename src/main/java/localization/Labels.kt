package localization

/**
 * Texts of the layers in the settings' language.
 */
data class Labels(
    val consent: ConsentLabels,
    val poweredBy: String,
) {
    data class ConsentLabels(
        val message: String,
        val ccpaMessage: String,
    )
}
