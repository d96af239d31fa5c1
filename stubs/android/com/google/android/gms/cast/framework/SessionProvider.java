// Stand-in for the Cast framework (play-services-cast-framework, not served here): a provider of
// sessions other than Cast's own.
package com.google.android.gms.cast.framework;

public abstract class SessionProvider {
}
