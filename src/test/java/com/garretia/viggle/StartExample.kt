/*
 * Runs one native module method by reflection against a fully started app. The start test reads
 * the system properties, gives the device the state the modules expect and starts MainActivity. It
 * then takes the module from the React host and picks the single @ReactMethod with the requested
 * name. Parameters are filled in order: a Promise slot gets a RecordingPromise, and every other
 * slot takes the next JSON argument converted to the parameter's type. What gets printed depends
 * on whether a Promise was among the parameters.
 */
package com.garretia.viggle

import android.provider.Settings
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.bridge.WritableNativeMap
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.util.Random
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import shadows.ShadowCredentialManager

/**
 * The start: Robolectric creates MainApplication from the manifest, MainActivity is created and
 * resumed, and then one module method is called as JavaScript would call it:
 *
 *   mvn -q test -Dtest=StartExample -Dcall=GeneralModule.getDistribution -Dargs='[]'
 *
 * -Dargs is a JSON array of the arguments (objects and arrays become ReadableMap and ReadableArray;
 * the Promise is not given). -DgoogleAccount='{"id":..,"idToken":..}' sets the account that the
 * credential service stand-in answers with. Prints what the method returned, or what its promise was
 * resolved or rejected with.
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {

  @Test
  fun start() {
    val call = System.getProperty("call") ?: "GeneralModule.getDistribution"
    val args = JSONArray(System.getProperty("args") ?: "[]")
    // The account is set before MainActivity starts, so any module call that asks for credentials
    // finds it.
    System.getProperty("googleAccount")?.let { setGoogleAccount(JSONObject(it)) }
    // As on a device: an intent that no installed app takes fails with ActivityNotFoundException,
    // and the device has an ANDROID_ID (a random 64-bit number in hex).
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app).checkActivities(true)
    // A new random ANDROID_ID on every run; %016x pads to 16 hex digits, so 255 becomes
    // 00000000000000ff.
    Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "%016x".format(Random().nextLong()))

    startMainActivity()
    // limit 2 splits only at the first dot, so GeneralModule.getDistribution gives GeneralModule
    // and getDistribution; a name with no dot fails the destructuring with
    // IndexOutOfBoundsException.
    val (moduleName, methodName) = call.split(".", limit = 2)
    val module = module<NativeModule?>(moduleName) ?: error("no module named $moduleName")
    // singleOrNull gives null both when no method matches and when several overloads do, so both
    // cases end in the same error.
    val method = module.javaClass.methods.singleOrNull {
      it.name == methodName && it.isAnnotationPresent(ReactMethod::class.java)
    } ?: error("$moduleName has no method $methodName")

    val promise = RecordingPromise()
    // Counts JSON arguments separately from the parameters, because the Promise takes a parameter
    // slot but no argument; opt past the end gives null.
    var next = 0
    val params = method.parameterTypes.map { type ->
      if (type == Promise::class.java) promise else fromJson(args.opt(next++), type)
    }
    val returned = method.invoke(module, *params.toTypedArray())
    // A method without a Promise parameter reports only through its return value, and a void
    // method prints null.
    if (Promise::class.java !in method.parameterTypes) {
      println(toJson(returned))
    } else if (promise.await().code == null) {
      println("resolved: ${toJson(promise.value)}")
    } else {
      println("rejected: ${promise.code}: ${promise.message}")
    }
  }

  /**
   * Names missing from the JSON come back from optString as null and are passed on as null.
   */
  private fun setGoogleAccount(account: JSONObject) {
    ShadowCredentialManager.setGoogleAccount(
      GoogleIdTokenCredential.Builder()
        .setId(account.getString("id"))
        .setIdToken(account.getString("idToken"))
        .setDisplayName(account.optString("displayName", null))
        .setGivenName(account.optString("givenName", null))
        .setFamilyName(account.optString("familyName", null))
        .build()
    )
  }

  /**
   * JSON numbers arrive as Integer, Long or Double, so they are converted for primitive int and
   * double parameters; 2.7 given for an Int becomes 2. Any other type gets the JSON value
   * unchanged, and invoke throws if it does not fit.
   */
  private fun fromJson(value: Any?, type: Class<*>): Any? = when {
    // Both a missing argument and a JSON null become null.
    value == null || value == JSONObject.NULL -> null
    type == Int::class.javaPrimitiveType -> (value as Number).toInt()
    type == Double::class.javaPrimitiveType -> (value as Number).toDouble()
    type == ReadableMap::class.java -> toMap(value as JSONObject)
    type == ReadableArray::class.java -> toArray(value as JSONArray)
    else -> value
  }

  private fun toMap(json: JSONObject): WritableNativeMap {
    val map = WritableNativeMap()
    for (key in json.keys()) {
      // Every number is put as a double, so 3 reads back as 3.0; values other than booleans,
      // numbers, maps and arrays are put as their text.
      when (val value = json.get(key)) {
        JSONObject.NULL -> map.putNull(key)
        is Boolean -> map.putBoolean(key, value)
        is Number -> map.putDouble(key, value.toDouble())
        is JSONObject -> map.putMap(key, toMap(value))
        is JSONArray -> map.putArray(key, toArray(value))
        else -> map.putString(key, value.toString())
      }
    }
    return map
  }

  private fun toArray(json: JSONArray): WritableNativeArray {
    val array = WritableNativeArray()
    for (i in 0 until json.length()) {
      // The same conversion as toMap, applied element by element.
      when (val value = json.get(i)) {
        JSONObject.NULL -> array.pushNull()
        is Boolean -> array.pushBoolean(value)
        is Number -> array.pushDouble(value.toDouble())
        is JSONObject -> array.pushMap(toMap(value))
        is JSONArray -> array.pushArray(toArray(value))
        else -> array.pushString(value.toString())
      }
    }
    return array
  }

  /**
   * Bridge maps and arrays are printed through their HashMap and ArrayList copies; anything else,
   * null included, is printed through toString.
   */
  private fun toJson(value: Any?): String = when (value) {
    is ReadableMap -> JSONObject(value.toHashMap() as Map<*, *>).toString()
    is ReadableArray -> JSONArray(value.toArrayList()).toString()
    else -> value.toString()
  }
}
