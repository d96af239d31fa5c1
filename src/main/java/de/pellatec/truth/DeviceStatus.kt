package de.pellatec.truth

/** Whether collection is enabled on the device, and since when. */
data class DeviceStatus(val enabled: Boolean, val updatedAt: Long) : JsonConvertible
