/*
 * Pins the behaviour of the top-level helpers in app.utils with worked values. Each test calls a
 * helper directly on small inputs and compares exact results. The renderer filter and size types
 * are data classes, so factory results can be compared by equality. screenSize is global state
 * shared across tests, so its test clears it both before and after.
 */
package app.utils

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import app.photo.lib.camera.engine.action.AnimationStep
import app.photo.lib.camera.engine.action.DelayAnimation
import app.photo.lib.camera.engine.action.ParallelAnimation
import app.photo.lib.camera.engine.action.SequenceAnimation
import app.photo.lib.camera.filter.AspectRatio
import app.photo.lib.camera.filter.BrightnessFilter
import app.photo.lib.camera.filter.ContrastFilter
import app.photo.lib.camera.filter.CurveFilter
import app.photo.lib.camera.filter.FilterWrapper
import app.photo.lib.camera.filter.HueFilter
import app.photo.lib.camera.filter.SaturationFilter
import app.photo.lib.camera.filter.Size
import app.photo.lib.camera.filter.TintFilter
import app.photo.lib.camera.filter.WarmthFilter
import app.photo.lib.gl.core.Resource
import com.cylerex.translation.activity.CameraActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TranslationUtilsTest {

  @Test
  fun fitRectCentreCropsToAspectRatio() {
    val fourThirds = AspectRatio.of(4, 3)
    // 1920x1080 is wider than 4:3, so the height stays 1080 and the width becomes 1080 * 4 / 3 =
    // 1440. The crop is centred, with (1920 - 1440) / 2 = 240 cut from each side.
    assertEquals(Rect(240, 0, 1680, 1080), fitRect(Size(1920, 1080), fourThirds))
    // 1080x1920 is taller than 4:3, so the width stays 1080 and the height becomes 1080 * 3 / 4 =
    // 810. The crop is centred, with (1920 - 810) / 2 = 555 cut from the top.
    assertEquals(Rect(0, 555, 1080, 1365), fitRect(Size(1080, 1920), fourThirds))
    // 800x600 is already 4:3, so the whole source is returned.
    assertEquals(Rect(0, 0, 800, 600), fitRect(Size(800, 600), fourThirds))
  }

  @Test
  fun eachFilterFactoryWrapsItsOwnFilter() {
    // Each factory is checked to wrap the matching filter type with its value unchanged.
    assertEquals(FilterWrapper(BrightnessFilter(1)), createBrightness(1))
    assertEquals(FilterWrapper(SaturationFilter(2)), createSaturation(2))
    assertEquals(FilterWrapper(ContrastFilter(3)), createContrast(3))
    assertEquals(FilterWrapper(HueFilter(4)), createHue(4))
    assertEquals(FilterWrapper(TintFilter(5)), createTint(5))
    assertEquals(FilterWrapper(WarmthFilter(6)), createWarmth(6))
    // createCurve passes the aspect ratio as a float, 4 / 2 = 2.0, together with the value.
    assertEquals(FilterWrapper(CurveFilter(2f, 0.5f)), createCurve(AspectRatio.of(4, 2), 0.5f))
  }

  @Test
  fun animationsComposeTheirSteps() {
    val a = object : AnimationStep {}
    val b = object : AnimationStep {}
    // Both sequence and parallel keep their steps in argument order.
    assertEquals(listOf(a, b), (sequence(a, b) as SequenceAnimation).steps)
    assertEquals(listOf(b, a), (parallel(b, a) as ParallelAnimation).steps)
    val delayed = delay(300, a) as DelayAnimation
    assertEquals(300L, delayed.delay)
    // assertSame checks that the child is the very object passed in.
    assertSame(a, delayed.child)
  }

  @Test
  fun floatBuffersStartAtZero() {
    val filled = toFloatBuffer(1f, 2f, 3f)
    // After being filled with three values the buffer is at position 0, so reads start at the
    // first value. Its limit and capacity both equal the count.
    assertEquals(listOf(0, 3, 3), listOf(filled.position(), filled.limit(), filled.capacity()))
    assertEquals(2f, filled.get(1))
    // allocateFloatBuffer is an Int extension. 4 gives an empty buffer of 4 floats.
    val empty = 4.allocateFloatBuffer()
    assertEquals(listOf(0, 4, 4), listOf(empty.position(), empty.limit(), empty.capacity()))
  }

  @Test
  fun mergeKeepsSizeAndConfigOfCompletedBitmap() {
    val completed = Bitmap.createBitmap(40, 30, Bitmap.Config.RGB_565)
    // Merging a 10x10 ARGB_8888 bitmap with gray keeps the completed bitmap's 40x30 size and
    // RGB_565 config.
    val merged = mergeTranslationBitmap(completed, Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), Color.GRAY)
    assertEquals(listOf(40, 30), listOf(merged.width, merged.height))
    assertEquals(Bitmap.Config.RGB_565, merged.config)
  }

  @Test
  fun savedPreferenceIsReadableAtOnce() {
    val context = RuntimeEnvironment.getApplication()
    savePreference(context, "language", "ja")
    // The value is read back from the prefer_camera file right after the call, so the write must
    // already be visible.
    assertEquals("ja", context.getSharedPreferences("prefer_camera", 0).getString("language", null))
  }

  @Test
  fun lerpHitTestAndDistanceMath() {
    // Expected results for fixed inputs. Between each true and false hit-test pair only one
    // argument changes, 11 to 12 or 3 to 9, which places those inputs on either side of the
    // boundary.
    assertEquals(5f, 0f.distance(0f, 3f, 4f))
    assertEquals(4f, 2f.reverseLerp(10f, 5f, 2f))
    assertEquals(8f, 2f.solveLerp(5f, 9f, 3f))
    assertEquals(8f, 2f.lerpForward(1f, 4f, 2f))
    assertEquals(2f, 2f.scaleOffset(1f, 5f, 3f))
    assertTrue(5f.isWithinHorizontal(10f, 0f, 8f, 11f, 1f))
    assertFalse(5f.isWithinHorizontal(10f, 0f, 8f, 12f, 1f))
    assertTrue(5f.isWithinVertical(3f, 4f, 0f, 8f, 1f))
    assertFalse(5f.isWithinVertical(9f, 4f, 0f, 8f, 1f))
  }

  @Test
  fun intentIsResolvableOnlyWithAnActivity() {
    val context = RuntimeEnvironment.getApplication()
    val intent = Intent(context, CameraActivity::class.java)
    // Only an intent that some activity matches resolves. CameraActivity does, an unknown action
    // does not, and null gives false rather than throwing.
    assertTrue(isIntentResolvable(intent, context))
    assertFalse(isIntentResolvable(Intent("no.such.ACTION"), context))
    assertFalse(isIntentResolvable(null, context))
  }

  @Test
  fun screenSizeIsReadOnceAndCached() {
    // Cleared first so that the first reads come from the display metrics.
    screenSize = null
    val context = RuntimeEnvironment.getApplication()
    val display = context.resources.displayMetrics
    assertEquals(listOf(display.widthPixels, display.heightPixels), listOf(getScreenWidth(context), getScreenHeight(context)))
    // Changing the cached object changes later results, which shows the getters read the cache
    // rather than the display.
    screenSize!!.set(7, 9)
    assertEquals(listOf(7, 9), listOf(getScreenWidth(context), getScreenHeight(context)))
    // Cleared again so that later tests read real metrics.
    screenSize = null
  }

  @Test
  fun useResourceOpensRunsAndCloses() {
    val calls = mutableListOf<String>()
    val resource = object : Resource {
      override fun open() {
        calls += "open"
      }

      override fun close() {
        calls += "close"
      }
    }
    // The block is expected to run between open and close, in that order.
    useResource(resource) { calls += "block" }
    assertEquals(listOf("open", "block", "close"), calls)
  }
}
