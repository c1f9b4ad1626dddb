package app.consent.ui

import java.util.Locale

class LocaleHelper {
    /**
     * Returns the default locale from current process configuration.
     */
    fun getDefaultLocale(): Locale {
        return Locale.getDefault()
    }

    /**
     * For a given ISO-639-1 code, returns the name of the language in the language of that code. For example,
     * for input "en" it should return "English", for "hu" it should return "Magyar".
     */
    fun getLanguageDisplayName(isoCode: String): String {
        val locale = toLocale(isoCode)
        val localDisplayName = locale.getDisplayName(locale)
        return if (localDisplayName.isNotEmpty()) {
            // Only the first character is capitalised, using the code's own locale rules; an empty
            // display name is returned unchanged.
            localDisplayName[0].let { if (it.isLowerCase()) it.uppercase(locale) else it.toString() } +
                    localDisplayName.substring(1)
        } else {
            localDisplayName
        }
    }

    /**
     * Gets the language and country from the input.
     */
    fun toLocale(fullLanguageCode: String): Locale {
        // Missing parts become empty strings, so a code with no country gives a Locale without
        // country.
        val tokens = languageCodeSeparator.split(fullLanguageCode, 0)
        // Tokens after the second are ignored.
        return Locale(tokens.getOrElse(0) { "" }, tokens.getOrElse(1) { "" })
    }

    /**
     * Given a target Locale and a list of available ISO-639-1 languages, returns the best supported option that is
     * available for the user.
     * First try to find the best locale with same country and language code.
     * Return the language of that locale.
     * Otherwise returns the first one with the same language code, or null if there is none.
     */
    fun findMatchingLanguage(targetLocale: Locale, availableLanguages: List<String>): String? {
        // First pass needs both language and country to match; the earliest such entry in list
        // order wins.
        availableLanguages.forEach { langCode ->
            val locale = toLocale(langCode)
            if (targetLocale.language == locale.language && targetLocale.country == locale.country) {
                return langCode
            }
        }
        // Did not find best match try to just match the language
        availableLanguages.forEach { langCode ->
            val locale = toLocale(langCode)
            // Fallback ignores country, so a target with language de and country AT takes the
            // first entry whose language is de.
            if (targetLocale.language == locale.language) {
                return langCode
            }
        }

        return null // didn't find any match
    }

    companion object {
        private val languageCodeSeparator = Regex("[-_]")
    }
}
