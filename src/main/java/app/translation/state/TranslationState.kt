/*
 * The three states a translation session can hold.
 */
package app.translation.state

enum class TranslationState {
  START_REQUEST_PERMISSION,
  CHECK_EVN,
  PREVIEW
}
