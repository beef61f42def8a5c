/*
 * Holds process-wide overlay objects shared by the float window code: the current window, the
 * trace sink that trackEvent uses, and the listener and callback put into each window config. The
 * listener dismisses the window once it has stayed idle for five seconds after being shown, moved
 * or repositioned.
 */
package app.overlay

import app.photo.overlay.widget.floatwindow.FloatWindowControl
import app.photo.overlay.widget.floatwindow.FloatWindowListener
import app.photo.overlay.widget.floatwindow.ResultCallback
import android.content.Context
import android.util.Log
import com.cylerex.base.trace.ITraceEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

/**
 * Process-wide overlay state. appContext and serverKey are lateinit and throw if read before they
 * are assigned.
 */
object OverlayState {

  lateinit var appContext: Context
  /**
   * Null until the presenter builds the first window; while it is null, the debounce subscriber's
   * dismiss call does nothing.
   */
  var floatWindow: FloatWindowControl? = null
  var traceEvent: ITraceEvent? = null
  lateinit var serverKey: String

  val fallbackCallback = object : ResultCallback {
    override fun onSuccess() {
      Log.d("cjslog", "on success")
    }

    override fun onFail() {
      Log.d("cjslog", "on fail")
    }
  }

  val windowListener: FloatWindowListener = object : FloatWindowListener {

    // Each onNext restarts the five-second debounce timer, and the Boolean value itself is never
    // read.
    val subject = PublishSubject.create<Boolean>()

    init {
      // Reacts once the window has been left alone for five seconds
      subject.debounce(5L, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
        .subscribe { floatWindow?.dismiss() }
    }

    override fun onBackToDesktop() {
      Log.d("cjslog", "onBackToDesktop")
    }

    override fun onMoveAnimStart() {
      Log.d("cjslog", "onMoveAnimStart")
    }

    override fun onMoveAnimEnd() {
      Log.d("cjslog", "onMoveAnimEnd")
      subject.onNext(true)
    }

    override fun onPositionUpdate(x: Int, y: Int) {
      Log.d("cjslog", "onPositionUpdate")
      subject.onNext(true)
    }

    override fun onShow() {
      Log.d("cjslog", "onShow")
      subject.onNext(true)
    }

    override fun onHide() {
      Log.d("cjslog", "onHide")
    }
  }
}
