// Stand-in for skydoves Balloon (not served here): the overlay's shape, which the stand-in's plain overlay does not cut out.
package com.skydoves.balloon.overlay

class BalloonOverlayRoundRect(val radiusX: Float, val radiusY: Float)
