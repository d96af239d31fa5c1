// Stand-in for the Cast framework (play-services-cast-framework, not served here): names of status codes.
package com.google.android.gms.cast;

public final class CastStatusCodes {
    public static final int SUCCESS = 0;

    public static String getStatusCodeString(int statusCode) {
        return statusCode == SUCCESS ? "SUCCESS" : "STATUS_CODE_" + statusCode;
    }
}
