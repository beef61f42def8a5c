/*
 * Tests the screenshot overlay end to end under Robolectric. A content provider registered under
 * the media authority answers every query with one row, newestPath, so MediaObserverManager sees
 * whatever image a test sets. notifyChange followed by idling the main looper runs the observer.
 * Window views are read from the shadow window manager, and analytics events are read from a
 * RecordingTraceEvent set as OverlayState.traceEvent.
 */
package app.overlay

import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import app.photo.overlay.media.MediaObserverManager
import app.photo.overlay.widget.floatwindow.FloatWindowImpl
import app.photo.overlay.widget.floatwindow.FloatWindowManager
import app.photo.overlay.widget.floatwindow.ResultCallback
import com.cylerex.RecordingTraceEvent
import com.cylerex.TranslationController
import com.cylerex.translation.activity.CameraActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.time.Duration

/** The test's own stand-in for the device's media store: its newest image is newestPath. */
class MediaStoreStandIn : ContentProvider() {
  companion object {
    /**
     * Read on every query. Tests set it through newImage before notifying.
     */
    var newestPath = ""
  }

  override fun onCreate() = true
  /**
   * Ignores the uri, projection and sort order, so the cursor always has exactly one row, in the
   * single DATA column that the observer reads at index 0.
   */
  override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?) =
    MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { addRow(arrayOf(newestPath)) }
  override fun getType(uri: Uri): String? = null
  override fun insert(uri: Uri, values: ContentValues?): Uri? = null
  override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
  override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class OverlayTest {
  private val app = RuntimeEnvironment.getApplication()
  private val recorder = RecordingTraceEvent()
  private val shot = "/storage/emulated/0/Pictures/Screenshots/Screenshot_20261216.png"
  /**
   * The views currently added to the window manager, read through Robolectric's shadow.
   */
  private val views get() = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java)).views
  /**
   * The cast fails while OverlayState.floatWindow is null. It is used only after a screenshot has
   * been handled.
   */
  private val window get() = OverlayState.floatWindow as FloatWindowImpl

  @Before
  fun start() {
    // OverlayState and FloatWindowManager.windows outlive a single test, so they are reset here
    // before each one.
    OverlayState.appContext = app
    OverlayState.floatWindow = null
    OverlayState.traceEvent = recorder
    FloatWindowManager.windows.clear()
    // Each test starts with the overlay permission granted, so init adds the view. The permission
    // test turns it off.
    ShadowSettings.setCanDrawOverlays(true)
    Robolectric.setupContentProvider(MediaStoreStandIn::class.java, "media")
    MediaObserverManager(app).start()
  }

  private fun newImage(path: String) {
    MediaStoreStandIn.newestPath = path
    app.contentResolver.notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null)
    // The observer's Handler is on the main looper, so the change is delivered only once the
    // paused looper is idled.
    shadowOf(Looper.getMainLooper()).idle()
  }

  private fun touch(view: View, action: Int, x: Float) {
    // downTime and eventTime are 0 and y is fixed at 100, so only x changes between events.
    view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 100f, 0))
  }

  @Test
  fun screenshotShowsWindowWhoseClickOpensCameraScreen() {
    newImage(shot)
    // single also checks that exactly one window was added.
    val view = views.single()
    // The test expects the shown view to carry the screenshot path as its tag.
    assertEquals(shot, view.tag)
    view.performClick()
    val intent = shadowOf(app).nextStartedActivity
    assertEquals(CameraActivity::class.java.name, intent.component!!.className)
    assertEquals(shot, intent.getStringExtra(TranslationController.SCREENSHOT_PATH))
    // The click is expected to hide the window through dismiss rather than remove it: isShowing is
    // false and the view is GONE but still listed.
    assertFalse(window.isShowing)
    assertEquals(View.GONE, view.visibility)
    // Exactly one event is expected, with no key and no value.
    assertEquals(listOf(listOf("PT_screen_shot_click", null, null)), recorder.events)
  }

  @Test
  fun otherImagesShowNoWindow() {
    // This path has no "screenshot" in it, so onChange drops it and no window object is created.
    newImage("/storage/emulated/0/DCIM/Camera/IMG_20261216.jpg")
    assertTrue(views.isEmpty())
    assertNull(OverlayState.floatWindow)
  }

  @Test
  fun idleWindowIsDismissedAfterFiveSeconds() {
    newImage(shot)
    // After 4 s the window is still showing and after 6 s it is not, so the timeout lies between
    // the two. idleFor advances the looper's clock and runs the delayed messages that fall due.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
    assertTrue(window.isShowing)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    assertFalse(window.isShowing)
  }

  @Test
  fun dragSlidesToNearerEdgeAndTapStaysClick() {
    newImage(shot)
    val view = views.single()
    // Moving from x 100 to 0 is 100 px, past dragBoundary. On up, slideToEdge runs, and the test
    // expects the window to end at the left edge with x at 10 once the animation has run on the
    // idled looper. A drag skips performClick, so no activity starts.
    touch(view, MotionEvent.ACTION_DOWN, 100f)
    touch(view, MotionEvent.ACTION_MOVE, 0f)
    touch(view, MotionEvent.ACTION_UP, 0f)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    assertEquals(10, (view.layoutParams as WindowManager.LayoutParams).x)
    assertNull(shadowOf(app).nextStartedActivity)

    // A 2 px move stays within dragBoundary, so up counts as a click, which is expected to open
    // the camera screen with the path.
    touch(view, MotionEvent.ACTION_DOWN, 100f)
    touch(view, MotionEvent.ACTION_MOVE, 102f)
    touch(view, MotionEvent.ACTION_UP, 102f)
    assertEquals(shot, shadowOf(app).nextStartedActivity.getStringExtra(TranslationController.SCREENSHOT_PATH))
  }

  @Test
  fun withoutOverlayPermissionInitFailsAndAddsNothing() {
    ShadowSettings.setCanDrawOverlays(false)
    var failed = false
    val config = FloatWindowManager.FloatWindowConfig(app).apply {
      view = View(app)
      callback = object : ResultCallback {
        override fun onSuccess() {}
        override fun onFail() {
          failed = true
        }
      }
    }
    FloatWindowImpl(config).floatView.init()
    assertTrue(failed)
    assertTrue(views.isEmpty())
  }
}
