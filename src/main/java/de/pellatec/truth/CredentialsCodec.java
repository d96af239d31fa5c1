/*
 * Unpacks an encrypted credentials payload in two stages: an RSA public key decrypts a wrapped AES
 * key, and that AES key then decrypts the Base64 payload into a JSON string. decryptCredentials
 * drives the path: it gets both key strings from XorCipher, decrypts through the mask overload and
 * parses the JSON into ApiCredentials. The mask overload swaps in the Android Base64 codec when
 * bit 4 is set, much like a default argument.
 */
package de.pellatec.truth;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;

/**
 * Helpers for unpacking encrypted API credential payloads.
 */
public abstract class CredentialsCodec {

  @NotNull
  public static final ApiCredentials decryptCredentials(@NotNull String payload) throws NoSuchAlgorithmException, InvalidKeySpecException {
    String publicKeyBase64 = XorCipher.xorWithDerivedKey("");
    String aesKeyBase64 = XorCipher.xorWithDerivedKey("");
    // Mask 4 selects AndroidBase64Codec, so the null codec passed here is never used.
    String json = decryptPayload(publicKeyBase64, aesKeyBase64, null, payload, 4, null);
    return parseCredentials(json);
  }

  @NotNull
  public static final String decryptPayload(@NotNull String publicKeyBase64, @NotNull String encryptedAesKeyBase64, @NotNull Base64Codec base64, @NotNull String encryptedPayloadBase64) throws NoSuchAlgorithmException, InvalidKeySpecException {
    byte[] encryptedPayload = Base64Codec.Base64CodecDefaults.decode(base64, encryptedPayloadBase64, 0, 2, null);

    // Decrypt the AES key with the RSA key
    Key keyDecrypted = CryptoProvider.createSecretKey(
        CryptoProvider.decrypt(
            CryptoProvider.loadPublicKey("RSA", Base64Codec.Base64CodecDefaults.decode(base64, publicKeyBase64, 0, 2, null)),
            Base64Codec.Base64CodecDefaults.decode(base64, encryptedAesKeyBase64, 0, 2, null),
            "RSA/NONE/PKCS1Padding"),
        "AES", "RAW");
    // Decrypt the payload
    byte[] bytesDecrypted = CryptoProvider.decrypt(keyDecrypted, encryptedPayload, keyDecrypted.getAlgorithm());

    // The decrypted bytes are read as UTF-8 text by Kotlin's decodeToString.
    return StringsKt.decodeToString(bytesDecrypted);
  }

  /**
   * Bit 4 of mask replaces the codec argument with AndroidBase64Codec.INSTANCE; other bits and the
   * last parameter are ignored.
   */
  public static String decryptPayload(String publicKeyBase64, String encryptedAesKeyBase64, Base64Codec base64, String encryptedPayloadBase64, int mask, Object unused) throws NoSuchAlgorithmException, InvalidKeySpecException {
    return decryptPayload(publicKeyBase64, encryptedAesKeyBase64, (mask & 4) != 0 ? AndroidBase64Codec.INSTANCE : base64, encryptedPayloadBase64);
  }

  @NotNull
  public static final ApiCredentials credentialsFromJson(@NotNull JsonObject jsonObject) {
    // JsonObject.get returns null for an absent key, so a missing field ends in a
    // NullPointerException here rather than an empty value.
    String apiKey = jsonObject.get("apiKey").getAsString();
    String certificate = jsonObject.get("certificate").getAsString();
    String ipInfoToken = jsonObject.get("").getAsString();
    // The constructor order differs from the read order: apiKey, then ipInfoToken, then
    // certificate.
    return new ApiCredentials(apiKey, ipInfoToken, certificate);
  }

  @NotNull
  public static final ApiCredentials parseCredentials(@NotNull String jsonValue) {
    // Gson throws JsonSyntaxException for malformed text, and getAsJsonObject throws
    // IllegalStateException when the top-level value is not an object.
    JsonElement json = JsonParser.parseString(jsonValue);
    return credentialsFromJson(json.getAsJsonObject());
  }
}
