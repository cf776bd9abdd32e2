/*
 * Answers every request from files alone: each call reads pack_info.json again, so a pack written
 * or replaced on disk shows up on the next query with no cached state to refresh. Queries are
 * routed by URI path segments into freshly built MatrixCursors. openAssetFile opens only files
 * that the pack's JSON names as its tray image or a sticker. All writes through the provider are
 * refused.
 */
package com.garretia.viggle.WaSticker

import android.content.ContentProvider
import android.content.ContentValues
import android.content.res.AssetFileDescriptor
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import java.io.File
import java.io.FileNotFoundException
import org.json.JSONObject

/**
 * Serves the sticker packs that WaStickerModule built under filesDir/stickers to WhatsApp, read from
 * each pack's pack_info.json (content://<package>.WaSticker.StickerContentProvider/...):
 * - metadata: one row per pack; metadata/<id>: that pack's row, or none when it doesn't exist
 * - stickers/<id>: one row per sticker, in pack order
 * - stickers_asset/<id>/<file name>: the pack's tray or sticker file, read-only
 */
class StickerContentProvider : ContentProvider() {

  override fun onCreate(): Boolean = true

  private fun packDir(identifier: String) = File(context!!.filesDir, "stickers/$identifier")

  private fun packInfo(identifier: String): JSONObject? {
    val file = File(packDir(identifier), "pack_info.json")
    // A pack without pack_info.json gives null, which every caller treats as no pack; a file that
    // is not valid JSON makes JSONObject throw instead.
    return if (file.isFile) JSONObject(file.readText()) else null
  }

  override fun query(
    uri: Uri,
    projection: Array<out String>?,
    selection: String?,
    selectionArgs: Array<out String>?,
    sortOrder: String?
  ): Cursor? {
    val segments = uri.pathSegments
    return when {
      // Every entry of the stickers directory, sorted by name, so packs come back in a stable
      // order; a missing directory lists as null and yields an empty cursor.
      segments.size == 1 && segments[0] == "metadata" ->
        metadata((File(context!!.filesDir, "stickers").list() ?: emptyArray()).sorted())
      // A single pack; an unknown identifier gives a cursor with columns and no rows, not null.
      segments.size == 2 && segments[0] == "metadata" -> metadata(listOf(segments[1]))
      // Any other path, stickers_asset included, gets null, since pack files are served by
      // openAssetFile.
      segments.size == 2 && segments[0] == "stickers" -> stickers(segments[1])
      else -> null
    }
  }

  private fun metadata(identifiers: List<String>): Cursor {
    // The six link, email and website columns are filled with empty strings for every pack.
    val cursor = MatrixCursor(arrayOf(
      "sticker_pack_identifier", "sticker_pack_name", "sticker_pack_publisher", "sticker_pack_icon",
      "android_play_store_link", "ios_app_download_link", "sticker_pack_publisher_email",
      "sticker_pack_publisher_website", "sticker_pack_privacy_policy_website",
      "sticker_pack_license_agreement_website", "image_data_version", "whatsapp_will_not_cache_stickers",
      "animated_sticker_pack"
    ))
    for (identifier in identifiers) {
      // A listed directory that has no pack_info.json is skipped rather than failing the whole
      // query.
      val info = packInfo(identifier) ?: continue
      // getString throws JSONException when identifier, name, publisher, tray_image or
      // image_data_version is missing, while the two flags default to false and go out as 1 or 0.
      cursor.addRow(arrayOf(
        info.getString("identifier"), info.getString("name"), info.getString("publisher"),
        info.getString("tray_image"), "", "", "", "", "", "", info.getString("image_data_version"),
        if (info.optBoolean("avoid_cache")) 1 else 0, if (info.optBoolean("animated_sticker_pack")) 1 else 0
      ))
    }
    return cursor
  }

  private fun stickers(identifier: String): Cursor {
    val cursor = MatrixCursor(arrayOf("sticker_file_name", "sticker_emoji", "sticker_accessibility_text"))
    // A missing pack yields the empty cursor; a pack whose JSON has no stickers array makes
    // getJSONArray throw.
    val stickers = packInfo(identifier)?.getJSONArray("stickers") ?: return cursor
    for (i in 0 until stickers.length()) {
      val sticker = stickers.getJSONObject(i)
      // The emojis are joined with commas, so ["a","b"] becomes "a,b" and an empty array becomes
      // an empty string.
      val emojis = sticker.getJSONArray("emojis")
      cursor.addRow(arrayOf(
        sticker.getString("image_file"),
        (0 until emojis.length()).joinToString(",") { emojis.getString(it) },
        sticker.optString("accessibility_text")
      ))
    }
    return cursor
  }

  override fun openAssetFile(uri: Uri, mode: String): AssetFileDescriptor {
    val segments = uri.pathSegments
    if (segments.size != 3 || segments[0] != "stickers_asset") throw FileNotFoundException("Unknown asset: $uri")
    val (_, identifier, fileName) = segments
    val info = packInfo(identifier) ?: throw FileNotFoundException("No sticker pack: $identifier")
    val stickers = info.getJSONArray("stickers")
    // The allowed names are the tray image plus every image_file in pack order, so a file in the
    // pack directory that the JSON does not list cannot be opened.
    val names = listOf(info.getString("tray_image")) +
      (0 until stickers.length()).map { stickers.getJSONObject(it).getString("image_file") }
    if (fileName !in names) throw FileNotFoundException("Not a file of pack $identifier: $fileName")
    // The file is opened read-only whatever mode the caller asked for; a listed file that is
    // absent on disk makes open throw FileNotFoundException.
    val file = ParcelFileDescriptor.open(File(packDir(identifier), fileName), ParcelFileDescriptor.MODE_READ_ONLY)
    // A start offset of 0 with UNKNOWN_LENGTH hands over the whole file.
    return AssetFileDescriptor(file, 0, AssetFileDescriptor.UNKNOWN_LENGTH)
  }

  /**
   * No MIME type is reported for any URI.
   */
  override fun getType(uri: Uri): String? = null

  /**
   * Packs change only through files on disk, never through the provider, so insert, delete and
   * update all throw.
   */
  override fun insert(uri: Uri, values: ContentValues?): Uri? = throw UnsupportedOperationException()

  override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int =
    throw UnsupportedOperationException()

  override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int =
    throw UnsupportedOperationException()
}
