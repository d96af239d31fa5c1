package de.pellatec.truth;

import android.util.Base64;

import kotlin.text.Charsets;

/**
 * Production codec backed by [android.util.Base64].
 * This class is only available in a full Android environment.
 */
public final class AndroidBase64Codec implements Base64Codec {
  public static final AndroidBase64Codec INSTANCE = new AndroidBase64Codec();

  public AndroidBase64Codec() {
  }

  /**
   * ``android.util.Base64`` implementation of [Base64Codec.decode].
   *
   * @param text Base64 string to decode.
   * @param flags Bitwise combination of Base64 flags defined by ``Base64``.
   * @return Decoded bytes represented by ``text``.
   */
  @Override
  public byte[] decode(String text, int flags) {
    return Base64.decode(text, flags);
  }

  /**
   * ``android.util.Base64`` implementation of [Base64Codec.encode].
   *
   * @param source Bytes to encode.
   * @param flags Bitwise combination of Base64 flags defined by ``Base64``.
   * @return Base64 string representing ``source``.
   */
  @Override
  public String encode(byte[] source, int flags) {
    return Base64.encodeToString(source, flags);
  }

  /**
   * Encodes the UTF-8 bytes of ``text`` as Base64.
   *
   * @param text Text to encode.
   * @param flags Bitwise combination of Base64 flags defined by ``Base64``.
   * @return Base64 string representing the UTF-8 bytes of ``text``.
   */
  @Override
  public String encodeUtf8(String text, int flags) {
    byte[] utf8Bytes = text.getBytes(Charsets.UTF_8);
    return encode(utf8Bytes, flags);
  }
}
