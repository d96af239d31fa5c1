package de.pellatec.truth

/** The API credentials that [CredentialsCodec] unpacks. */
data class ApiCredentials(val apiKey: String, val ipInfoToken: String, val certificate: String)
