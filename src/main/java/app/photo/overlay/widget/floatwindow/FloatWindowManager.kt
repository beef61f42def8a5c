package app.photo.overlay.widget.floatwindow

import android.content.Context
import android.view.View
import android.view.animation.Interpolator

object FloatWindowManager {

  // The windows shown so far, by their tag
  var windows: HashMap<String, FloatWindowControl> = HashMap()

  /**
   * What a window shows, where (px) and how it moves: a drag starts past dragBoundary px, and on
   * release the window slides over animDuration ms to leftMargin or rightMargin from the nearer side.
   */
  class FloatWindowConfig(val context: Context) {
    var view: View? = null
    var x = 0
    var y = 0
    var width = 0
    var height = 0
    var dragBoundary = 0
    var leftMargin = 0
    var rightMargin = 0
    var animDuration = 0L
    var interpolator: Interpolator? = null
    var windowListener: FloatWindowListener? = null
    var callback: ResultCallback? = null
    var isDraggable = false
    var tag = "default_float_window"
  }
}
