/*
 * Shows styled Balloon tooltips anchored below a view, with a dimming overlay that highlights the
 * anchor. Both showTooltip overloads choose a context and a lifecycle owner and then delegate to
 * showTooltipHelper. The helper builds the balloon, attaches click and overlay listeners, shows it
 * and unmasks its views. A non-blank preference name limits a tooltip to a single showing, and
 * shouldShowTooltip checks that same limit. When a callback is given, a tap on the balloon or on
 * the anchor runs the callback and then dismisses the tooltip.
 */
package com.tordato.countryradios.screens.common.tooltips

import android.content.Context
import android.graphics.Rect
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner

import com.garlano.fullstory.FSWrapper
import com.tordato.countryradios.R
import com.skydoves.balloon.ArrowPositionRules
import com.skydoves.balloon.Balloon
import com.skydoves.balloon.BalloonAlign
import com.skydoves.balloon.BalloonHighlightAnimation
import com.skydoves.balloon.BalloonPersistence
import com.skydoves.balloon.BalloonSizeSpec
import com.skydoves.balloon.overlay.BalloonOverlayRoundRect

object TooltipUtils {
    fun shouldShowTooltip(context: Context, preferenceName: String): Boolean {
        // The count of 1 matches setShowCounts(1) in the helper. The check reads the application
        // context's persistence store, so it does not depend on the caller's lifetime.
        return BalloonPersistence.getInstance(context.applicationContext).shouldShowUp(preferenceName, 1)
    }

    fun showTooltip(
        activity: AppCompatActivity,
        message: String,
        @DrawableRes icon: Int,
        target: View,
        preferenceName: String,
        onClick: ((View) -> Unit)?
    ) {
        // The activity serves as both the context and the lifecycle owner of the balloon.
        showTooltipHelper(activity, activity, message, icon, target, preferenceName, onClick = onClick)
    }

    fun showTooltip(
        fragment: Fragment,
        message: String,
        @DrawableRes icon: Int,
        target: View,
        preferenceName: String,
        onClick: ((View) -> Unit)?
    ) {
        // requireContext throws if the fragment is not attached. The fragment itself, not its
        // activity, owns the balloon's lifecycle.
        showTooltipHelper(fragment.requireContext(), fragment, message, icon, target, preferenceName, onClick = onClick)
    }

    /**
     * shouldDismissOnFocusableOutside keeps its default of true for both public callers.
     */
    private fun showTooltipHelper(
        context: Context,
        lifecycleOwner: LifecycleOwner,
        message: String,
        @DrawableRes icon: Int,
        view: View,
        preferenceName: String,
        shouldDismissOnFocusableOutside: Boolean = true,
        onClick: ((View) -> Unit)? = null
    ) {

        val tooltip = Balloon.Builder(context).apply {
            setLifecycleOwner(lifecycleOwner)
            setWidth(BalloonSizeSpec.WRAP)
            setHeight(BalloonSizeSpec.WRAP)
            setPadding(10)
            setText(message)
            setTextColorResource(R.color.v_best_color_dark)
            setBackgroundColorResource(R.color.v_best_color_light)
            setIconDrawableResource(icon)
            setIconSize(35)
            setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
            setBalloonHighlightAnimation(BalloonHighlightAnimation.SHAKE)
            setIsVisibleOverlay(true)
            setOverlayColorResource(R.color.very_black_overlay)
            setOverlayShape(BalloonOverlayRoundRect(12f, 12f))
            setOverlayPaddingColorResource(R.color.v_advanced_color_highlight)
            setOverlayPadding(3f)
            // A blank name skips persistence, so that tooltip is not limited to one showing.
            if (preferenceName.isNotBlank()) {
                setPreferenceName(preferenceName)
                setShowCounts(1)
            }
            // All built-in dismiss triggers are turned off, which leaves dismissal to the
            // listeners attached after build.
            setDismissWhenOverlayClicked(false)
            setDismissWhenTouchOutside(false)
            setDismissWhenClicked(false)
        }.build()

        if (shouldDismissOnFocusableOutside) {
            tooltip.setOnBalloonOverlayClickListener {
                tooltip.dismiss()
            }
        }
        if (onClick != null) {
            tooltip.setOnBalloonClickListener {
                onClick.invoke(it)
                tooltip.dismiss()
            }
            // The overlay sits over the anchor, so taps on the anchor are caught through the
            // overlay's touch listener and treated as the same click.
            setExtensionAnchorClickListener(tooltip, view) {
                onClick.invoke(it)
                tooltip.dismiss()
            }
        }
        // Unmasking happens after showing. The overlay window's content view is null-checked
        // before use.
        tooltip.showAlign(BalloonAlign.BOTTOM, view)
        FSWrapper.unmask(tooltip.getContentView())
        tooltip.overlayWindow.contentView?.let { FSWrapper.unmask(it) }
    }

    private fun setExtensionAnchorClickListener(
        balloon: Balloon,
        anchorView: View,
        onClick: (View) -> Unit
    ) {
        val detector = clickTargetGesture(anchorView.context!!, anchorView, onClick)
        // One Rect is reused across touch events. It is refreshed on every event, so it follows
        // the anchor's current on-screen position.
        val rect = Rect()
        balloon.setOnBalloonOverlayTouchListener { _, event ->
            // Only touches inside the anchor's on-screen bounds are forwarded to the gesture detector
            anchorView.getGlobalVisibleRect(rect)
            return@setOnBalloonOverlayTouchListener if (rect.contains(event.rawX.toInt(),
                    event.rawY.toInt())
            ) {
                detector.onTouchEvent(event)
                true
            } else {
                false
            }
        }
    }

    private fun clickTargetGesture(context: Context, targetView: View, onClick: (View) -> Unit): GestureDetector =
        GestureDetector(
            context,
            object : GestureDetector.SimpleOnGestureListener() {
                // The callback receives the anchor view, not the overlay. The detector only sees
                // touches inside the anchor's bounds. If a finger presses inside the anchor and
                // lifts outside it, the up event is never forwarded, so no click fires.
                override fun onSingleTapUp(e: MotionEvent): Boolean {
                    onClick.invoke(targetView)
                    return true
                }
            }
        )
}
