/*
 * Returns the first argument when it is not null, and otherwise returns the second argument, which
 * must itself be non-null.
 */
package com.garlano.ituner.media.service2.dependencies.metadata;

// Equivalent of Objects.requireNonNullElse, for compatibility
public abstract class ObjectsCompat {

    public static Object requireNonNullElse(Object obj, Object defaultObj) {
        if (obj != null)
            return obj;
        else
            return requireNonNull(defaultObj, "defaultObj");
    }

    private static Object requireNonNull(Object obj, String defaultMessage) {
        // A null default fails with a NullPointerException whose message is the text defaultObj.
        if (obj == null)
            throw new NullPointerException(defaultMessage);
        return obj;
    }

}
