/*
 * Test helpers shared by the Robolectric tests: they start MainActivity, fetch native modules from
 * the running React host, and register activities with the shadow package manager so intents
 * resolve to them. module dereferences the host's current React context with !!, so the tests call
 * startMainActivity before it.
 */
package com.garretia.viggle

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.NativeModule
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** MainActivity created, started and resumed, as Android starts the app's launcher activity. */
fun startMainActivity(): ActivityController<MainActivity> =
  Robolectric.buildActivity(MainActivity::class.java).setup()

/** A native module of the running React host, looked up by its JavaScript name. */
@Suppress("UNCHECKED_CAST")
fun <T : NativeModule?> module(name: String): T =
  (RuntimeEnvironment.getApplication() as ReactApplication).reactHost.currentReactContext!!
    .getNativeModule(name) as T

/** Installs an app's activity that takes the intents the filter matches (default category added). */
fun installActivity(component: ComponentName, filter: IntentFilter) {
  val packageManager = shadowOf(RuntimeEnvironment.getApplication().packageManager)
  packageManager.addActivityIfNotPresent(component)
  // Android adds CATEGORY_DEFAULT to implicit intents passed to startActivity, so a filter without
  // it would match none of them.
  packageManager.addIntentFilterForActivity(component, filter.apply { addCategory(Intent.CATEGORY_DEFAULT) })
}
