package com.garlano.gamesapi.model

/** The bottom-bar sections whose clicks the games count. */
enum class GameBottomMenuType { NATIONALS, REGIONALS, WORLD, FAVORITES, PODCASTS }
