/*
 * Supplies an Android ConnectivityManager. Each get() resolves the app Context and has
 * CoreComponent.MainModule.Companion.provideConnectivityManager turn it into the manager.
 */
package com.linkedin.audiencenetwork.core.internal.bindings;

import android.content.Context;
import android.net.ConnectivityManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CoreComponent_MainModule_Companion_ProvideConnectivityManagerFactory implements Factory {
  private final Provider appContextProvider;

  public CoreComponent_MainModule_Companion_ProvideConnectivityManagerFactory(
      Provider appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  public static CoreComponent_MainModule_Companion_ProvideConnectivityManagerFactory create(
      Provider appContextProvider) {
    return new CoreComponent_MainModule_Companion_ProvideConnectivityManagerFactory(appContextProvider);
  }

  public static ConnectivityManager provideConnectivityManager(Context appContext) {
    // checkNotNullFromProvides turns a null result into a NullPointerException, so get() either
    // returns a manager or throws.
    return Preconditions.checkNotNullFromProvides(
        CoreComponent.MainModule.Companion.provideConnectivityManager(appContext));
  }

  @Override
  public ConnectivityManager get() {
    // The context is cast from the raw Provider; a provider bound to another type fails here with
    // ClassCastException.
    return provideConnectivityManager((Context) appContextProvider.get());
  }
}
