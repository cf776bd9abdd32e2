/*
 * Tests the sticker pack module and the two purchase promise stores. The sticker tests write real
 * PNG and WebP images to the cache dir and pass their paths in bridge maps. They then read back
 * the files the module wrote under filesDir, the intent it started, or the rows its content
 * provider serves. The promise tests put RecordingPromises into PromiseStore and PromiseRegistry
 * and count how often each one is settled.
 */
package com.garretia.viggle

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.net.Uri
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.garretia.viggle.RNIap.PromiseRegistry
import com.garretia.viggle.RNIap.PromiseStore
import com.garretia.viggle.Utils.WaStickerModule
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

// Sticker checks read real image bounds, and Robolectric reads WebP bounds only in native graphics.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class StickersAndPromisesTest {
  private val app = RuntimeEnvironment.getApplication()
  /**
   * Its React context is needed by module below, and sendToWhatsApp's result comes back through
   * this activity.
   */
  private val controller = startMainActivity()
  private val stickers = module<WaStickerModule>("WaSticker")
  /**
   * The tests expect pack pack1 to be written into this folder.
   */
  private val packDir = File(app.filesDir, "stickers/pack1")

  private fun image(name: String, size: Int, format: Bitmap.CompressFormat): String {
    val file = File(app.cacheDir, name)
    // Size and format are what the tests vary; quality 90 applies to WebP, and PNG compression
    // ignores it.
    val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF43A047.toInt()) }
    file.outputStream().use { bitmap.compress(format, 90, it) }
    return file.path
  }

  private fun call(method: (RecordingPromise) -> Unit): RecordingPromise =
    RecordingPromise().also { method(it) }.await()

  /**
   * The tray is given as a full path, while pack_info.json keeps only its file name.
   */
  private fun packConfig(tray: String): WritableMap = Arguments.createMap().apply {
    putString("identifier", "pack1")
    putString("name", "Greens")
    putString("publisher", "Studio")
    putString("trayImageFileName", tray)
  }

  /**
   * The identifier ties the sticker to pack1, and the emojis go in as a string array.
   */
  private fun sticker(path: String, vararg emojis: String): WritableMap = Arguments.createMap().apply {
    putString("identifier", "pack1")
    putString("imageData", path)
    putArray("emojis", Arguments.createArray().apply { emojis.forEach { pushString(it) } })
    putString("accessibilityText", "a green square")
  }

  /**
   * Sets up pack1 with a new 96-pixel PNG tray, then adds count copies of one 512-pixel WebP
   * sticker, asserting that each step succeeds.
   */
  private fun packWith(count: Int) {
    assertEquals(true, call { stickers.initWaStickerPack(packConfig(image("tray.png", 96, Bitmap.CompressFormat.PNG)), it) }.value)
    val webp = image("s.webp", 512, Bitmap.CompressFormat.WEBP_LOSSY)
    repeat(count) { assertEquals(true, call { stickers.addSticker(sticker(webp, "🟩"), it) }.value) }
  }

  /** Installs an app that takes the sticker pack intent. */
  private fun installWhatsApp() {
    // The filter matches only the action; installActivity adds the default category.
    installActivity(ComponentName("com.whatsapp", "com.whatsapp.StickerActivity"), IntentFilter("com.whatsapp.intent.action.ENABLE_STICKER_PACK"))
  }

  @Test
  fun initWaStickerPackWritesTheTrayAndPackInfo() {
    val tray = image("tray.png", 96, Bitmap.CompressFormat.PNG)
    assertEquals(true, call { stickers.initWaStickerPack(packConfig(tray), it) }.value)
    // The tray is copied byte for byte into the pack folder.
    assertTrue(File(tray).readBytes().contentEquals(File(packDir, "tray.png").readBytes()))
    val info = JSONObject(File(packDir, "pack_info.json").readText())
    assertEquals("pack1", info.getString("identifier"))
    assertEquals("Greens", info.getString("name"))
    assertEquals("Studio", info.getString("publisher"))
    assertEquals("tray.png", info.getString("tray_image"))
    // A new pack starts with an empty stickers list.
    assertEquals(0, info.getJSONArray("stickers").length())

    val noPublisher = packConfig(tray).apply { putNull("publisher") }
    // A null publisher fails init with INIT_ERROR.
    assertEquals("INIT_ERROR", call { stickers.initWaStickerPack(noPublisher, it) }.code)
    // 51 × 1024 = 52224 bytes of zeros, which init rejects with INIT_ERROR.
    val big = File(app.cacheDir, "big.png").apply { writeBytes(ByteArray(51 * 1024)) }.path
    assertEquals("INIT_ERROR", call { stickers.initWaStickerPack(packConfig(big), it) }.code)
  }

  @Test
  fun addStickerTakesOnly512WebpIntoAnInitialisedPack() {
    val webp = image("s.webp", 512, Bitmap.CompressFormat.WEBP_LOSSY)
    // Adding a sticker before any pack is initialised fails.
    assertEquals("ADD_STICKER_ERROR", call { stickers.addSticker(sticker(webp, "😀"), it) }.code)

    packWith(0)
    assertEquals(true, call { stickers.addSticker(sticker(webp, "😀", "🎉"), it) }.value)
    // Stickers are numbered from 0 in the order they are added.
    assertTrue(File(packDir, "sticker_0.webp").isFile)
    val entry = JSONObject(File(packDir, "pack_info.json").readText()).getJSONArray("stickers").getJSONObject(0)
    assertEquals("sticker_0.webp", entry.getString("image_file"))
    // The emojis are kept in their given order as a JSON array.
    assertEquals("[\"😀\",\"🎉\"]", entry.getJSONArray("emojis").toString())
    assertEquals("a green square", entry.getString("accessibility_text"))

    val png = image("s.png", 512, Bitmap.CompressFormat.PNG)
    // Refused: a PNG of the right size here, and below a WebP of half the size.
    assertEquals("ADD_STICKER_ERROR", call { stickers.addSticker(sticker(png, "😀"), it) }.code)
    val small = image("small.webp", 256, Bitmap.CompressFormat.WEBP_LOSSY)
    assertEquals("ADD_STICKER_ERROR", call { stickers.addSticker(sticker(small, "😀"), it) }.code)
  }

  @Test
  fun canSendWhatsAppWhenItIsInstalled() {
    // Only the package needs to exist; no activity is registered for it.
    assertEquals(false, call { stickers.canSendWhatsApp(it) }.value)
    shadowOf(app.packageManager).addPackage("com.whatsapp")
    assertEquals(true, call { stickers.canSendWhatsApp(it) }.value)
  }

  @Test
  fun sendToWhatsAppHandsAValidPackToWhatsApp() {
    installWhatsApp()
    // Three stickers, the lower bound named in the too-few message.
    packWith(3)
    val promise = RecordingPromise()
    stickers.sendToWhatsApp("pack1", promise)
    val started = shadowOf(controller.get()).nextStartedActivityForResult
    assertEquals(200, started.requestCode)
    assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", started.intent.action)
    assertEquals("pack1", started.intent.getStringExtra("sticker_pack_id"))
    assertEquals("com.garretia.viggle.WaSticker.StickerContentProvider", started.intent.getStringExtra("sticker_pack_authority"))
    assertEquals("Greens", started.intent.getStringExtra("sticker_pack_name"))
    // Starting the intent does not settle the promise; it waits for the activity result.
    assertTrue(!promise.isSettled)
    shadowOf(controller.get()).receiveResult(started.intent, Activity.RESULT_OK, Intent())
    // RESULT_OK resolves the promise with SUCCESS, while RESULT_CANCELED below rejects it with
    // CANCELLED.
    assertEquals("SUCCESS", promise.await().value)

    val cancelled = RecordingPromise()
    stickers.sendToWhatsApp("pack1", cancelled)
    shadowOf(controller.get()).receiveResult(shadowOf(controller.get()).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, Intent())
    assertEquals("CANCELLED", cancelled.await().code)
  }

  @Test
  fun sendToWhatsAppRejectsSmallPacksAndAMissingApp() {
    packWith(2)
    // Two stickers are one short of the 3 to 30 range the message names.
    assertTrue(call { stickers.sendToWhatsApp("pack1", it) }.message!!.contains("between 3-30 stickers"))

    // From here on, an intent that no app takes fails, and this test never installs the sticker
    // activity.
    shadowOf(app).checkActivities(true)
    val webp = image("s.webp", 512, Bitmap.CompressFormat.WEBP_LOSSY)
    // A third sticker passes the count check, so the missing app is what causes the rejection.
    assertEquals(true, call { stickers.addSticker(sticker(webp, "🟩"), it) }.value)
    assertEquals("WHATSAPP_NOT_FOUND", call { stickers.sendToWhatsApp("pack1", it) }.code)
  }

  @Test
  fun stickerProviderServesABuiltPackAsWhatsAppReadsIt() {
    packWith(2)
    // Adds the WebP file that packWith wrote again, this time with two emojis, as sticker_2.
    assertEquals(true, call { stickers.addSticker(sticker(File(app.cacheDir, "s.webp").path, "😀", "🎉"), it) }.value)
    val provider = "content://com.garretia.viggle.WaSticker.StickerContentProvider"
    // Reads the named columns of every row at a provider path, as strings.
    fun rows(path: String, vararg columns: String) =
      app.contentResolver.query(Uri.parse("$provider/$path"), null, null, null, null)!!.use { c ->
        generateSequence { if (c.moveToNext()) columns.map { c.getString(c.getColumnIndexOrThrow(it)) } else null }.toList()
      }
    // The provider must report the same version that pack_info.json holds.
    val version = JSONObject(File(packDir, "pack_info.json").readText()).getString("image_data_version")
    assertEquals(
      listOf(listOf("pack1", "Greens", "Studio", "tray.png", "", version, "0", "1")),
      rows("metadata/pack1", "sticker_pack_identifier", "sticker_pack_name", "sticker_pack_publisher", "sticker_pack_icon",
        "android_play_store_link", "image_data_version", "whatsapp_will_not_cache_stickers", "animated_sticker_pack")
    )
    // A sticker's emojis are joined with commas in sticker_emoji.
    assertEquals(
      listOf(
        listOf("sticker_0.webp", "🟩", "a green square"),
        listOf("sticker_1.webp", "🟩", "a green square"),
        listOf("sticker_2.webp", "😀,🎉", "a green square")
      ),
      rows("stickers/pack1", "sticker_file_name", "sticker_emoji", "sticker_accessibility_text")
    )
    // The asset path serves the sticker file itself, which must equal the source byte for byte.
    val bytes = app.contentResolver.openAssetFileDescriptor(Uri.parse("$provider/stickers_asset/pack1/sticker_2.webp"), "r")!!
      .createInputStream().use { it.readBytes() }
    assertTrue(bytes.contentEquals(File(app.cacheDir, "s.webp").readBytes()))
  }

  @Test
  fun promiseStoresSettleEachWaitingPromiseOnce() {
    val first = RecordingPromise()
    val second = RecordingPromise()
    // Two promises wait on the same key, and first is also held in PromiseRegistry.
    PromiseStore.addPromise("buy", first)
    PromiseStore.addPromise("buy", second)
    PromiseRegistry.addPromise("buy", first)
    PromiseStore.resolvePromises("buy", "receipt")
    // The second resolve settles nothing, so both promises keep the value receipt from the first.
    PromiseStore.resolvePromises("buy", "again")
    // Rejecting an unknown key is ignored.
    PromiseStore.rejectPromises("unknown", "E", "m", null)
    // first was settled through PromiseStore; the shared helper keeps PromiseRegistry from settling it again.
    PromiseRegistry.rejectByKey("buy", "E_FAILED", "late", null)
    for (promise in listOf(first, second)) {
      assertEquals(1, promise.settlements.get())
      assertEquals("receipt", promise.value)
    }

    val pending = listOf(RecordingPromise(), RecordingPromise())
    PromiseStore.addPromise("a", pending[0])
    PromiseRegistry.addPromise("b", pending[1])
    // Resolving an unknown key leaves the promises under other keys pending.
    PromiseRegistry.resolveByKey("unknown", "x")
    assertNull(pending[1].value)
    // Each store rejects whatever it still holds with E_CONNECTION_CLOSED.
    PromiseStore.rejectAllPromises()
    PromiseRegistry.rejectAllPromises()
    for (promise in pending) {
      assertEquals(1, promise.settlements.get())
      assertEquals("E_CONNECTION_CLOSED", promise.code)
    }
  }
}
