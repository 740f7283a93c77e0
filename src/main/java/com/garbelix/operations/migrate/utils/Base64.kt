package com.garbelix.operations.migrate.utils

/**
 * Base64 in the default alphabet.
 */
object Base64 {
    /**
     * Throws IllegalArgumentException when text is not valid Base64.
     */
    fun decode(text: String): ByteArray = android.util.Base64.decode(text, android.util.Base64.DEFAULT)
}
