/*
 * Both factory methods build a new empty mutable list on every call, so the React host gets
 * nothing to register from this package, and a caller that appends to one list does not affect the
 * next.
 */
package com.garretia.viggle.FfmpegKit

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * GeneralModule calls FFmpegKit directly, so this package registers no module and no view manager.
 */
class FfmpegKitPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): MutableList<NativeModule> {
        return mutableListOf()
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): MutableList<ViewManager<*, *>> {
        return mutableListOf()
    }
}
