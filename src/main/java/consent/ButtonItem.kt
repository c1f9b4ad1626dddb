package consent

/**
 * One button of a button row.
 */
interface ButtonItem {
    val title: String
    val action: ButtonAction
}
