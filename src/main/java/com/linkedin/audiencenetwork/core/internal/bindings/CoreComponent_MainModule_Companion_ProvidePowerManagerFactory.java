package com.linkedin.audiencenetwork.core.internal.bindings;

import android.content.Context;
import android.os.PowerManager;

import javax.inject.Provider;

import o3.c_2;
import o3.e_2;

/**
 * Obtains the PowerManager for the application Context through the companion. The Context provider
 * is queried on every get(), and nothing is cached.
 */
public final class CoreComponent_MainModule_Companion_ProvidePowerManagerFactory implements c_2 {
  private final Provider appContextProvider;

  public CoreComponent_MainModule_Companion_ProvidePowerManagerFactory(
      Provider appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  public static CoreComponent_MainModule_Companion_ProvidePowerManagerFactory create(
      Provider appContextProvider) {
    return new CoreComponent_MainModule_Companion_ProvidePowerManagerFactory(appContextProvider);
  }

  public static PowerManager providePowerManager(Context appContext) {
    return e_2.c(
        CoreComponent.MainModule.Companion.providePowerManager(appContext));
  }

  @Override
  public PowerManager get() {
    return providePowerManager((Context) appContextProvider.get());
  }
}
