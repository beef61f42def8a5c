package app.translation.permission

import android.Manifest

object CameraPermissions {
  // The camera, and the external storage whose free space the screen checks
  val permissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
}
