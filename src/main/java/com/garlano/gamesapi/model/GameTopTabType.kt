package com.garlano.gamesapi.model

/** The home tabs whose clicks the games count. */
enum class GameTopTabType { TOP, FAVORITES, RECENTS, NEAR_ME, POPULAR, LIST }
