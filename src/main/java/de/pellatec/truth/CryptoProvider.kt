package de.pellatec.truth

import java.security.Key
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.PublicKey
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.Mac
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

/**
 * The JCA operations of the SDK: RSA public keys, AES keys, ciphers, SHA-256 and HMAC-SHA256.
 */
object CryptoProvider {
    /** An X.509-encoded public key of the given algorithm. */
    @JvmStatic
    fun loadPublicKey(algorithm: String, encoded: ByteArray): PublicKey =
        KeyFactory.getInstance(algorithm).generatePublic(X509EncodedKeySpec(encoded))

    /** A secret key from its bytes; [format] names their encoding, which is "RAW" for a SecretKeySpec. */
    @JvmStatic
    fun createSecretKey(encoded: ByteArray, algorithm: String, format: String): Key {
        // Only raw key bytes are accepted; any other format fails with IllegalArgumentException.
        require(format == "RAW") { "unsupported key format $format" }
        // SecretKeySpec does not check the length, so a wrong length for the algorithm fails
        // later, when the cipher is initialised.
        return SecretKeySpec(encoded, algorithm)
    }

    @JvmStatic
    fun generateSecretKey(algorithm: String, bits: Int): SecretKey =
        KeyGenerator.getInstance(algorithm).apply { init(bits) }.generateKey()

    @JvmStatic
    fun encrypt(key: Key, data: ByteArray, transformation: String): ByteArray =
        Cipher.getInstance(transformation).apply { init(Cipher.ENCRYPT_MODE, key) }.doFinal(data)

    @JvmStatic
    fun decrypt(key: Key, data: ByteArray, transformation: String): ByteArray =
        Cipher.getInstance(transformation).apply { init(Cipher.DECRYPT_MODE, key) }.doFinal(data)

    @JvmStatic
    fun hash(data: ByteArray): ByteArray = MessageDigest.getInstance("SHA-256").digest(data)

    /** HMAC-SHA256 of [data] keyed with the bytes of [key]. */
    @JvmStatic
    fun sign(key: Key, data: ByteArray): ByteArray =
        Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(key.encoded, "HmacSHA256")) }.doFinal(data)
}
