/*
 * The callback that TranslationSessionManager.dispatch calls with a session.
 */
package app.translation.handler

import app.translation.session.TranslationSession

interface SessionHandler {
  fun onSessionStateChanged(session: TranslationSession)
}
