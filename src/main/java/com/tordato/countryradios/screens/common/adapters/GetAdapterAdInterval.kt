package com.tordato.countryradios.screens.common.adapters

/** How many content items sit between two native ads. */
fun interface GetAdapterAdInterval {
    fun getInterval(): Int

    companion object {
        /**
         * Eight content items between two ads.
         */
        val Default = GetAdapterAdInterval { 8 }
    }
}
