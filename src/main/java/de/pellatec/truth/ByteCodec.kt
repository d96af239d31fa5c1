package de.pellatec.truth

/** Text form of binary data in signed requests and responses (Base64, say); handed in by the caller. */
interface ByteCodec {
    /**
     * This must undo encode, so that bytes survive the round trip through text.
     */
    fun decode(text: String): ByteArray
    fun encode(bytes: ByteArray): String
}
