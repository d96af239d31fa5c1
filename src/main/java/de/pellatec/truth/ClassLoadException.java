/*
 * Checked reflective exception that carries a ClassNotFoundException as its cause.
 */
package de.pellatec.truth;

import org.jetbrains.annotations.NotNull;

public final class ClassLoadException extends ReflectiveOperationException {
  public ClassLoadException(@NotNull ClassNotFoundException cause) {
    super(cause);
  }
}
