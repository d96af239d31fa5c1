package com.tordato.countryradios

import android.app.Activity
import android.app.Service
import android.content.ComponentName
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.AdapterView
import android.widget.TextView
import androidx.media.MediaBrowserServiceCompat
import androidx.startup.AppInitializer
import com.garlano.ituner.CatalogStandIn
import com.garlano.ituner.media.service2.MediaService2
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The device's part under Robolectric, and nothing of the app's: the catalog stand-in as the network,
 * the launcher that starts the manifest's launcher activity, the system that starts the activities and
 * services the app asks for and binds the media service, the manifest's content providers, the
 * permission dialog, the GPS, the audio output, the screen (texts and PNG) and a user's taps. Each run
 * of the app builds one.
 */
class DeviceHost {
    private val app get() = RuntimeEnvironment.getApplication()
    private val activities = ArrayList<ActivityController<out Activity>>()
    /**
     * Each delivered service command gets the next start id: 1, 2, 3, and so on.
     */
    private var startIds = 0
    private var shots = 0
    /** The activity under the permission dialog, paused until the answer. */
    private var covered: Activity? = null
    /** The device's location, which its GPS gives once a second; none without a fix. */
    private var fix: Location? = null
    /**
     * Device uptime at the last fix. settle gives the fix again once 1000 ms have passed since.
     */
    private var fixedAt = 0L

    /** The activity on top. */
    val top: Activity get() = activities.last { !it.get().isFinishing }.get()

    @Suppress("UNCHECKED_CAST")
    fun start() {
        // The system starts the manifest's content providers with the app's process (androidx.startup's);
        // a new process has run none of androidx.startup's initializers yet, though this sandbox ran other apps.
        ReflectionHelpers.setStaticField(AppInitializer::class.java, "sInstance", null)
        // The providers list is null when the manifest declares none.
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
        }
        CatalogStandIn.start()
        // The device's audio, standing for every stream and episode.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3_600_000, 0) }
        // The system binds the media service for the screens' browser connections.
        val service = Robolectric.buildService(MediaService2::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, MediaService2::class.java), service.onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE))
        )
    }

    /** The user allows the app [permissions] in the system's settings, before the app asks. */
    fun allow(vararg permissions: String) = shadowOf(app).grantPermissions(*permissions)

    /** Gives the device a GPS fix at [latitude], [longitude]; without one, it has none. */
    fun setLocation(latitude: Double, longitude: Double) {
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        fix = Location(LocationManager.GPS_PROVIDER).also {
            it.latitude = latitude
            it.longitude = longitude
        }
        giveFix()
    }

    /** The GPS gives the device's fix again, with the current time. */
    private fun giveFix() {
        // Copying the fix leaves it unchanged, while each delivery carries a fresh time.
        val location = Location(fix ?: return).also { it.time = System.currentTimeMillis() }
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(location)
        fixedAt = SystemClock.uptimeMillis()
    }

    fun stop() {
        // Tears down top first. runCatching keeps one failing teardown from skipping the rest.
        activities.reversed().filter { !it.get().isDestroyed }.forEach { runCatching { if (it.get().isResumed) it.pause(); it.stop().destroy() } }
        // The process's lifecycle then goes to the background, after its 700 ms.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        CatalogStandIn.stop()
    }

    /** The launcher's intent for the app, as the home screen sends it. */
    fun launcherIntent(): Intent {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // single() fails unless exactly one activity handles the launcher intent.
        val info = app.packageManager.queryIntentActivities(intent, 0).single().activityInfo
        return intent.setClassName(info.packageName, info.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    /** Starts [intent]'s activity as the system does, then follows what the app starts until it settles. */
    fun launch(intent: Intent = launcherIntent()): Activity {
        startActivity(intent)
        settle()
        return top
    }

    @Suppress("UNCHECKED_CAST")
    private fun startActivity(intent: Intent) {
        // The system's permission dialog, on top of the task, even when the activity that asked has finished since.
        if (intent.action == PackageManager.ACTION_REQUEST_PERMISSIONS) {
            val names = intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)
            // The answer goes to the last activity whose latest request matches these permission
            // names.
            return askPermissions(activities.map { it.get() }.last { shadowOf(it).lastRequestedPermission?.requestedPermissions.contentEquals(names) }, intent)
        }
        // An intent that no activity of the app answers (a browser's) leaves the app as it is.
        val name = (intent.component ?: app.packageManager.resolveActivity(intent, 0)?.activityInfo?.let { ComponentName(it.packageName, it.name) })
            ?.className?.takeIf { runCatching { Class.forName(it) }.isSuccess } ?: return println("outside the app: $intent")
        // A singleTask activity already running gets the intent in onNewIntent.
        activities.firstOrNull { it.get().javaClass.name == name && !it.get().isFinishing && isSingleTask(name) }?.let {
            // Every other resumed activity pauses before the running one gets the new intent.
            activities.filter { other -> other !== it && other.get().isResumed }.forEach { other -> other.pause() }
            it.newIntent(intent)
            if (!it.get().isResumed) it.resume()
            return
        }
        // The resumed activity pauses before the new one is created. setup() then creates, starts
        // and resumes it.
        activities.lastOrNull { it.get().isResumed }?.pause()
        val type = Class.forName(name) as Class<Activity>
        activities += Robolectric.buildActivity(type, intent).setup()
    }

    private fun isSingleTask(name: String) =
        app.packageManager.getActivityInfo(ComponentName(app, name), 0).launchMode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK

    /** Settles the device until the condition holds, for 20 s of its clock at the most. */
    fun waitFor(condition: () -> Boolean) {
        // 200 rounds of 100 ms each is 20 s of device clock.
        repeat(200) { if (condition()) return; settle(1) }
        assertTrue("timed out", condition())
    }

    /** Runs the main looper, 100 ms of the device's clock a round, and the background work, starting what the app asks for. */
    fun settle(rounds: Int = 40) {
        repeat(rounds) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            // The GPS repeats the fix once per second of device clock, which keeps location
            // readers fed.
            if (SystemClock.uptimeMillis() - fixedAt >= 1000) giveFix()
            var started = false
            // Iterates over a copy, because startActivity adds controllers while the loop runs.
            for (controller in activities.toList()) {
                val activity = controller.get()
                if (activity.isFinishing && !controller.get().isDestroyed) {
                    if (activity.isResumed) controller.pause()
                    controller.stop().destroy()
                    // The system closes the windows (dialogs, popups) that a destroyed activity left.
                    WindowManagerGlobal.getInstance().closeAll(activity.activityToken, null, null)
                }
                // An activity that has just finished can still have started another, and that
                // start is followed too.
                val next = shadowOf(activity).nextStartedActivity ?: continue
                startActivity(next)
                started = true
            }
            shadowOf(app).nextStartedActivity?.let { startActivity(it); started = true }
            shadowOf(app).nextStartedService?.let { runService(it); started = true }
            // Nothing was started, so sleeping gives background threads time to run.
            if (!started) Thread.sleep(50)
        }
        // The activity under the permission dialog stays paused until the dialog is answered.
        activities.lastOrNull { !it.get().isFinishing }?.let { if (!it.get().isResumed && it.get() !== covered) it.resume() }
        ShadowLooper.idleMainLooper()
    }

    /**
     * The system's permission dialog, which covers the top activity as an activity of its own: that one
     * pauses until Allow grants the permissions or Deny refuses them, then resumes. The answer goes to
     * the activity that asked, unless it has finished.
     */
    private fun askPermissions(activity: Activity, request: Intent) {
        // The dialog covers the current top activity, which need not be the one that asked.
        val controller = activities.last { !it.get().isFinishing }
        if (controller.get().isResumed) controller.pause()
        covered = controller.get()
        val permissions = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)!!
        fun answer(granted: Boolean) {
            if (granted) shadowOf(app).grantPermissions(*permissions) else shadowOf(app).denyPermissions(*permissions)
            val results = IntArray(permissions.size) { if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }
            if (!activity.isFinishing) shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results))
            covered = null
            // The covered activity resumes only if it is still on top.
            if (controller.get() === top && !controller.get().isResumed) controller.resume()
        }
        android.app.AlertDialog.Builder(controller.get())
            .setMessage("Allow ${app.applicationInfo.loadLabel(app.packageManager)}: ${permissions.joinToString { it.substringAfterLast('.') }}?")
            .setPositiveButton("Allow") { _, _ -> answer(true) }
            .setNegativeButton("Deny") { _, _ -> answer(false) }
            .setCancelable(false)
            .show()
    }

    /** Delivers a started service's command, as the system does. */
    @Suppress("UNCHECKED_CAST")
    private fun runService(intent: Intent) {
        val type = Class.forName(intent.component!!.className) as Class<Service>
        // start() already created and bound MediaService2, so its start commands are not delivered
        // again.
        if (type == MediaService2::class.java) return
        Robolectric.buildService(type, intent).create().startCommand(0, ++startIds)
    }

    /** Presses the device's Back button: a dialog or popup on top gets it first, else the activity. */
    fun back() {
        // The last window is the topmost one.
        val window = windows().last()
        // The activity's own window goes through the back dispatcher, so the app's back callbacks
        // run.
        if (window === top.window.decorView) (top as androidx.activity.ComponentActivity).onBackPressedDispatcher.onBackPressed()
        else for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) window.dispatchKeyEvent(KeyEvent(action, KeyEvent.KEYCODE_BACK))
        settle(10)
    }

    /** Taps the view whose text or id name is [target] ("Back" presses Back), as a user's finger does. */
    fun tap(target: String) {
        if (target == "Back") return back()
        // Top window first, so a dialog's view wins over one under it with the same text.
        val view = windows().asReversed().firstNotNullOfOrNull { root -> find(root) { it.matches(target) } }
            ?: error("nothing on the screen is $target")
        var clickable: View = view
        // Walks up to the nearest clickable ancestor. List rows are not clickable themselves.
        while (!clickable.isClickable && clickable.parent is View) {
            // A row of a list view: the finger's tap is the list's item click.
            val list = clickable.parent as? AdapterView<*>
            if (list != null) {
                val position = list.getPositionForView(clickable)
                list.performItemClick(clickable, position, list.getItemIdAtPosition(position))
                // For a list row, the item click replaces performClick.
                return settle(10)
            }
            clickable = clickable.parent as View
        }
        clickable.performClick()
        settle(10)
    }

    /**
     * Hidden views never match. runCatching skips ids that have no resource entry name.
     */
    private fun View.matches(target: String) = isShown &&
        ((this is TextView && text?.toString() == target) ||
            (id != View.NO_ID && runCatching { resources.getResourceEntryName(id) }.getOrNull() == target))

    /** The visible texts, window by window (the activity first, then its dialogs and popups). */
    fun texts(): List<String> = windows().flatMap { root ->
        val found = ArrayList<String>()
        visit(root) { if (it is TextView && it.isShown && !it.text.isNullOrBlank()) found += it.text.toString() }
        found
    }

    /** The root views of the windows on the screen, bottom to top. */
    fun windows(): List<View> =
        ReflectionHelpers.getField<List<View>>(WindowManagerGlobal.getInstance(), "mViews").filter { it.isShown }

    /** Draws the screen (needs `@GraphicsMode(NATIVE)`) into target/screen-N.png and returns the file. */
    fun screenshot(): File {
        val screen = top.window.decorView
        // The bitmap is the size of the activity's window, 720 × 1280 px for w360dp-h640dp at
        // xhdpi.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.BLACK)
        for (root in windows()) {
            val location = IntArray(2).also { root.getLocationOnScreen(it) }
            val params = root.layoutParams as? android.view.WindowManager.LayoutParams
            // A dialog's window is centred, a popup's placed where the window manager put it.
            val x = if (root.width < screen.width && location[0] == 0) (screen.width - root.width) / 2 else location[0]
            // Vertical centring also needs the window's own y offset to be 0.
            val y = if (root.height < screen.height && location[1] == 0 && params?.y == 0) (screen.height - root.height) / 2 else location[1]
            canvas.save()
            canvas.translate(x.toFloat(), y.toFloat())
            root.draw(canvas)
            canvas.restore()
        }
        val file = File("target/screen-${++shots}.png")
        // PNG is lossless, so the quality argument of 100 has no effect.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    private fun visit(view: View, action: (View) -> Unit) {
        action(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) visit(view.getChildAt(i), action)
    }

    private fun find(view: View, test: (View) -> Boolean): View? {
        if (test(view)) return view
        // Depth-first search, so the first match in tree order wins.
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), test)?.let { return it }
        return null
    }
}
