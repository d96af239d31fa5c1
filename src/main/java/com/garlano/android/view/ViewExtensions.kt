/*
 * Visibility and alpha-fade helpers for single views and ConstraintLayout Groups. Group helpers
 * look up each referenced id in the given ConstraintLayout and run the single-view fade on every
 * resolved view. They pass the caller's end action only to the last view, so it fires once rather
 * than once per view. Single-view fades set the starting alpha first, and fadeOut and
 * crossfadeWith mark the outgoing view GONE when it finishes.
 */
package com.garlano.android.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group

/**
 * Fade length in milliseconds when callers pass no duration.
 */
private const val DEFAULT_FADE_MS = 300L

val ViewGroup.inflater: LayoutInflater
    get() = LayoutInflater.from(context)

fun View.visible() {
	visibility = View.VISIBLE
}

fun View.invisible() {
	visibility = View.INVISIBLE
}

fun View.gone() {
	visibility = View.GONE
}

fun View.fadeIn(
	duration: Long = DEFAULT_FADE_MS,
	endAction: Runnable? = null
) {
	// Alpha is set to zero first so the view doesn't flash opaque when it becomes visible.
	alpha = 0f
	visible()
	animate()
		.alpha(1f)
		.setDuration(duration)
		.withEndAction(endAction)
}

fun View.fadeOut(
	duration: Long = DEFAULT_FADE_MS,
	startDelay: Long = 0L,
	endAction: Runnable? = null
) {
	alpha = 1f
	animate()
		.alpha(0f)
		.setDuration(duration)
		.setStartDelay(startDelay)
		.withEndAction {
			// Once the view is transparent, it is removed from layout, and then the caller's
			// action runs.
			gone()
			endAction?.run()
		}
}

fun View.crossfadeWith(
	otherView: View,
	duration: Long = DEFAULT_FADE_MS,
	endAction: Runnable? = null
) {
	// This view is hidden once its fade-out ends.
	animate()
		.alpha(0f)
		.setDuration(duration)
		.withEndAction { this@crossfadeWith.gone() }
		.also {
			otherView.apply {
				alpha = 0f
				visible()
				// The update listener sets VISIBLE again on every frame, so the incoming view
				// stays shown while it animates.
				animate()
					.alpha(1f)
					.setDuration(duration)
					.setUpdateListener { visible() }
					.withEndAction(endAction)
			}
		}
}

fun Group.clearAnimation(constraintLayout: ConstraintLayout) {
	// Stops running animations on every view the group references.
	referencedIds
		.map { id -> constraintLayout.getViewById(id) }
		.takeUnless { it.isEmpty() }
		?.forEach { view -> view.clearAnimation() }
}

fun Group.fadeIn(
	constraintLayout: ConstraintLayout,
	duration: Long = DEFAULT_FADE_MS,
	endAction: Runnable? = null
) {
	referencedIds
		.map { id -> constraintLayout.getViewById(id) }
		.takeUnless { it.isEmpty() }
		?.let { views ->
			views.forEachIndexed { i, view ->
				view.fadeIn(duration, endAction.takeIf { i == views.lastIndex })
			}
		}
}

fun Group.fadeOut(
	constraintLayout: ConstraintLayout,
	duration: Long = DEFAULT_FADE_MS,
	startDelay: Long = 0L,
	endAction: Runnable? = null
) {
	referencedIds
		.map { id -> constraintLayout.getViewById(id) }
		.takeUnless { it.isEmpty() }
		?.let { views ->
			views.forEachIndexed { i, view ->
				view.fadeOut(duration, startDelay, endAction.takeIf { i == views.lastIndex })
			}
		}
}

fun Group.crossfadeWithGroup(
	constraintLayout: ConstraintLayout,
	otherGroup: Group,
	duration: Long = DEFAULT_FADE_MS,
	endAction: Runnable? = null
) {
	val currentViews = referencedIds
		.map { id -> constraintLayout.getViewById(id) }
	val newViews = otherGroup.referencedIds
		.map { id -> constraintLayout.getViewById(id) }

	// Outgoing views get no end action, so if the other group is empty, endAction never runs.
	currentViews.forEach { view -> view.fadeOut(duration = duration) }
	newViews.forEachIndexed { i, view ->
		view.fadeIn(duration, endAction.takeIf { i == newViews.lastIndex })
	}
}
