// Stand-in for the Cast framework (play-services-cast-framework, not served here): the app's Cast
// context, configured as the real one is, by the OptionsProvider that the manifest meta-data names.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class CastContext {
    static final String OPTIONS_PROVIDER = "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";
    private static CastContext shared;

    private final Context context;
    private final SessionManager sessionManager;

    private CastContext(Context context, CastOptions options) {
        this.context = context;
        sessionManager = new SessionManager(options.getReceiverApplicationId());
    }

    /**
     * Locks instead of checking the thread; the Cast framework throws IllegalStateException off
     * the main thread.
     */
    public static synchronized CastContext getSharedInstance(Context context) {
        Context app = context.getApplicationContext();
        // A new application context replaces the instance here; the Cast framework builds it once.
        if (shared == null || shared.context != app) {
            try {
                Bundle metaData = app.getPackageManager()
                        .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
                String provider = metaData == null ? null : metaData.getString(OPTIONS_PROVIDER);
                if (provider == null) throw new IllegalStateException("No " + OPTIONS_PROVIDER + " meta-data in the manifest");
                OptionsProvider options = (OptionsProvider) Class.forName(provider).getDeclaredConstructor().newInstance();
                shared = new CastContext(app, options.getCastOptions(app));
            } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
                throw new IllegalStateException("Failed to load the Cast options provider", e);
            }
        }
        return shared;
    }

    public SessionManager getSessionManager() { return sessionManager; }
}
