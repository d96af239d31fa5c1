/*
 * Subtype of AppException with no fields, message or behavior of its own.
 */
package de.pellatec.truth;

public final class NetworkException extends AppException {
}
