package app.ext

fun String.withHttpsScheme(): String {
    val withoutSpaces = trim()
    return if (withoutSpaces.contains("://")) withoutSpaces else "https://$withoutSpaces"
}
