package de.pellatec.truth

/** The response's timestamp is older than the allowed validity. */
class ExpiredTimestampException : AppException()

/** The response's signature header holds no signature. */
class BlankSignatureException : AppException()

/** The response's content type is blank. */
class BlankContentTypeException : AppException()
