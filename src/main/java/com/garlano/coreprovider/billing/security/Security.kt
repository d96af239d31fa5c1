package com.garlano.coreprovider.billing.security

import android.util.Base64
import java.io.IOException
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec

/** Checks that Play signed a purchase with the key of this app. */
object Security {
    /**
     * True when [signature] (base64) is the SHA1withRSA signature of [signedData] under the app's
     * X.509 public key [base64PublicKey]; false without a key, data or signature. A key that does
     * not decode throws IOException.
     */
    @Throws(IOException::class)
    fun verifyPurchase(base64PublicKey: String, signedData: String, signature: String): Boolean {
        // These inputs give false before anything is decoded, so they never throw.
        if (base64PublicKey.isBlank() || signedData.isEmpty() || signature.isEmpty()) return false
        val publicKey = try {
            // A key that is not valid base64, or not an X.509 RSA key, is an IOException, unlike a
            // bad signature.
            KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)))
        } catch (e: IllegalArgumentException) {
            throw IOException("Invalid key: $e")
        } catch (e: InvalidKeySpecException) {
            throw IOException("Invalid key specification: $e")
        }
        val signatureBytes = try {
            // A signature that is not valid base64 only fails the check.
            Base64.decode(signature, Base64.DEFAULT)
        } catch (e: IllegalArgumentException) {
            return false
        }
        return Signature.getInstance("SHA1withRSA").run {
            initVerify(publicKey)
            // The bytes are UTF-8 (Kotlin's toByteArray default) and must be exactly the bytes
            // that were signed.
            update(signedData.toByteArray())
            verify(signatureBytes)
        }
    }
}
