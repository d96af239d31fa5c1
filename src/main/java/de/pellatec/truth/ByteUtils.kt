package de.pellatec.truth

/**
 * Trailing zero bytes are dropped whatever their origin. If no byte is nonzero, indexOfLast gives
 * -1 and the copy is empty.
 */
internal object ByteUtils {
    /** Drops the zero bytes that pad decrypted text to the cipher's block size. */
    fun unwrap(bytes: ByteArray): ByteArray = bytes.copyOf(bytes.indexOfLast { it != 0.toByte() } + 1)
}

/** Zero bytes for null, as `String?.orEmpty()` gives an empty string. */
internal fun ByteArray?.orEmpty(): ByteArray = this ?: ByteArray(0)
