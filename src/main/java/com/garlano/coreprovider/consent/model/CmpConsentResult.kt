package com.garlano.coreprovider.consent.model

/** The outcome of the consent (CMP) dialog: the TC string it stored. */
data class CmpConsentResult(val tcString: String)
