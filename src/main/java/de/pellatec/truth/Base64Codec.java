package de.pellatec.truth;

import android.util.Base64;

/**
 * Base64 encoding and decoding, behind an interface so that it can be swapped off-device.
 */
public interface Base64Codec {
  byte[] decode(String text, int flags);

  String encode(byte[] source, int flags);

  String encodeUtf8(String text, int flags);

  /**
   * Default arguments for callers: bit 2 of the mask takes {@link Base64#DEFAULT} for the flags.
   */
  abstract class Base64CodecDefaults {
    public static byte[] decode(Base64Codec codec, String text, int flags, int mask, Object unused) {
      // With bit 2 of the mask set, the passed flags are ignored. The last parameter is never
      // read.
      return codec.decode(text, (mask & 2) != 0 ? Base64.DEFAULT : flags);
    }
  }
}
