/*
 * Forwards trace events to the Flurry analytics agent after logging them to logcat. Building an
 * instance configures the agent with OverlayState.appContext, which must already be assigned by
 * then, and each event carries at most one key/value parameter.
 */
package app.analytics

import android.util.Log
import app.overlay.OverlayState
import com.flurry.android.FlurryAgent
import com.flurry.android.FlurryPerformance
import com.cylerex.base.trace.ITraceEvent
import java.util.HashMap

class FlurryTraceEvent : ITraceEvent {

  val params = HashMap<String, String>()

  init {
    FlurryAgent.Builder()
      .withDataSaleOptOut(false)
      .withCaptureUncaughtExceptions(true)
      .withIncludeBackgroundSessionsInMetrics(true)
      .withLogLevel(Log.VERBOSE)
      .withPerformanceMetrics(FlurryPerformance.ALL)
      .build(OverlayState.appContext, "YOUR_FLURRY_API_KEY")
  }

  override fun logEvent(eventName: String, key: String?, value: String?) {
    Log.d("sdk_translation_event", "event:$eventName key:$key value:$value")
    
    // The map is shared across calls, so clearing it stops a previous event's pair from being sent
    // again.
    params.clear()
    if (key != null && value != null) {
      params[key] = value
      FlurryAgent.logEvent(eventName, params)
    } else {
      FlurryAgent.logEvent(eventName)
    }
  }
}
