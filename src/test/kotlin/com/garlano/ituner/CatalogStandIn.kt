package com.garlano.ituner

import java.net.Socket

/** The catalog server stand-in (stubs/catalog), on the port of the app's catalog settings. */
object CatalogStandIn {
    private var server: Process? = null

    fun start() {
        // Runs the single-file Java server on port 18089, the port the tests' URLs use.
        server = ProcessBuilder("java", "stubs/catalog/CatalogServer.java", "18089")
            .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectErrorStream(true).start()
        // Waits up to 300 × 100 ms (30 s) for the port to accept a connection.
        repeat(300) {
            if (runCatching { Socket("127.0.0.1", 18089).close() }.isSuccess) return
            Thread.sleep(100)
        }
        error("catalog server did not start")
    }

    fun stop() {
        server?.destroy()
        // Waits for exit so the port is free before the next start.
        server?.waitFor()
        server = null
    }
}
