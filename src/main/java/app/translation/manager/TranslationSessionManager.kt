package app.translation.manager

import android.content.Context
import app.translation.handler.SessionHandler
import app.translation.session.TranslationSession
import app.translation.state.TranslationState
import java.lang.ref.WeakReference
import java.util.WeakHashMap

/**
 * Hands each session to the handler registered for it. Sessions and handlers are held weakly, so a
 * finished screen is not kept alive.
 */
object TranslationSessionManager {

  lateinit var appContext: Context
  private val handlers = WeakHashMap<TranslationSession, WeakReference<SessionHandler>>()

  fun init(context: Context) {
    appContext = context.applicationContext
  }

  fun register(session: TranslationSession, handler: SessionHandler) {
    handlers[session] = WeakReference(handler)
  }

  fun dispatch(session: TranslationSession) {
    handlers[session]?.get()?.onSessionStateChanged(session)
  }

  object SessionStateResolver {
    // Every state that the screen applies stands as it is.
    fun resolve(session: TranslationSession): TranslationState = session.state
  }
}
