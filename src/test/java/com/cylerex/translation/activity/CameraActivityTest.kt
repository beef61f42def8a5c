/*
 * Drives CameraActivity through its startup under Robolectric. Each launch goes through
 * TranslationController.startTranslateFromUri and builds the activity from the intent that call
 * recorded. Before each test, external storage is mounted with 50,000 free blocks. Only tests that
 * change the stats or withhold permissions leave the path to PREVIEW.
 */
package com.cylerex.translation.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.os.Looper
import android.view.KeyEvent
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.translation.permission.CameraPermissions
import app.translation.state.TranslationState
import com.cylerex.TranslationController
import com.photo.translation.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowStatFs
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class CameraActivityTest {
  private val app = RuntimeEnvironment.getApplication()
  private val storage = Environment.getExternalStorageDirectory()

  @Before
  fun mountStorage() {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
    ShadowStatFs.registerStats(storage, 100_000, 50_000, 50_000)
  }

  private fun launch(path: String = ""): CameraActivity {
    // Robolectric records the started intent instead of launching it. That intent then builds the
    // activity, with setup running it to resumed.
    TranslationController.startTranslateFromUri(app, path)
    return Robolectric.buildActivity(CameraActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
  }

  private fun launchWithPermissions(path: String = ""): CameraActivity {
    shadowOf(app).grantPermissions(*CameraPermissions.permissions)
    return launch(path)
  }

  @Test
  fun shortStorageShowsUncancelableDialogWhoseDismissalFinishes() {
    // Replaces the stats with only 7 free blocks, which the activity is expected to treat as short
    // storage.
    ShadowStatFs.registerStats(storage, 100_000, 7, 7)
    val activity = launchWithPermissions()
    val dialog = activity.supportFragmentManager.findFragmentByTag("DiskAlertDialog") as DialogFragment
    // The dialog is not cancelable, so only its OK button dismisses it. DiskAlertDialog.onDismiss
    // then calls the activity as a DiskAlertListener, and the activity is expected to finish.
    assertFalse(dialog.isCancelable)
    assertFalse(activity.isFinishing)
    (dialog.dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    // The dismissal takes effect only once the main looper is idled.
    shadowOf(Looper.getMainLooper()).idle()
    assertTrue(activity.isFinishing)
  }

  @Test
  fun missingPermissionsAreRequestedAndDenialFinishes() {
    val activity = launch()
    // Without permissions, setup is expected to request both of them with code 100, in
    // CameraPermissions' order. Denying both finishes the activity.
    val request = shadowOf(activity).lastRequestedPermission
    assertEquals(100, request.requestCode)
    assertEquals(CameraPermissions.permissions.toList(), request.requestedPermissions.toList())
    activity.onRequestPermissionsResult(100, CameraPermissions.permissions, intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
    assertTrue(activity.isFinishing)
  }

  @Test
  fun grantingRequestedPermissionsAdvancesToPreview() {
    val activity = launch()
    shadowOf(app).grantPermissions(*CameraPermissions.permissions)
    // Granting both and reporting the result under the same code moves the session on to PREVIEW.
    activity.onRequestPermissionsResult(100, CameraPermissions.permissions, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
    assertEquals(TranslationState.PREVIEW, activity.translationSession.state)
  }

  @Test(expected = IllegalStateException::class)
  fun launchWithoutSignatureThrows() {
    // A plain intent lacks the signature extra that TranslationController adds, so setup is
    // expected to throw IllegalStateException.
    Robolectric.buildActivity(CameraActivity::class.java, Intent(app, CameraActivity::class.java)).setup()
  }

  @Test
  fun screenshotPathIsShownThroughFileProvider() {
    val shot = File(storage, "Pictures/Screenshots/shot.png").apply { parentFile!!.mkdirs() }
    // Writes a real 3x2 PNG under external storage. The activity is expected to pass it to
    // CameraFragment as a content URI, and the fragment decodes it through the content resolver,
    // so the bitmap keeps its 3x2 size.
    ImageIO.write(BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", shot)
    val activity = launchWithPermissions(shot.path)
    val image = activity.supportFragmentManager.findFragmentById(R.id.container)!!.requireView() as ImageView
    val bitmap = (image.drawable as BitmapDrawable).bitmap
    assertEquals(listOf(3, 2), listOf(bitmap.width, bitmap.height))
  }

  @Test
  fun backIsSentAsLocalBroadcast() {
    val codes = mutableListOf<Int>()
    // The back key is expected to go out as a local broadcast with action key_event_action and the
    // key code under key_event_extra.
    LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
      override fun onReceive(context: Context, intent: Intent) {
        codes += intent.getIntExtra("key_event_extra", -1)
      }
    }, IntentFilter("key_event_action"))
    val activity = launchWithPermissions()
    // onKeyDown returns true, so the key is consumed. The broadcast arrives only after the main
    // looper is idled.
    assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
    shadowOf(Looper.getMainLooper()).idle()
    assertEquals(listOf(KeyEvent.KEYCODE_BACK), codes)
  }
}
