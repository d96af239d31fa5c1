// Stand-in for Firebase Remote Config (not served here): one value and where it came from.
package com.google.firebase.remoteconfig;

public final class FirebaseRemoteConfigValue {
    private final String value;
    private final int source;

    FirebaseRemoteConfigValue(String value, int source) {
        this.value = value;
        this.source = source;
    }

    public int getSource() {
        return source;
    }

    public String asString() {
        return value;
    }

    /** "true"/"1"/"yes"/"on" and "false"/"0"/"no"/"off" (any case), else IllegalArgumentException. */
    public boolean asBoolean() {
        String text = value.toLowerCase(java.util.Locale.ROOT);
        if (text.matches("true|1|yes|y|on")) return true;
        if (source == FirebaseRemoteConfig.VALUE_SOURCE_STATIC || text.matches("false|0|no|n|off|")) return false;
        throw new IllegalArgumentException("[Value: " + value + "] cannot be converted to a boolean.");
    }
}
