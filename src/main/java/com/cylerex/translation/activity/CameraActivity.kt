/*
 * Runs a camera translation session and steps it through permission and storage checks before
 * preview. onCreate rejects launches without the signature extra, builds a session in
 * START_REQUEST_PERMISSION, registers this activity as its SessionHandler and dispatches it.
 * onSessionStateChanged handles only START_REQUEST_PERMISSION and CHECK_EVN. A missing permission
 * branches off to onRequestPermissionsResult, and too little storage ends in a dialog whose
 * dismissal finishes the activity. The layout must be set before showScreenshot, which loads an
 * optional screenshot into the CameraFragment.
 */
package com.cylerex.translation.activity

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.StatFs
import android.text.TextUtils
import android.view.KeyEvent
import androidx.annotation.Keep
import androidx.annotation.RestrictTo
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.translation.TranslationAction
import app.translation.TranslationType
import app.translation.handler.SessionHandler
import app.translation.manager.TranslationSessionManager
import app.translation.permission.CameraPermissions
import app.translation.session.TranslationSession
import app.translation.session.TranslationSessionImpl
import app.translation.state.TranslationState
import app.translation.dialog.DiskAlertDialog
import com.photo.translation.R
import com.cylerex.TranslationController
import com.cylerex.camera.translate.photo.CameraFragment
import java.io.File

class CameraActivity : AppCompatActivity(), SessionHandler, DiskAlertDialog.DiskAlertListener {

    @Keep
    class Signature {}

    /**
     * Assigned in onCreate before the session is registered, and read again by
     * onRequestPermissionsResult.
     */
    lateinit var translationSession: TranslationSession;

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    companion object Companion {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Class is Serializable, so getSerializableExtra returns it; a missing or different extra
        // makes onCreate throw before any session exists.
        if(intent.getSerializableExtra("signature") !is Class<*>){
            throw IllegalStateException("Please call startCameraCollection() method in class TranslationController to start this activity");
        }

        // onSessionStateChanged only acts on START_REQUEST_PERMISSION and CHECK_EVN, so the
        // session is put in the first of those before it is dispatched.
        translationSession = TranslationSessionImpl().apply {
            update(TranslationAction.INITIALIZE);
            update(TranslationState.START_REQUEST_PERMISSION);
            type = TranslationType.CAMERA_TRANSLATION;
        }

        TranslationSessionManager.register(translationSession, this);

        TranslationSessionManager.dispatch(translationSession);
    }

    /**
     * Each handled state picks the next one, and the shared tail stores it, lets the resolver
     * adjust it and dispatches again. Early returns leave the session unchanged, for the
     * permission prompt, the low-storage dialog or any other state.
     */
    override fun onSessionStateChanged(session: TranslationSession) {
        val newState: TranslationState
        if (session.state === TranslationState.START_REQUEST_PERMISSION) {
            if (hasAllPermissions(this)) {
                setContentView(R.layout.activity_camerax);
                showScreenshot();
                newState = TranslationState.CHECK_EVN;
            } else {
                // The session is not updated or dispatched here. The result for request code 100
                // moves it on to CHECK_EVN, or finishes.
                ActivityCompat.requestPermissions(
                    this,
                    CameraPermissions.permissions,
                    100
                );
                return
            }
        } else if (session.state === TranslationState.CHECK_EVN) {
            // available external storage in KB, -1 when it is not mounted
            val space = if (Environment.MEDIA_MOUNTED != Environment.getExternalStorageState()) {
                -1L
            } else {
                val statFs = StatFs(Environment.getExternalStorageDirectory().path)
                // Example: 5000 available blocks of 4096 bytes give 20,480,000 bytes, which is
                // 20000 KB.
                statFs.availableBlocksLong * statFs.blockSizeLong / 1024L
            }
            // The limit is 30 * 1024 KB, that is 30 MB, so 20000 KB shows the dialog, and
            // unmounted storage at -1 always does.
            if (space < 30 * 1024) {
                val alertDialog: DialogFragment = DiskAlertDialog()
                // Not cancelable by back or an outside touch; the onDiskAlertDismissed callback
                // then closes the activity.
                alertDialog.isCancelable = false
                alertDialog.show(supportFragmentManager, "DiskAlertDialog")
                return
            } else {
                newState = TranslationState.PREVIEW;
            }
        }else{
            return ;
        }

        session.update(newState);
        // The state set just above is passed through SessionStateResolver, and its result is
        // stored before the next dispatch.
        session.update(TranslationSessionManager.SessionStateResolver.resolve(session));

        TranslationSessionManager.dispatch(session);
    }

    override fun onDiskAlertDismissed() {
        finish()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: kotlin.Array<String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            100 -> {
                // Re-checks the actual permission state rather than grantResults. A partial grant
                // or a denial finishes the activity; otherwise it repeats the granted branch of
                // onSessionStateChanged and moves straight to CHECK_EVN.
                if (hasAllPermissions(applicationContext)) {
                    setContentView(R.layout.activity_camerax);
                    showScreenshot();
                    translationSession.update(TranslationState.CHECK_EVN);
                    TranslationSessionManager.dispatch(translationSession);
                } else {
                    finish();
                }
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode) {
            // Both keys are consumed: returning true stops the default back and volume handling,
            // and the key code goes out in a local broadcast for receivers in this app.
            KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_VOLUME_DOWN -> {
                LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(
                    Intent("key_event_action").putExtra("key_event_extra", keyCode));
                true;
            }
            else -> super.onKeyDown(keyCode, event)
        }
    }

    fun showScreenshot() {
        val screenshotPath = intent.getStringExtra(TranslationController.SCREENSHOT_PATH)
        if (!TextUtils.isEmpty(screenshotPath)) {
            val cameraFragment =
                supportFragmentManager.findFragmentById(R.id.container) as? CameraFragment
            cameraFragment?.let {
                val screenshotFile = File(screenshotPath)
                val screenshotUri: Uri
                // compatible with Android N
                screenshotUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    FileProvider.getUriForFile(this, "$packageName.fileProvider", screenshotFile);
                }else{
                    Uri.fromFile(screenshotFile);
                }
                it.setImageFromUri(screenshotUri);
            }
        }
    }

    fun hasAllPermissions(context: Context): Boolean {
        // all returns true on an empty permission list, so with no permissions listed the layout
        // is shown at once.
        return CameraPermissions.permissions.all {
            ContextCompat.checkSelfPermission(
                context,
                it
            ) == PackageManager.PERMISSION_GRANTED
        }
    }
}
