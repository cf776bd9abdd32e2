/*
 * Supplies an Android PowerManager. Each get() resolves the app Context provider and hands the
 * context to the companion's providePowerManager.
 */
package com.linkedin.audiencenetwork.core.internal.bindings;

import android.content.Context;
import android.os.PowerManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CoreComponent_MainModule_Companion_ProvidePowerManagerFactory implements Factory {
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
    // If the companion returns a null PowerManager, checkNotNullFromProvides turns it into a
    // NullPointerException, so get() never returns null.
    return Preconditions.checkNotNullFromProvides(
        CoreComponent.MainModule.Companion.providePowerManager(appContext));
  }

  @Override
  public PowerManager get() {
    return providePowerManager((Context) appContextProvider.get());
  }
}
