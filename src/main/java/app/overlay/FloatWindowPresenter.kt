package app.overlay

import app.photo.overlay.media.MediaObserverManager
import app.utils.getScreenHeight
import app.utils.getScreenWidth
import app.utils.trackEvent
import app.photo.overlay.widget.floatwindow.FloatWindowImpl
import app.photo.overlay.widget.floatwindow.FloatWindowManager
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.animation.BounceInterpolator
import com.photo.translation.R
import com.cylerex.TranslationController
import java.util.HashMap

/**
 * Shows the shared overlay window for a media item. The window is built once and kept in
 * OverlayState.floatWindow; later calls reuse it.
 */
class FloatWindowPresenter(val context: Context) : MediaObserverManager.OverlayListener {

  override fun show(path: String?) {
    // Only the first call builds and registers the window. Later calls skip this and just replace
    // the path held in the view's tag.
    if (OverlayState.floatWindow == null) {
      val overlayView = LayoutInflater.from(context).inflate(R.layout.layout_tap_overlay_view, null)
      val config = FloatWindowManager.FloatWindowConfig(context).apply {
        view = overlayView
        // On a 1080×2400 screen this gives x 216, width 864 (0.8 × 1080) and height 720 (0.3 ×
        // 2400).
        x = (getScreenWidth(context) * 0.2f).toInt()
        y = (getScreenWidth(context) * 0.2f).toInt()
        width = (getScreenWidth(context) * 0.8f).toInt()
        height = (getScreenHeight(context) * 0.3f).toInt()
        dragBoundary = 3
        leftMargin = 10
        rightMargin = 10
        animDuration = 500
        interpolator = BounceInterpolator()
        this.windowListener = OverlayState.windowListener
        callback = OverlayState.fallbackCallback
        this.isDraggable = true
      }
      // Register the window under its tag; each tag may only be used once
      if (FloatWindowManager.windows == null) {
        FloatWindowManager.windows = HashMap()
      }
      if (FloatWindowManager.windows.containsKey(config.tag)) {
        throw IllegalArgumentException("FloatWindow of this tag has been added, Please set a new tag for the new FloatWindow")
      }
      if (config.view == null) {
        throw IllegalArgumentException("View has not been set!")
      }
      val window = FloatWindowImpl(config)
      FloatWindowManager.windows.put(config.tag, window)
      OverlayState.floatWindow = window
    }

    // The click handler reads the path from the view's tag when the click happens, so it uses
    // whatever path the latest show stored there.
    OverlayState.floatWindow?.let { window ->
      val listener = View.OnClickListener { v ->
        val screenshotPath = v.tag as String
        // Order on click: start the translation, dismiss the window, then record the event.
        TranslationController.startTranslateFromUri(context, screenshotPath)
        OverlayState.floatWindow?.dismiss()
        trackEvent("PT_screen_shot_click")
      }
      (window as FloatWindowImpl).config.view?.setOnClickListener(listener)
    }
    (OverlayState.floatWindow as FloatWindowImpl?)?.config?.view?.tag = path

    Log.d("cjslog", "show")
    // Initialise the view on the first show, otherwise just make it visible again
    OverlayState.floatWindow?.let { control ->
      val window = control as FloatWindowImpl
      if (window.isFirstShow) {
        window.floatView.init()
        window.isFirstShow = false
        window.isShowing = true
      } else {
        // A repeated show while the window is already visible returns here without calling onShow,
        // so the dismiss timer is not restarted.
        if (window.isShowing) {
          return
        }
        window.windowView().visibility = View.VISIBLE
        window.isShowing = true
      }
      // onShow feeds OverlayState.windowListener's debounce and starts the five-second
      // auto-dismiss countdown.
      window.config.windowListener?.onShow()
    }
  }
}
