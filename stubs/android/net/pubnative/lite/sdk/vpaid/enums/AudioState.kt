// Stand-in for HyBid's video audio states (not served here).
package net.pubnative.lite.sdk.vpaid.enums

enum class AudioState { MUTED }
