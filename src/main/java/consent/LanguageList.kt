package consent

/**
 * The languages a layer offers and the one shown now.
 */
data class LanguageList(
    val languageList: List<Language>,
    val current: Language,
)
