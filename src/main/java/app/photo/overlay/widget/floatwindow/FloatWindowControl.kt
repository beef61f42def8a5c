package app.photo.overlay.widget.floatwindow

interface FloatWindowControl {
  fun dismiss()
}

interface FloatWindowListener {
  fun onBackToDesktop()
  fun onMoveAnimStart()
  fun onMoveAnimEnd()
  fun onPositionUpdate(x: Int, y: Int)
  fun onShow()
  fun onHide()
}

/**
 * Tells whether the window could be added over other apps.
 */
interface ResultCallback {
  fun onSuccess()
  fun onFail()
}
