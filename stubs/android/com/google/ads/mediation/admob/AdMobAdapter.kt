// Stand-in for AdMob's own adapter class (play-services-ads, not served here): the key of its extras.
package com.google.ads.mediation.admob

class AdMobAdapter
