/*
 * Builds animated sticker packs in app-private storage and hands them to WhatsApp on request from
 * JavaScript. initWaStickerPack creates filesDir/stickers/<identifier> with a tray.png copy and a
 * pack_info.json that starts with an empty stickers array. addSticker copies a validated .webp
 * into that folder and appends its entry to the JSON. sendToWhatsApp rechecks the whole pack,
 * confirms a content provider under the app's authority lists the identifier, then launches
 * WhatsApp's enable-pack intent for a result. The promise of that call waits in the single field
 * stickerPackPromise until onActivityResult settles it.
 */
package com.garretia.viggle.Utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ContentResolver
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log
import com.facebook.react.bridge.ActivityEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils
import com.safedk.android.utils.Logger
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

class WaStickerModule(reactContext: ReactApplicationContext) : 
    ReactContextBaseJavaModule(reactContext), ActivityEventListener {
    
    companion object {
        private const val STICKER_PACK_IDENTIFIER_LENGTH = 128
        /**
         * Inclusive bounds on the stickers array checked by validateStickerPack: 3 or 30 entries
         * pass, 2 or 31 fail; sendToWhatsApp also quotes both numbers in its rejection message.
         */
        private const val MIN_STICKER_COUNT = 3
        private const val MAX_STICKER_COUNT = 30
        
        // Reports the intent to SafeDK brand safety before launching it
        @JvmStatic
        fun trackedStartActivityForResult(activity: Activity, intent: Intent?, requestCode: Int)
        {
            // The log line is written before the null check, so it appears even when nothing is
            // launched.
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
            // A null intent returns silently, with no report and no launch.
            if (intent == null)
            {
              return
            }
            // The intent is reported to BrandSafetyUtils before the launch; an
            // ActivityNotFoundException from startActivityForResult is not caught here and reaches
            // the caller.
            BrandSafetyUtils.detectAdClick(intent, "com.facebook.react");
            activity.startActivityForResult(intent, requestCode);
        }
    }
    
    // Promise for handling sticker pack add result
    private var stickerPackPromise: Promise? = null
    /**
     * onActivityResult matches this code to recognise the WhatsApp result and ignores results
     * carrying any other code.
     */
    private val STICKER_PACK_REQUEST_CODE = 200
    
    /**
     * JavaScript reaches this module under the name WaSticker.
     */
    override fun getName() = "WaSticker"

    /**
     * Registering as listener is what routes activity results into onActivityResult; without it
     * the promise stored by sendToWhatsApp would never settle.
     */
    init {
        reactContext.addActivityEventListener(this)
    }    
    
    override fun onNewIntent(intent: Intent?) {
        // Not needed for this implementation
    }    
    
    /**
     * Reads the display name from the pack's pack_info.json; a missing file or name key throws,
     * which sendToWhatsApp turns into a SEND_ERROR rejection.
     */
    private fun getStickerPackName(identifier: String): String {
        val stickerPackDir = File(reactApplicationContext.filesDir, "stickers/$identifier")
        val packInfoFile = File(stickerPackDir, "pack_info.json")
        val packInfo = JSONObject(packInfoFile.readText())
        return packInfo.getString("name")
    }
    
    /**
     * Rechecks the pack on disk: folder and pack_info.json exist, 3 to 30 stickers, every image
     * passes validateStickerFile as animated, every sticker has 1 to 3 emojis, and the tray image
     * passes validateTrayImage. The first failed rule returns false.
     */
    private fun validateStickerPack(identifier: String): Boolean {
        try {
            val stickerPackDir = File(reactApplicationContext.filesDir, "stickers/$identifier")
            if (!stickerPackDir.exists()) return false
            
            val packInfoFile = File(stickerPackDir, "pack_info.json")
            if (!packInfoFile.exists()) return false
            
            val packInfo = JSONObject(packInfoFile.readText())
            val stickers = packInfo.getJSONArray("stickers")
            
            // Validate sticker count
            if (stickers.length() < MIN_STICKER_COUNT || stickers.length() > MAX_STICKER_COUNT) {
                return false
            }
            
            // Validate each sticker file
            for (i in 0 until stickers.length()) {
                val sticker = stickers.getJSONObject(i)
                val imageFile = File(stickerPackDir, sticker.getString("image_file"))
                if (!validateStickerFile(imageFile, isAnimated = true)) {
                    return false
                }
                
                // Validate emojis
                val emojis = sticker.getJSONArray("emojis")
                // An empty emojis array or one with four entries fails the whole pack.
                if (emojis.length() < 1 || emojis.length() > 3) {
                    return false
                }
            }
            
            // Validate tray image
            val trayImage = File(stickerPackDir, packInfo.getString("tray_image"))
            if (!validateTrayImage(trayImage)) {
                return false
            }
            
            return true
        } catch (e: Exception) {
            Log.e("WaStickerModule", "Error validating sticker pack", e)
            return false
        }
    }
    
    /**
     * Accepts only an existing .png of at most 51200 bytes whose decoded bounds are exactly 96x96.
     * inJustDecodeBounds reads the header size without allocating pixels, and an undecodable file
     * leaves outWidth at -1, so it fails too.
     */
    private fun validateTrayImage(file: File): Boolean {
        try {
            if (!file.exists()) return false
            if (file.length() > 50 * 1024) return false // 50KB limit
            if (!file.name.lowercase().endsWith(".png")) return false
            
            val options = BitmapFactory.Options().apply {
                inJustDecodeBounds = true
            }
            BitmapFactory.decodeFile(file.absolutePath, options)
            
            return options.outWidth == 96 && options.outHeight == 96
        } catch (e: Exception) {
            return false
        }
    }
    
    @ReactMethod
    fun addSticker(config: ReadableMap, promise: Promise) {
        try {
            val identifier = config.getString("identifier")
            val imageDataStr = config.getString("imageData") ?: throw Exception("imageData is required")
            val emojisArr = config.getArray("emojis") ?: throw Exception("emojis is required")
            val accessibilityText = config.getString("accessibilityText")            
            val stickerPackDir = File(reactApplicationContext.filesDir, "stickers/$identifier")
            if (!stickerPackDir.exists()) {
                throw Exception("Sticker pack not initialized")
            }
            
            val packInfoFile = File(stickerPackDir, "pack_info.json")
            // A pack folder without pack_info.json makes readText throw, so the call rejects.
            val packInfo = JSONObject(packInfoFile.readText())
            val stickers = packInfo.getJSONArray("stickers")
      
            val stickerFile = File(imageDataStr)
            if (!validateStickerFile(stickerFile, isAnimated = true)) {
                throw Exception("Invalid sticker file")
            }
            
            // Generate sticker file name
            val stickerFileName = "sticker_${stickers.length()}.webp"
            
            // Copy the sticker file into the pack
            stickerFile.copyTo(File(stickerPackDir, stickerFileName), overwrite = true)
            
            // Create sticker metadata
            val stickerObj = JSONObject().apply {
                // The file name comes from the count before appending: with three stickers present
                // the new one becomes sticker_3.webp, and an existing file with that name is
                // overwritten.
                put("image_file", stickerFileName)
                put("emojis", JSONArray().apply {
                    for (i in 0 until emojisArr.size()) {
                        put(emojisArr.getString(i))
                    }
                })
                // A null accessibilityText leaves the key out, because JSONObject.put with a null
                // value removes the mapping.
                put("accessibility_text", accessibilityText)
            }
            
            // Appending mutates the array held inside packInfo, so the writeText below saves the
            // new entry.
            stickers.put(stickerObj)
            
            // Update image data version
            packInfo.put("image_data_version", System.currentTimeMillis().toString())
            
            // Save updated pack info
            packInfoFile.writeText(packInfo.toString())
            
            promise.resolve(true)
        } catch (e: Exception) {
            promise.reject("ADD_STICKER_ERROR", e.message)
        }
    }   

        /**
         * Resolves true when getPackageInfo finds com.whatsapp and false when it throws
         * NameNotFoundException; any other exception also resolves false, so this promise is never
         * rejected.
         */
        @ReactMethod
    fun canSendWhatsApp(promise: Promise) {
        try {
            val packageManager = reactApplicationContext.getPackageManager()
            
            val whatsappInstalled = try {
                packageManager.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES)
                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
            
            promise.resolve(whatsappInstalled)
        } catch (e: Exception) {
            promise.resolve(false)
        }
    }
      
    @ReactMethod
    fun initWaStickerPack(config: ReadableMap, promise: Promise) {
        try {
            val identifier = config.getString("identifier") ?: throw Exception("identifier is required")
            val name = config.getString("name") ?: throw Exception("name is required")
            val publisher = config.getString("publisher") ?: throw Exception("publisher is required")
            val trayImageFileName = config.getString("trayImageFileName") ?: throw Exception("trayImageFileName is required")
            
            // Validate tray image file
            val trayImageFile = File(trayImageFileName)
            if (!trayImageFile.exists() || trayImageFile.length() > 50 * 1024) {
                throw Exception("Invalid tray image file")
            }
            
            // Create sticker pack directory
            val stickerPackDir = File(reactApplicationContext.filesDir, "stickers/$identifier")
            if (!stickerPackDir.exists()) {
                // mkdirs also creates the parent stickers folder the first time any pack is made.
                stickerPackDir.mkdirs()
            }
            
            // Copy tray image to sticker pack directory
            trayImageFile.copyTo(File(stickerPackDir, "tray.png"), overwrite = true)
            
            // Create pack_info.json
            val packInfo = JSONObject().apply {
                put("identifier", identifier)
                put("name", name)
                put("publisher", publisher)
                put("tray_image", "tray.png")
                // Epoch milliseconds as a string; addSticker refreshes this value on every change.
                put("image_data_version", System.currentTimeMillis().toString())
                put("avoid_cache", false)
                put("animated_sticker_pack", true)
                put("stickers", JSONArray())
            }
            
            // This overwrites any earlier pack_info.json, so re-initialising drops the stickers
            // list even though the old .webp files stay in the folder.
            File(stickerPackDir, "pack_info.json").writeText(packInfo.toString())
            
            promise.resolve(true)
        } catch (e: Exception) {
            promise.reject("INIT_ERROR", e.message)
        }
    }
    
    // Handle activity result for add sticker pack intent
    override fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {        
        // RESULT_OK resolves SUCCESS, RESULT_CANCELED rejects CANCELLED, and any other code
        // rejects FAILED with the code in the message; the safe-call skips all of this when no
        // promise is stored.
        if (requestCode == STICKER_PACK_REQUEST_CODE) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    Log.d("WaStickerModule", "Sticker pack added successfully")
                    stickerPackPromise?.resolve("SUCCESS")
                }
                Activity.RESULT_CANCELED -> {
                    Log.d("WaStickerModule", "Sticker pack add cancelled")
                    stickerPackPromise?.reject("CANCELLED", "User cancelled the operation")
                }
                else -> {
                    Log.e("WaStickerModule", "Failed to add sticker pack, result code: $resultCode")
                    stickerPackPromise?.reject("FAILED", "Failed to add sticker pack: $resultCode")
                }
            }
            // Clearing after settling stops a later result with the same request code from
            // touching an already-settled promise.
            stickerPackPromise = null
        }
    }    
    
    /**
     * Checks existence, size, .webp extension and exact 512x512 bounds, logging the first rule
     * that fails. With isAnimated true the limit is 512000 bytes, otherwise 102400; every caller
     * in this file passes true.
     */
    private fun validateStickerFile(file: File, isAnimated: Boolean = true): Boolean {
        try {
            // Check if file exists
            if (!file.exists()) {
                Log.e("StickerValidator", "File does not exist: ${file.path}")
                return false
            }
            
            // Check file size (500KB for animated, 100KB for static)
            val maxSize = if (isAnimated) 500 * 1024 else 100 * 1024
            if (file.length() > maxSize) {
                Log.e("StickerValidator", "File too large: ${file.length()} bytes")
                return false
            }
            
            // Check file extension
            if (!file.name.lowercase().endsWith(".webp")) {
                Log.e("StickerValidator", "Invalid file format: ${file.name}")
                return false
            }
            
            try {
                val options = BitmapFactory.Options().apply {
                    inJustDecodeBounds = true
                }
                BitmapFactory.decodeFile(file.absolutePath, options)
                
                // A header the decoder cannot read leaves the bounds at -1, which also fails this
                // check.
                if (options.outWidth != 512 || options.outHeight != 512) {
                    Log.e("StickerValidator", "Invalid dimensions: ${options.outWidth}x${options.outHeight}")
                    return false
                }
                
                return true
            } catch (e: Exception) {
                Log.e("StickerValidator", "Error checking image dimensions", e)
                return false
            }
        } catch (e: Exception) {
            Log.e("StickerValidator", "Validation error", e)
            return false
        }
    }
    
    @ReactMethod
    fun sendToWhatsApp(identifier: String, promise: Promise) {
        try {
            if (!validateStickerPack(identifier)) {
                // Any validation failure, not only a wrong count, gets this same count message.
                promise.reject("Invalid sticker pack", "Invalid sticker pack: Must contain between $MIN_STICKER_COUNT-$MAX_STICKER_COUNT stickers")
                return
            }
            
            // The authority is built from the app's own package name, so the query below reaches
            // only a provider registered under exactly this string.
            val providerAuthority = "${reactApplicationContext.packageName}.WaSticker.StickerContentProvider"
            
            // Verify the content provider is accessible
            val providerUri = Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority(providerAuthority)
                .appendPath("metadata")
                .build()
                
            // Only the identifier column is requested, since the scan below needs nothing else.
            val cursor = reactApplicationContext.contentResolver.query(
                providerUri,
                arrayOf("sticker_pack_identifier"),
                null,
                null,
                null
            )
            
            // use closes the cursor after the scan; the Elvis branch runs only when query returned
            // null, because the block itself always yields Unit.
            cursor?.use { c ->
                // Log the number of sticker packs found
                Log.d("WaStickerModule", "Found ${c.count} sticker packs")
                
                // Check if our identifier exists
                val identifierIndex = c.getColumnIndexOrThrow("sticker_pack_identifier")
                var found = false
                // A linear scan that stops at the first match; an empty cursor skips the loop and
                // leaves found false.
                if (c.moveToFirst()) {
                    do {
                        val pack_id = c.getString(identifierIndex)
                        Log.d("WaStickerModule", "Checking pack ID: $pack_id")
                        if (pack_id == identifier) {
                            found = true
                            break
                        }
                    } while (c.moveToNext())
                }
                
                if (!found) {
                    Log.e("WaStickerModule", "Sticker pack not found in content provider")
                    // The throw leaves the use block, which closes the cursor, and the outer catch
                    // rejects with SEND_ERROR.
                    throw Exception("Sticker pack not found in content provider")
                }
            } ?: throw Exception("Content provider returned null cursor")
            
            val intent = Intent().apply {
                // WhatsApp receives the id, the provider authority and the display name; the name
                // lookup can throw and reject before anything is launched.
                action = "com.whatsapp.intent.action.ENABLE_STICKER_PACK"
                putExtra("sticker_pack_id", identifier)
                putExtra("sticker_pack_authority", providerAuthority)
                putExtra("sticker_pack_name", getStickerPackName(identifier))
            }
            
            // Store promise for activity result
            stickerPackPromise = promise
            
            // Get current activity
            val activity = this.currentActivity
            // The promise is stored before launching so onActivityResult can find it. With no
            // current activity, or no app handling this action, it is rejected and cleared at
            // once.
            if (activity != null) {
                try {
                    trackedStartActivityForResult(activity, intent, STICKER_PACK_REQUEST_CODE)
                } catch (e: ActivityNotFoundException) {
                    // ActivityNotFoundException means no installed app handles this action, which
                    // is reported as WhatsApp missing.
                    stickerPackPromise?.reject("WHATSAPP_NOT_FOUND", "WhatsApp is not installed")
                    stickerPackPromise = null
                }
            } else {
                promise.reject("NO_ACTIVITY", "No activity available")
                stickerPackPromise = null
            }
        } catch (e: Exception) {
            promise.reject("SEND_ERROR", e.message)
            // Clearing here drops the promise stored just before a failed launch, so a stray
            // activity result cannot settle it a second time.
            stickerPackPromise = null
        }
    }
}
