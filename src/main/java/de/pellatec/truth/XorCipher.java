package de.pellatec.truth;

/**
 * Derives the embedded key material of {@link CredentialsCodec#decryptCredentials}. The derived key
 * and its inputs are not part of this build, so nothing is decoded here.
 */
public final class XorCipher {
  /**
   * Never instantiated; the class only carries its static method.
   */
  private XorCipher() {
  }

  public static String xorWithDerivedKey(String value) {
    throw new UnsupportedOperationException("the derived key is not part of this build");
  }
}
