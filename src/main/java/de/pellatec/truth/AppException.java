package de.pellatec.truth;

/**
 * Base type of the domain-specific errors.
 */
public abstract class AppException extends Throwable {
}
