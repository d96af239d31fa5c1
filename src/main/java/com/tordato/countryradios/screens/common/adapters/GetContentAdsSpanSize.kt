package com.tordato.countryradios.screens.common.adapters

/** How many grid spans a row takes, out of [spanTotal]. */
fun interface GetContentAdsSpanSize {
    /**
     * With spanTotal 3, an ad takes all 3 spans and content 1, so three items per row; both
     * defaults ignore isFirstOrLast.
     */
    fun getSpanSize(spanTotal: Int, isFirstOrLast: Boolean): Int

    companion object {
        /** An ad fills its row. */
        val DefaultGetAdsSpan = GetContentAdsSpanSize { spanTotal, _ -> spanTotal }

        /** Content takes one span. */
        val DefaultGetContentSpan = GetContentAdsSpanSize { _, _ -> 1 }
    }
}
