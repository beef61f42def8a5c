/*
 * Registers a ContentObserver on the external images URI, with descendants included, through
 * start; until start is called no change is seen. Its Handler is on the main looper, so onChange
 * and the query in newestImagePath run on the main thread. The default listener is a
 * FloatWindowPresenter built from the same context.
 */
package app.photo.overlay.media

import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import app.overlay.FloatWindowPresenter

/**
 * Watches the media store's images and hands the path of each new screenshot to its listener.
 */
class MediaObserverManager(
  val context: Context,
  private val listener: OverlayListener = FloatWindowPresenter(context)
) {

  interface OverlayListener {
    fun show(path: String?)
  }

  private val observer = object : ContentObserver(Handler(Looper.getMainLooper())) {
    override fun onChange(selfChange: Boolean, uri: Uri?) {
      // Any change triggers this, not only an insert, so the newest image is read again each time.
      // With no cursor or no rows it stops here.
      val path = newestImagePath() ?: return
      if (path.contains("screenshot", ignoreCase = true)) {
        listener.show(path)
      }
    }
  }

  fun start() {
    context.contentResolver.registerContentObserver(
      MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer
    )
  }

  /**
   * Sorting by DATE_ADDED descending and reading column 0 of the first row gives the newest
   * image's DATA path. use closes the cursor either way.
   */
  private fun newestImagePath(): String? =
    context.contentResolver.query(
      MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
      arrayOf(MediaStore.Images.Media.DATA),
      null,
      null,
      MediaStore.Images.Media.DATE_ADDED + " DESC"
    )?.use { cursor -> if (cursor.moveToFirst()) cursor.getString(0) else null }
}
