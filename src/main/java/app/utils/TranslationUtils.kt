/*
 * Small helpers shared by the overlay and photo code: event tracking through
 * OverlayState.traceEvent, a cached display size, direct float buffers, builders for animation
 * steps and colour filters, centre cropping to a ratio, point and line geometry on Float
 * receivers, bitmap layering and a preference write. The only state is screenSize, which the first
 * size query fills and later queries reuse.
 */
package app.utils

import app.photo.lib.camera.engine.action.AnimationStep
import app.photo.lib.camera.engine.action.DelayAnimation
import app.photo.lib.camera.engine.action.ParallelAnimation
import app.photo.lib.camera.engine.action.SequenceAnimation
import app.photo.lib.camera.filter.AspectRatio
import app.photo.lib.camera.filter.BrightnessFilter
import app.photo.lib.camera.filter.ColorFilter
import app.photo.lib.camera.filter.CompositeFilter
import app.photo.lib.camera.filter.ContrastFilter
import app.photo.lib.camera.filter.CurveFilter
import app.photo.lib.camera.filter.FilterWrapper
import app.photo.lib.camera.filter.GrayscaleFilter
import app.photo.lib.camera.filter.HueFilter
import app.photo.lib.camera.filter.IdentityFilter
import app.photo.lib.camera.filter.SaturationFilter
import app.photo.lib.camera.filter.Size
import app.photo.lib.camera.filter.TintFilter
import app.photo.lib.camera.filter.WarmthFilter
import app.photo.lib.render.view.text.layout.Position
import app.photo.lib.gl.core.Resource
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.graphics.Rect
import android.view.WindowManager
import app.overlay.OverlayState
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import kotlin.math.abs
import kotlin.math.sqrt

// Cached display size, filled on first request
@JvmField
var screenSize: Point? = null

@JvmOverloads
fun trackEvent(eventName: String, key: String? = null, value: String? = null) {
  if (!ActivityManager.isUserAMonkey()) {
    OverlayState.traceEvent?.logEvent(eventName, key, value)
  }
}

/**
 * False for a null intent; otherwise true when at least one activity matches under
 * MATCH_DEFAULT_ONLY.
 */
fun isIntentResolvable(intent: Intent?, context: Context): Boolean =
  intent != null && context.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size > 0

/**
 * Whichever getter runs first fills screenSize from the default display; both then return the
 * cached value, so a later change in display size is not picked up.
 */
fun getScreenWidth(context: Context): Int {
  if (screenSize == null) {
    screenSize = Point()
    (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getSize(screenSize)
  }
  return screenSize!!.x
}

fun getScreenHeight(context: Context): Int {
  if (screenSize == null) {
    screenSize = Point()
    (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getSize(screenSize)
  }
  return screenSize!!.y
}

fun useResource(res: Resource, block: () -> Unit) {
  res.open()
  block()
  res.close()
}

/**
 * Four bytes per float in native byte order; flip sets position to zero and limit to the element
 * count, so three floats give a 12-byte buffer with limit 3.
 */
fun toFloatBuffer(vararg elements: Float): FloatBuffer =
  ByteBuffer.allocateDirect(elements.size * 4)
    .order(ByteOrder.nativeOrder())
    .asFloatBuffer()
    .put(elements)
    .apply { flip() }

/**
 * Empty buffer for this many floats, with position zero and limit at capacity so it is ready to
 * fill; 16 gives 64 bytes.
 */
fun Int.allocateFloatBuffer(): FloatBuffer =
  ByteBuffer.allocateDirect(this * 4)
    .order(ByteOrder.nativeOrder())
    .asFloatBuffer()
    .apply { limit(capacity()) }

fun sequence(vararg step: AnimationStep): AnimationStep = SequenceAnimation(step.asList())

fun parallel(vararg step: AnimationStep): AnimationStep = ParallelAnimation(step.asList())

fun delay(delay: Long, child: AnimationStep): AnimationStep = DelayAnimation(delay, child)

// Centre-crops the input size to the requested aspect ratio
fun fitRect(input: Size, aspect: AspectRatio): Rect {
  var width = input.width
  var height = input.height
  // Returns the whole frame when the ratios differ by at most EPSILON, otherwise trims one side
  // and centres the crop: 1920x1080 with ratio 1.0 in the first branch gives width 1080, offsetX
  // round(840 / 2) = 420 and Rect(420, 0, 1500, 1080).
  if (Math.abs(aspect.ratio() - width.toFloat() / height) <= EPSILON) {
    return Rect(0, 0, width, height)
  }

  if (AspectRatio.of(width, height).ratio() > aspect.ratio()) {
    val prevWidth = width
    width = Math.round(height * aspect.ratio())
    val offsetX = Math.round((prevWidth - width) / 2f)
    return Rect(offsetX, 0, offsetX + width, height)
  } else {
    val prevHeight = height
    height = Math.round(width / aspect.ratio())
    val offsetY = Math.round((prevHeight - height) / 2f)
    return Rect(0, offsetY, width, offsetY + height)
  }
}

fun createBrightness(strength: Int): ColorFilter = FilterWrapper(BrightnessFilter(strength))

fun createSaturation(saturation: Int): ColorFilter = FilterWrapper(SaturationFilter(saturation))

fun createContrast(contrast: Int): ColorFilter = FilterWrapper(ContrastFilter(contrast))

fun createHue(hue: Int): ColorFilter = FilterWrapper(HueFilter(hue))

fun createCurve(aspect: AspectRatio, value: Float): ColorFilter =
  FilterWrapper(CurveFilter(aspect.ratio(), value))

fun createIdentity(): ColorFilter = IdentityFilter()

fun createGrayscale(): ColorFilter = GrayscaleFilter()

fun createTint(value: Int): ColorFilter = FilterWrapper(TintFilter(value))

fun createWarmth(value: Int): ColorFilter = FilterWrapper(WarmthFilter(value))

fun createComposite(vararg filters: ColorFilter): ColorFilter = CompositeFilter(filters)

/**
 * Worked value: 2f.reverseLerp(1f, 5f, 0.5f) is 1 - 0.5 * (5 - 2) = -0.5.
 */
fun Float.reverseLerp(factorRatio: Float, factorValue: Float, resultValue: Float): Float =
  factorRatio - resultValue * (factorValue - this)

/**
 * Divides by resultValue: 2f.solveLerp(5f, 1f, 0.5f) is 1 - (5 - 2) / 0.5 = -5, and a zero
 * resultValue gives infinity or NaN.
 */
fun Float.solveLerp(factorValue: Float, resultRatio: Float, resultValue: Float): Float =
  resultRatio - (factorValue - this) / resultValue

fun Float.lerpForward(factorRatio: Float, factorOLValue: Float, resultOLValue: Float): Float =
  resultOLValue * (factorOLValue - factorRatio) + this

/**
 * Worked value: 3f.scaleOffset(1f, 7f, 2f) is (7 - 3) / 2 + 1 = 3.
 */
fun Float.scaleOffset(factorRatio: Float, factorOLValue: Float, resultValue: Float): Float =
  (factorOLValue - this) / resultValue + factorRatio

/**
 * The receiver is x: true when x lies strictly between left and right and y is within tolerance of
 * lineY, that bound included.
 */
fun Float.isWithinHorizontal(
  y: Float,
  left: Float,
  right: Float,
  lineY: Float,
  tolerance: Float
): Boolean = this > left && this < right && abs(y - lineY) <= tolerance

fun Float.isWithinVertical(
  y: Float,
  lineX: Float,
  top: Float,
  bottom: Float,
  tolerance: Float
): Boolean = abs(this - lineX) <= tolerance && y > top && y < bottom

/**
 * Euclidean distance between (this, y) and (otherX, otherY).
 */
fun Float.distance(y: Float, otherX: Float, otherY: Float): Float {
  val dx = otherX - this
  val dy = otherY - y
  return sqrt(dx * dx + dy * dy)
}

/**
 * Layers onto a new bitmap of the completed bitmap's size and config: the completed image, then
 * maskColor over the whole canvas, then the translation bitmap at the Position offsets; neither
 * input is altered.
 */
fun mergeTranslationBitmap(completedBitmap: Bitmap, translationBitmap: Bitmap, maskColor: Int): Bitmap {
  val bitmap = Bitmap.createBitmap(completedBitmap.width, completedBitmap.height, completedBitmap.config)
  val canvas = Canvas(bitmap)
  canvas.drawBitmap(completedBitmap, 0f, 0f, null)
  canvas.drawColor(maskColor)
  canvas.drawBitmap(translationBitmap, Position.LEFT.offset, Position.TOP.offset, Paint())
  canvas.save()
  canvas.restore()
  return bitmap
}

fun savePreference(context: Context, preferKey: String, value: String) {
  // apply updates the in-memory value at once and writes it to disk in the background.
  context.getSharedPreferences("prefer_camera", Context.MODE_PRIVATE).edit().putString(preferKey, value).apply()
}

private const val EPSILON = 0.0005f
