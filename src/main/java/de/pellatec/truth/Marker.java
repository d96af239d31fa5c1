/*
 * Empty interface with no methods; implementing it adds no behavior.
 */
package de.pellatec.truth;

public interface Marker {
}
