package com.cylerex.camera.translate.photo

import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment

/**
 * The camera screen's view: it shows the image that it is given. The camera device is not part of
 * this module.
 */
class CameraFragment : Fragment() {

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
    ImageView(inflater.context)

  fun setImageFromUri(uri: Uri) {
    val bitmap = requireContext().contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
    (view as ImageView).setImageBitmap(bitmap)
  }
}
