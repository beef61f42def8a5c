/*
 * Uses a content provider with no data, whose onCreate runs at app start, to set up translation
 * state. The session manager is always initialized. On the main thread it also sets the overlay
 * context, starts a media observer, loads an optional trace implementation and reads a server key
 * from FlurryConfig. The data calls return only null or zero.
 */
package com.cylerex.translation

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Looper
import app.overlay.OverlayState
import app.photo.overlay.media.MediaObserverManager
import app.translation.manager.TranslationSessionManager
import com.flurry.android.FlurryConfig
import com.cylerex.base.trace.ITraceEvent

class TranslationContentProvider : ContentProvider() {
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null;
    }

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? {
        return null;
    }

    override fun onCreate(): Boolean {
        TranslationSessionManager.init(context!!);

        // Overlay and observer setup is skipped when onCreate does not run on the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            OverlayState.appContext = context!!;
            MediaObserverManager(context!!).start();

            // the trace implementation is optional and loaded by name
            try {
                val clz = Class.forName("app.analytics.FlurryTraceEvent");
                // A class that is found but does not implement ITraceEvent leaves the field null
                // through the safe cast, the same result as a missing class.
                OverlayState.traceEvent = (clz.newInstance() as? ITraceEvent);
            } catch (e:Exception){
                OverlayState.traceEvent = null;
            }


            // The second argument is the value used when the config has no entry for
            // trans_server_key.
            OverlayState.serverKey = FlurryConfig.getInstance().getString("trans_server_key", "YOUR_SERVER_KEY");
        }


        return true;
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<String>?
    ): Int {

        return 0
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

    override fun getType(uri: Uri): String? {
        return null;
    }
}
