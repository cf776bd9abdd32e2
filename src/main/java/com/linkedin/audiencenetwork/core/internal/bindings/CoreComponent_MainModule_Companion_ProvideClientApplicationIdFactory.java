package com.linkedin.audiencenetwork.core.internal.bindings;

import android.content.Context;

import javax.inject.Provider;

import o3.c_2;
import o3.e_2;

/**
 * Derives the client application id from the application Context. Nothing is stored, so each get()
 * asks the Context provider and the companion again.
 */
public final class CoreComponent_MainModule_Companion_ProvideClientApplicationIdFactory implements c_2 {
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
    return e_2.c(
        CoreComponent.MainModule.Companion.provideClientApplicationId(appContext));
  }

  @Override
  public String get() {
    return provideClientApplicationId((Context) appContextProvider.get());
  }
}
