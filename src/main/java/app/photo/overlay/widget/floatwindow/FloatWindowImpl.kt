/*
 * FloatWindowImpl puts config.view in an overlay window that draws over other apps. FloatView.init
 * first checks the overlay permission, then attaches DragListener when the window is draggable,
 * then adds the view. DragListener moves the window by rewriting the single params object. When a
 * drag is released, slideToEdge animates params.x to a side edge. dismiss only hides the view and
 * reports onHide through config.windowListener.
 */
package app.photo.overlay.widget.floatwindow

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.graphics.PixelFormat
import android.provider.Settings
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import app.utils.getScreenWidth
import kotlin.math.abs

/**
 * A window over other apps that shows config.view. It is added on the first init and later only
 * hidden and shown again.
 */
class FloatWindowImpl(val config: FloatWindowManager.FloatWindowConfig) : FloatWindowControl {

  var isFirstShow = true
  var isShowing = false
  val floatView = FloatView()

  /**
   * Throws if config.view is null, so the view must be set in config before init, dismiss or any
   * touch.
   */
  fun windowView(): View = config.view!!

  override fun dismiss() {
    // GONE hides the view but leaves it added to the window manager, so showing it again needs no
    // second addView.
    windowView().visibility = View.GONE
    isShowing = false
    config.windowListener?.onHide()
  }

  inner class FloatView {
    /**
     * FloatView is created as a field of FloatWindowImpl, so this service is fetched when the
     * window object is constructed.
     */
    private val windowManager = config.context.getSystemService(WindowManager::class.java)!!
    /**
     * moveTo, slideToEdge and DragListener all read and write this one object. config's size and
     * position are copied here only once, so later changes to config do not move the window.
     */
    private val params = WindowManager.LayoutParams(
      config.width,
      config.height,
      WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
      WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
      PixelFormat.TRANSLUCENT
    ).apply {
      // With TOP and START, x and y are offsets from the top-left corner in a left-to-right
      // layout.
      gravity = Gravity.TOP or Gravity.START
      x = config.x
      y = config.y
    }

    fun init() {
      // Adding a TYPE_APPLICATION_OVERLAY window needs this permission. Without it, init reports
      // onFail and adds no view.
      if (!Settings.canDrawOverlays(config.context)) {
        config.callback?.onFail()
        return
      }
      if (config.isDraggable) {
        // This listener is set before addView. When isDraggable is false, touches are left to the
        // view's own handling.
        windowView().setOnTouchListener(DragListener())
      }
      windowManager.addView(windowView(), params)
      config.callback?.onSuccess()
    }

    private fun moveTo(x: Int, y: Int) {
      params.x = x
      params.y = y
      // The view must already be added, because updateViewLayout applies the changed params to an
      // added view.
      windowManager.updateViewLayout(windowView(), params)
    }

    // Slides the window to the nearer side edge, keeping its margin from it.
    private fun slideToEdge() {
      val screenWidth = getScreenWidth(config.context)
      // Example: with a screen 1080 wide, a width of 200 and x at 300, the centre is 400, which is
      // below 540, so the target is leftMargin. With x at 700 the centre is 800, so the target is
      // 1080 - 200 - rightMargin.
      val target = if (params.x + config.width / 2 < screenWidth / 2) {
        config.leftMargin
      } else {
        screenWidth - config.width - config.rightMargin
      }
      ValueAnimator.ofInt(params.x, target).apply {
        duration = config.animDuration
        interpolator = config.interpolator
        // Only x animates. y keeps the value the drag left it at.
        addUpdateListener { moveTo(it.animatedValue as Int, params.y) }
        addListener(object : AnimatorListenerAdapter() {
          override fun onAnimationStart(animation: Animator) {
            config.windowListener?.onMoveAnimStart()
          }

          override fun onAnimationEnd(animation: Animator) {
            config.windowListener?.onMoveAnimEnd()
          }
        })
        start()
      }
    }

    // A touch that moves past dragBoundary drags the window; one that does not stays a click.
    private inner class DragListener : View.OnTouchListener {
      private var downX = 0f
      private var downY = 0f
      private var startX = 0
      private var startY = 0
      private var dragging = false

      @SuppressLint("ClickableViewAccessibility")
      override fun onTouch(v: View, event: MotionEvent): Boolean {
        // These deltas are computed before the when. On ACTION_DOWN they are stale and go unused.
        val dx = event.rawX - downX
        val dy = event.rawY - downY
        when (event.action) {
          MotionEvent.ACTION_DOWN -> {
            downX = event.rawX
            downY = event.rawY
            startX = params.x
            startY = params.y
            dragging = false
          }
          // Once the boundary is crossed, dragging stays true until the next ACTION_DOWN, so
          // moving back inside the boundary still drags.
          MotionEvent.ACTION_MOVE -> if (dragging || abs(dx) > config.dragBoundary || abs(dy) > config.dragBoundary) {
            dragging = true
            // Each move offsets from the position saved at ACTION_DOWN, not from the last move, so
            // int rounding does not accumulate.
            moveTo(startX + dx.toInt(), startY + dy.toInt())
            config.windowListener?.onPositionUpdate(params.x, params.y)
          }
          // onTouch returns true and so consumes every event. The view's click listener therefore
          // runs only through this performClick, after a touch that never became a drag.
          MotionEvent.ACTION_UP -> if (dragging) slideToEdge() else v.performClick()
        }
        return true
      }
    }
  }
}
