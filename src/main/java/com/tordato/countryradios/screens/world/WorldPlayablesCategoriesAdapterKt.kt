@file:JvmName("WorldPlayablesCategoriesAdapterKt")

package com.tordato.countryradios.screens.world

import android.content.Context
import com.tordato.countryradios.R

/**
 * The when is exhaustive, so a new category needs a branch here.
 */
fun WorldPlayablesTopCategory.getResString(context: Context) = when (this) {
    WorldPlayablesTopCategory.UNDEFINED -> ""
    WorldPlayablesTopCategory.TOP_BY_GENRE   -> context.getString(R.string.TRANS_MENU_ROW_STATIONS_GENRE)
    WorldPlayablesTopCategory.TOP_BY_COUNTRY -> context.getString(R.string.TRANS_MENU_ROW_STATIONS_COUNTRY)
}
