package com.garlano.ituner.usecases.location

import com.garlano.ituner.location.MytunerLocation
import com.garlano.ituner.location.MytunerLocationManager

/** The last known location of the user, from GPS or else from the IP address. */
object GetLastLocationAny {
    /**
     * The result may be null, so callers must handle a missing location.
     */
    operator fun invoke(): MytunerLocation? = MytunerLocationManager.getLastLocationAnySource()
}
