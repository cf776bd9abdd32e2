package com.garretia.viggle.WaSticker

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import java.io.File

/**
 * Lists the sticker packs that WaStickerModule built under filesDir/stickers:
 * content://<package>.WaSticker.StickerContentProvider/metadata has one sticker_pack_identifier row
 * for each pack with a pack_info.json.
 */
class StickerContentProvider : ContentProvider() {

  override fun onCreate(): Boolean = true

  override fun query(
    uri: Uri,
    projection: Array<out String>?,
    selection: String?,
    selectionArgs: Array<out String>?,
    sortOrder: String?
  ): Cursor? {
    if (uri.pathSegments != listOf("metadata")) return null
    val cursor = MatrixCursor(arrayOf("sticker_pack_identifier"))
    val packs = File(context!!.filesDir, "stickers").listFiles() ?: emptyArray()
    for (pack in packs.sortedBy { it.name }) {
      if (File(pack, "pack_info.json").isFile) cursor.addRow(arrayOf(pack.name))
    }
    return cursor
  }

  override fun getType(uri: Uri): String? = null

  override fun insert(uri: Uri, values: ContentValues?): Uri? = throw UnsupportedOperationException()

  override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int =
    throw UnsupportedOperationException()

  override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int =
    throw UnsupportedOperationException()
}
