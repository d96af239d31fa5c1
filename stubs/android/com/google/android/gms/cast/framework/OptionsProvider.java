// Stand-in for the Cast framework (play-services-cast-framework, not served here): the app's Cast
// configuration, named by the manifest meta-data OPTIONS_PROVIDER_CLASS_NAME.
package com.google.android.gms.cast.framework;

import android.content.Context;

import java.util.List;

public interface OptionsProvider {
    CastOptions getCastOptions(Context context);

    List<SessionProvider> getAdditionalSessionProviders(Context context);
}
