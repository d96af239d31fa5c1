// Stand-in for the AppLovin mediation adapter of Google Mobile Ads (not served here): the key of its extras.
package com.google.ads.mediation.applovin

class AppLovinMediationAdapter
