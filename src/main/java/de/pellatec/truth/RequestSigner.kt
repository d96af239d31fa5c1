/*
 * Builds and checks signatures for encrypted API requests and their responses. createSignedRequest
 * generates a fresh 256-bit AES key and encrypts it with the given RSA public key. It then signs a
 * body made of the payload hash (POST only), key id, timestamp and normalized path. verifyResponse
 * later reuses that request's secret key to check the response timestamp and signature and to
 * decrypt plain-text bodies. It returns any failure inside a Result instead of throwing it.
 */
package de.pellatec.truth

import java.security.Key

internal object RequestSigner {
    fun buildSignedBody(payload: ByteArray?, keyId: String, timestamp: Long, path: String): ByteArray {
        val prefix = "$keyId$timestamp$path".toByteArray()
        // Fields are concatenated with no separator, payload first; for example, key "k1",
        // timestamp 5 and path "/a" give prefix bytes "k15/a".
        return if (payload != null) payload + prefix else prefix
    }

    fun decryptText(key: Key, algorithm: String, encoding: ByteCodec, body: String): String =
        ByteUtils.unwrap(CryptoProvider.decrypt(key, encoding.decode(body), algorithm)).decodeToString()

    fun verifyResponse(
        request: SignedRequest,
        body: String?,
        headers: Map<String, String>,
        encoding: ByteCodec,
        now: Long,
        validity: Long
    ) = TryResult.factory.runCatching {
        val timestamp = headers["de-timestamp"]?.toLongOrNull() ?: throw ValidationException()
        // Responses older than the allowed validity are rejected
        if (now - timestamp > validity) throw ExpiredTimestampException()
        val signatureHeader = headers["de-signature"] ?: throw ValidationException()
        // The text after the DEApiV1Sig marker is the encoded signature; when the marker is
        // absent, substringAfter returns the whole header.
        val signatureText = signatureHeader.substringAfter("DEApiV1Sig").trim()
        if (signatureText.isBlank()) throw BlankSignatureException()
        val signature = encoding.decode(signatureText)
        val contentType = headers["content-type"]?.substringBefore(";") ?: throw ValidationException()
        if (contentType.isBlank()) throw BlankContentTypeException()
        val payload = body?.toByteArray().orEmpty().let(CryptoProvider::hash)
        // The content type takes the key-id slot in the signed body, and a missing body is hashed
        // as empty bytes.
        val expected = CryptoProvider.sign(request.secretKey, buildSignedBody(payload, contentType, timestamp, request.path))
        if (!expected.contentEquals(signature)) throw NetworkException()
        // JSON bodies pass through unchanged, plain-text bodies are decrypted with the request's
        // secret key, and a missing body yields null.
        when {
            body == null -> null
            contentType == "application/json" -> body
            contentType == "text/plain" -> decryptText(request.secretKey, request.secretKey.algorithm, encoding, body)
            else -> throw ParseException()
        }
    }

    fun createSignedRequest(
        method: String,
        path: String,
        body: String,
        keyId: String,
        encoding: ByteCodec,
        publicKeyBytes: ByteArray,
        timestamp: Long
    ): SignedRequest {
        val publicKey = CryptoProvider.loadPublicKey("RSA", publicKeyBytes)
        // Prefixing the slash makes "a" and "/a" sign identically.
        val normalizedPath = if (!path.startsWith("/")) "/$path" else path
        val symmetricKey = CryptoProvider.generateSecretKey("AES", 256)
        val requestKey = encoding.encode(CryptoProvider.encrypt(publicKey, symmetricKey.encoded, "RSA/NONE/PKCS1Padding"))
        val payload = buildSignedBody(
            if (method == "POST") CryptoProvider.hash(body.toByteArray()) else null,
            keyId,
            timestamp,
            normalizedPath
        )
        val signature = encoding.encode(CryptoProvider.sign(symmetricKey, payload))
        return SignedRequest(signature, symmetricKey, timestamp, keyId, payload, method, normalizedPath, requestKey)
    }
}
