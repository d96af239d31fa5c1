package com.garlano.gamesapi.model

/** The home tabs whose clicks the games count. */
enum class GameTopTabType { FAVORITES, RECENTS, NEAR_ME, TOP_STATIONS, CUSTOM }
