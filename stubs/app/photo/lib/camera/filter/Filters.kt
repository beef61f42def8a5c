// Stand-in for the renderer's colour filters and sizes, which this module does not hold: only what
// app/utils/TranslationUtils.kt builds and reads.
package app.photo.lib.camera.filter

interface ColorFilter

data class FilterWrapper(val filter: ColorFilter) : ColorFilter

data class BrightnessFilter(val value: Int) : ColorFilter

data class ContrastFilter(val value: Int) : ColorFilter

data class SaturationFilter(val value: Int) : ColorFilter

data class HueFilter(val value: Int) : ColorFilter

data class TintFilter(val value: Int) : ColorFilter

data class WarmthFilter(val value: Int) : ColorFilter

data class CurveFilter(val ratio: Float, val value: Float) : ColorFilter

class IdentityFilter : ColorFilter

class GrayscaleFilter : ColorFilter

// Applies its filters in order.
class CompositeFilter(val filters: Array<out ColorFilter>) : ColorFilter

class AspectRatio(val width: Int, val height: Int) {
  fun ratio(): Float = width.toFloat() / height

  companion object {
    fun of(width: Int, height: Int) = AspectRatio(width, height)
  }
}

data class Size(val width: Int, val height: Int)
