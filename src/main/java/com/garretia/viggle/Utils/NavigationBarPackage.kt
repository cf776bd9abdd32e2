/*
 * Registers NavigationBarModule with React Native: createNativeModules builds a mutable
 * one-element list holding a fresh instance for the given context, and createViewManagers returns
 * an empty list, so no native views come from here.
 */
package com.garretia.viggle.Utils

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class NavigationBarPackage :  ReactPackage{
   override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        val modules = listOf(NavigationBarModule(reactContext)).toMutableList()
        return modules
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
        return mutableListOf()
    }
}
