/*
 * Each of the eight extensions on MyApplication forwards straight to the application's matching
 * init method, with no checks, so no ordering or guard is applied here.
 */
package com.garlano.ituner

/** Entry points for initializing individual ad network adapters. */

fun MyApplication.initPubmaticAdapter() {
    initPubmatic()
}

fun MyApplication.initMintegralAdapter() {
    initMintegral()
}

fun MyApplication.initVungleAdapter() {
    initVungle()
}

fun MyApplication.initHyBidAdapter() {
    initHyBid()
}

fun MyApplication.initIronSourceAdapter() {
    initIronSource()
}

fun MyApplication.initCriteoAdapter() {
    initCriteo()
}

fun MyApplication.initAmazonApsAdapter() {
    initAmazonAps()
}

fun MyApplication.initUnityAdsAdapter() {
    initUnityAds()
}
