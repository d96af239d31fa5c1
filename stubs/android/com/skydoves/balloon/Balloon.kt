// Stand-in for skydoves Balloon (not served here): the tooltip is a PopupWindow anchored to its view,
// showing the icon and the text, over a dimming overlay window; only the members the app calls.
package com.skydoves.balloon

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.skydoves.balloon.overlay.BalloonOverlayRoundRect

enum class ArrowPositionRules { ALIGN_BALLOON, ALIGN_ANCHOR }
enum class BalloonAlign { TOP, BOTTOM, START, END }
enum class BalloonHighlightAnimation { NONE, HEARTBEAT, SHAKE, BREATH, ROTATE }

object BalloonSizeSpec {
    const val WRAP = Int.MIN_VALUE
}

/** How many times each named balloon has shown, in the app's preferences. */
class BalloonPersistence private constructor(context: Context) {
    private val preferences = context.getSharedPreferences("com.skydoves.balloon", Context.MODE_PRIVATE)

    fun shouldShowUp(name: String, counts: Int): Boolean = getTimes(name) < counts

    fun putIncrementedCounts(name: String) = preferences.edit().putInt(name, getTimes(name) + 1).apply()

    private fun getTimes(name: String) = preferences.getInt(name, 0)

    companion object {
        @Volatile private var instance: BalloonPersistence? = null

        fun getInstance(context: Context): BalloonPersistence =
            instance ?: synchronized(this) { instance ?: BalloonPersistence(context).also { instance = it } }
    }
}

class Balloon private constructor(private val builder: Builder) : DefaultLifecycleObserver {
    private val context = builder.context
    private val content = LinearLayout(context).apply {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val padding = (builder.padding * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
        background = ColorDrawable(builder.backgroundColor)
        if (builder.iconRes != 0) {
            val size = (builder.iconSize * resources.displayMetrics.density).toInt()
            addView(ImageView(context).apply { setImageResource(builder.iconRes) }, LinearLayout.LayoutParams(size, size))
        }
        addView(TextView(context).apply {
            text = builder.text
            setTextColor(builder.textColor)
            setPadding(padding, 0, 0, 0)
        })
    }
    private val bodyWindow = PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    val overlayWindow = PopupWindow(View(context).apply { background = ColorDrawable(builder.overlayColor) },
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    var isShowing = false; private set

    init {
        builder.lifecycleOwner?.lifecycle?.addObserver(this)
        bodyWindow.isOutsideTouchable = builder.dismissWhenTouchOutside
    }

    fun getContentView(): View = content

    fun setOnBalloonClickListener(listener: (View) -> Unit) = content.setOnClickListener { listener(it) }

    fun setOnBalloonOverlayClickListener(listener: () -> Unit) = overlayWindow.contentView.setOnClickListener { listener() }

    fun setOnBalloonOverlayTouchListener(listener: (View, MotionEvent) -> Boolean) =
        overlayWindow.contentView.setOnTouchListener { view, event -> listener(view, event) }

    /** Shows below ([BalloonAlign.BOTTOM]) or beside the anchor, once per count of its preference name. */
    fun showAlign(align: BalloonAlign, anchor: View) {
        val name = builder.preferenceName
        val persistence = BalloonPersistence.getInstance(context)
        if (isShowing || !anchor.isAttachedToWindow) return
        if (name != null && !persistence.shouldShowUp(name, builder.showTimes)) return
        name?.let { persistence.putIncrementedCounts(it) }
        isShowing = true
        if (builder.isVisibleOverlay) overlayWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0)
        when (align) {
            // Balloon places the body above the anchor using the body's measured height; this stub
            // moves it up by twice the anchor's height, and START and END show below the anchor as
            // BOTTOM does.
            BalloonAlign.TOP -> bodyWindow.showAsDropDown(anchor, 0, -anchor.height * 2)
            else -> bodyWindow.showAsDropDown(anchor)
        }
        bodyWindow.setOnDismissListener { dismiss() }
    }

    fun dismiss() {
        if (!isShowing) return
        isShowing = false
        bodyWindow.dismiss()
        overlayWindow.dismiss()
    }

    override fun onDestroy(owner: LifecycleOwner) = dismiss()

    class Builder(val context: Context) {
        internal var lifecycleOwner: LifecycleOwner? = null
        internal var padding = 0
        internal var text: CharSequence = ""
        internal var textColor = 0xFF000000.toInt()
        internal var backgroundColor = 0xFFFFFFFF.toInt()
        internal var iconRes = 0
        internal var iconSize = 28
        internal var isVisibleOverlay = false
        internal var overlayColor = 0
        internal var preferenceName: String? = null
        internal var showTimes = 1
        internal var dismissWhenTouchOutside = true

        fun setLifecycleOwner(value: LifecycleOwner?) = apply { lifecycleOwner = value }
        // Balloon sizes itself from these; the stub ignores them, and the body window always wraps
        // its content.
        fun setWidth(value: Int) = this
        fun setHeight(value: Int) = this
        fun setPadding(value: Int) = apply { padding = value }
        fun setText(value: CharSequence) = apply { text = value }
        fun setTextColorResource(value: Int) = apply { textColor = ContextCompat.getColor(context, value) }
        fun setBackgroundColorResource(value: Int) = apply { backgroundColor = ContextCompat.getColor(context, value) }
        fun setIconDrawableResource(value: Int) = apply { iconRes = value }
        fun setIconSize(value: Int) = apply { iconSize = value }
        // Ignored here: the stub draws no arrow and plays no highlight animation, where Balloon
        // does both.
        fun setArrowPositionRules(value: ArrowPositionRules) = this
        fun setBalloonHighlightAnimation(value: BalloonHighlightAnimation) = this
        fun setIsVisibleOverlay(value: Boolean) = apply { isVisibleOverlay = value }
        fun setOverlayColorResource(value: Int) = apply { overlayColor = ContextCompat.getColor(context, value) }
        fun setOverlayShape(value: BalloonOverlayRoundRect) = this
        fun setOverlayPaddingColorResource(value: Int) = this
        fun setOverlayPadding(value: Float) = this
        fun setPreferenceName(value: String) = apply { preferenceName = value }
        fun setShowCounts(value: Int) = apply { showTimes = value }
        // Balloon dismisses itself when its overlay is clicked (on by default) or, with
        // setDismissWhenClicked(true), when it is clicked; the stub ignores both flags, so a click
        // closes nothing by itself.
        fun setDismissWhenOverlayClicked(value: Boolean) = this
        fun setDismissWhenTouchOutside(value: Boolean) = apply { dismissWhenTouchOutside = value }
        fun setDismissWhenClicked(value: Boolean) = this
        fun build() = Balloon(this)
    }
}
