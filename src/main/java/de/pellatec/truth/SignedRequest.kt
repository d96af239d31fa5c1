package de.pellatec.truth

import javax.crypto.SecretKey

/**
 * A request signed by [RequestSigner.createSignedRequest]: [signature] over [payload] with
 * [secretKey], which travels RSA-encrypted as [encryptedKey].
 */
class SignedRequest(
    val signature: String,
    val secretKey: SecretKey,
    val timestamp: Long,
    val keyId: String,
    val payload: ByteArray,
    val method: String,
    val path: String,
    val encryptedKey: String
)
