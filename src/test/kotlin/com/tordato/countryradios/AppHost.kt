package com.tordato.countryradios

import com.garlano.ituner.media.HostMediaController
import com.garlano.ituner.media.HostMediaSession
import com.garlano.ituner.media.HostTransportControls
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command's program (`mvn -B -Pstart test`, README): the device starts the app from its
 * launcher, then taps what `-Dtaps=A,B,...` names (a view's text or id name, or Back), printing the
 * screen's texts and saving target/screen-N.png after each step. `-Dlocation=LAT,LON` gives the
 * device a location fix.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = [HostMediaSession::class, HostMediaController::class, HostTransportControls::class, HostFusedLocation::class])
class AppHost {
    @Test
    fun run() {
        val device = DeviceHost()
        device.start()
        // The location is given before the launch, so the first screen already has a fix. A value
        // without a comma throws.
        System.getProperty("location")?.split(',')?.let { device.setLocation(it[0].trim().toDouble(), it[1].trim().toDouble()) }
        try {
            device.launch()
            show(device, "start")
            // Blank entries are dropped, so an empty property or a trailing comma taps nothing.
            for (tap in System.getProperty("taps").orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }) {
                device.tap(tap)
                show(device, "tap $tap")
            }
        } finally {
            device.stop()
        }
    }

    private fun show(device: DeviceHost, step: String) {
        val screen = "== $step: ${device.top.javaClass.simpleName}\n" + device.texts().joinToString("\n")
        val png = device.screenshot()
        // The screen's texts are written beside the PNG, as screen-N.txt.
        File(png.path.removeSuffix(".png") + ".txt").writeText(screen + "\n")
        println("$screen\n-> $png")
    }
}
