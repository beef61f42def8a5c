/*
 * Enums naming the single session action and translation type.
 */
package app.translation

enum class TranslationAction {
  INITIALIZE
}

enum class TranslationType {
  CAMERA_TRANSLATION
}
