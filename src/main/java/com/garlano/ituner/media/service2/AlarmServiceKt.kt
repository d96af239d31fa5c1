@file:JvmName("AlarmServiceKt")

package com.garlano.ituner.media.service2

/**
 * Shared by AlarmService for channel creation and notification building; changing it creates a new
 * channel.
 */
internal const val CHANNEL_ID = "AlarmChannel"
