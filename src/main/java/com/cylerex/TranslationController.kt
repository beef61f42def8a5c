/*
 * Starts CameraActivity, either for a result from an Activity or as a new task carrying a
 * screenshot path to show. Both routes put the Signature class under "signature", which
 * CameraActivity.onCreate requires.
 */
package com.cylerex

import app.utils.trackEvent
import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.annotation.Keep
import com.cylerex.translation.activity.CameraActivity
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

@Keep
object TranslationController {
    const val SCREENSHOT_PATH = "screenshot_path";

    @JvmStatic
    @JvmOverloads
    fun startCameraCollection(context: Activity, requestCode: Int = 0) {
        val intent = Intent(context, CameraActivity::class.java)
        // CameraActivity.onCreate throws unless this extra is a Class object.
        intent.putExtra("signature", CameraActivity.Signature::class.java)
        context.startActivityForResult(intent, requestCode)
        trackEvent("PT_enter")
    }

    @JvmStatic
    fun startTranslateFromUri(context: Context, screenShotPath: String) {
        val intent = Intent(context, CameraActivity::class.java)
        intent.putExtra(SCREENSHOT_PATH, screenShotPath)
        intent.putExtra("signature", CameraActivity.Signature::class.java)
        // A new task lets a context that is not an Activity, such as a service, start the
        // activity.
        intent.flags  = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

}
