package com.garlano.ituner.media.player.listeners

/** Receives the ICY titles of the stream that plays. */
fun interface MetadataListener {
    /**
     * metadata is the ICY title as the device's player reads it.
     */
    fun onMetadataUpdate(metadata: String)
}
