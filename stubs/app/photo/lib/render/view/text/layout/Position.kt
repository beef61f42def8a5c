// Stand-in for the renderer's text layout positions, which this module does not hold: only what
// app/utils/TranslationUtils.kt reads. The translation is drawn from the top-left corner.
package app.photo.lib.render.view.text.layout

enum class Position(val offset: Float) {
  LEFT(0f),
  TOP(0f)
}
