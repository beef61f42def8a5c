// Stand-in for the renderer's GL resource, which this module does not hold: only what
// app/utils/TranslationUtils.kt calls.
package app.photo.lib.gl.core

interface Resource {
  fun open()

  fun close()
}
