/*
 * Supplies the client application id string, which the companion's provideClientApplicationId
 * derives from the app Context. Each get() resolves the context provider and passes the context
 * in.
 */
package com.linkedin.audiencenetwork.core.internal.bindings;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CoreComponent_MainModule_Companion_ProvideClientApplicationIdFactory implements Factory {
  private final Provider appContextProvider;

  public CoreComponent_MainModule_Companion_ProvideClientApplicationIdFactory(
      Provider appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  public static CoreComponent_MainModule_Companion_ProvideClientApplicationIdFactory create(
      Provider appContextProvider) {
    return new CoreComponent_MainModule_Companion_ProvideClientApplicationIdFactory(appContextProvider);
  }

  public static String provideClientApplicationId(Context appContext) {
    // If the companion returns a null id, checkNotNullFromProvides throws NullPointerException
    // instead of returning null.
    return Preconditions.checkNotNullFromProvides(
        CoreComponent.MainModule.Companion.provideClientApplicationId(appContext));
  }

  @Override
  public String get() {
    return provideClientApplicationId((Context) appContextProvider.get());
  }
}
