/*
 * Checks the module's start end to end. Querying the translation provider's authority makes the
 * provider get created, and that is expected to fill OverlayState.
 * TranslationController.startCameraCollection then opens CameraActivity for a result. The activity
 * reaches PREVIEW once permissions and storage are in place. RecordingTraceEvent keeps each logged
 * event as a list of name, key and value, so tests can compare whole event lists.
 */
package com.cylerex

import android.app.Activity
import android.net.Uri
import android.os.Environment
import app.analytics.FlurryTraceEvent
import app.overlay.OverlayState
import app.translation.permission.CameraPermissions
import app.translation.state.TranslationState
import app.utils.trackEvent
import com.cylerex.base.trace.ITraceEvent
import com.cylerex.camera.translate.photo.CameraFragment
import com.cylerex.translation.activity.CameraActivity
import com.photo.translation.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowStatFs

class RecordingTraceEvent : ITraceEvent {
  val events = mutableListOf<List<String?>>()

  override fun logEvent(eventName: String, key: String?, value: String?) {
    events += listOf(eventName, key, value)
  }
}

/** The module's start: the host creates the provider, then opens the camera screen. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
  private val app = RuntimeEnvironment.getApplication()

  @Test
  fun startsFromProviderAndOpensCameraScreenThroughController() {
    // The query's result is ignored. It only forces the provider to be created.
    app.contentResolver.query(Uri.parse("content://com.photo.translation.translationProvider"), null, null, null, null)
    assertSame(app, OverlayState.appContext)
    assertTrue(OverlayState.traceEvent is FlurryTraceEvent)
    assertEquals("YOUR_SERVER_KEY", OverlayState.serverKey)

    val recorder = RecordingTraceEvent()
    OverlayState.traceEvent = recorder
    val host = Robolectric.setupActivity(Activity::class.java)
    // The request code 7 is expected on the started activity unchanged, along with a Class under
    // signature, which CameraActivity needs.
    TranslationController.startCameraCollection(host, 7)
    val started = shadowOf(host).nextStartedActivityForResult
    assertEquals(7, started.requestCode)
    assertEquals(CameraActivity::class.java.name, started.intent.component!!.className)
    assertTrue(started.intent.getSerializableExtra("signature") is Class<*>)
    // Entering logs one event, with no key and no value.
    assertEquals(listOf(listOf("PT_enter", null, null)), recorder.events)

    // Both permissions are granted and storage is mounted with 50,000 free blocks, so setup is
    // expected to advance the session to PREVIEW and put a CameraFragment in the container.
    shadowOf(app).grantPermissions(*CameraPermissions.permissions)
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
    ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 50_000, 50_000)
    val camera = Robolectric.buildActivity(CameraActivity::class.java, started.intent).setup().get()
    assertEquals(TranslationState.PREVIEW, camera.translationSession.state)
    assertTrue(camera.supportFragmentManager.findFragmentById(R.id.container) is CameraFragment)
  }

  @Test
  fun trackEventReachesTraceEventOnlyWhenOneIsSet() {
    val recorder = RecordingTraceEvent()
    OverlayState.traceEvent = recorder
    trackEvent("name", "key", "value")
    assertEquals(listOf(listOf("name", "key", "value")), recorder.events)
    // With no trace event set, trackEvent is expected to drop the call without failing. Key and
    // value can be left out.
    OverlayState.traceEvent = null
    trackEvent("dropped")
  }
}
