package util

/**
 * Helpers of the consent screens.
 */
object ViewUtils {
    /** A copy of the list, so later changes to the original do not show; null stays null. */
    fun <T> copyOrNull(list: List<T>?): List<T>? = list?.toList()
}
