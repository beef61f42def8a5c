/*
 * A translation session's state is read through the interface and changed only by update. An
 * action is mapped to a state, or a state is set directly.
 */
package app.translation.session

import app.translation.TranslationAction
import app.translation.TranslationType
import app.translation.state.TranslationState

interface TranslationSession {
  val state: TranslationState
  var type: TranslationType?

  fun update(action: TranslationAction)

  fun update(state: TranslationState)
}

/**
 * A new session, and one given INITIALIZE, starts at START_REQUEST_PERMISSION.
 */
class TranslationSessionImpl : TranslationSession {
  /**
   * Because the setter is private, every change goes through one of the two update methods.
   */
  override var state = TranslationState.START_REQUEST_PERMISSION
    private set
  override var type: TranslationType? = null

  override fun update(action: TranslationAction) {
    when (action) {
      TranslationAction.INITIALIZE -> state = TranslationState.START_REQUEST_PERMISSION
    }
  }

  override fun update(state: TranslationState) {
    this.state = state
  }
}
