package de.pellatec.truth;

/**
 * Marker for entities that [EntityJsonMapper] converts to JSON objects.
 */
public interface JsonConvertible {
}
