package com.garlano.coreprovider.ads.appharbr

/** How AppHarbr treats the ads it checks. */
data class AppHarbrParams(val muteSound: Boolean)
