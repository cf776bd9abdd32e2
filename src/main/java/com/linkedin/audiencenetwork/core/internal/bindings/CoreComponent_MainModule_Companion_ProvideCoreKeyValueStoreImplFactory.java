/*
 * Supplies the core KeyValueStore, which the companion's provideCoreKeyValueStoreImpl builds from
 * an app Context, a logger, an I/O coroutine context, an uncaught-exception handler, a coroutine
 * Mutex and a Gson instance. The six providers are stored at construction and resolved only inside
 * get(). Each call resolves all six again and passes them in the declared order. The result is
 * null-checked before it is returned.
 */
package com.linkedin.audiencenetwork.core.internal.bindings;

import android.content.Context;

import com.google.gson.Gson;
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler;
import com.linkedin.audiencenetwork.core.logging.Logger;
import com.linkedin.audiencenetwork.core.persistence.KeyValueStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.sync.Mutex;

public final class CoreComponent_MainModule_Companion_ProvideCoreKeyValueStoreImplFactory implements Factory {
  private final Provider appContextProvider;

  private final Provider loggerProvider;

  private final Provider ioCoroutineContextProvider;

  private final Provider liUncaughtExceptionHandlerProvider;

  /**
   * The Mutex comes from its own binding. AuthenticationServiceImpl also takes a Mutex, and
   * whether the two share one depends on how that binding is scoped, not on this class.
   */
  private final Provider mutexProvider;

  private final Provider gsonProvider;

  public CoreComponent_MainModule_Companion_ProvideCoreKeyValueStoreImplFactory(
      Provider appContextProvider, Provider loggerProvider,
      Provider ioCoroutineContextProvider,
      Provider liUncaughtExceptionHandlerProvider, Provider mutexProvider,
      Provider gsonProvider) {
    this.appContextProvider = appContextProvider;
    this.loggerProvider = loggerProvider;
    this.ioCoroutineContextProvider = ioCoroutineContextProvider;
    this.liUncaughtExceptionHandlerProvider = liUncaughtExceptionHandlerProvider;
    this.mutexProvider = mutexProvider;
    this.gsonProvider = gsonProvider;
  }

  public static CoreComponent_MainModule_Companion_ProvideCoreKeyValueStoreImplFactory create(
      Provider appContextProvider, Provider loggerProvider,
      Provider ioCoroutineContextProvider,
      Provider liUncaughtExceptionHandlerProvider, Provider mutexProvider,
      Provider gsonProvider) {
    return new CoreComponent_MainModule_Companion_ProvideCoreKeyValueStoreImplFactory(appContextProvider, loggerProvider, ioCoroutineContextProvider, liUncaughtExceptionHandlerProvider, mutexProvider, gsonProvider);
  }

  public static KeyValueStore provideCoreKeyValueStoreImpl(Context appContext, Logger logger,
      CoroutineContext ioCoroutineContext, LiUncaughtExceptionHandler liUncaughtExceptionHandler,
      Mutex mutex, Gson gson) {
    return Preconditions.checkNotNullFromProvides(
        CoreComponent.MainModule.Companion.provideCoreKeyValueStoreImpl(appContext, logger, ioCoroutineContext, liUncaughtExceptionHandler, mutex, gson));
  }

  @Override
  public KeyValueStore get() {
    // The argument order must follow provideCoreKeyValueStoreImpl: context, logger, I/O context,
    // exception handler, mutex, Gson. The casts fail with ClassCastException if a provider
    // supplies another type.
    return provideCoreKeyValueStoreImpl((Context) appContextProvider.get(), (Logger) loggerProvider.get(), (CoroutineContext) ioCoroutineContextProvider.get(), (LiUncaughtExceptionHandler) liUncaughtExceptionHandlerProvider.get(), (Mutex) mutexProvider.get(), (Gson) gsonProvider.get());
  }
}
