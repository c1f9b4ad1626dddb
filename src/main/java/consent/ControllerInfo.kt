package consent

/**
 * The controller id line: its label and the id.
 */
data class ControllerInfo(
    val text: String,
    val linkTo: String,
)
