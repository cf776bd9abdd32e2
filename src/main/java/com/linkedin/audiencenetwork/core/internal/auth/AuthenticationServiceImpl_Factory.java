/*
 * Assembles an AuthenticationServiceImpl for Dagger from thirteen dependencies. The constructor or
 * create() stores one Provider per dependency. get() resolves twelve of them, casts each to its
 * declared type and passes them in constructor order to newInstance, which calls the
 * AuthenticationServiceImpl constructor. The LanSdkData dependency is the one exception: its
 * Provider is forwarded without being resolved. Each get() call resolves the providers again and
 * builds a new service object.
 */
package com.linkedin.audiencenetwork.core.internal.auth;

import android.content.Context;

import com.linkedin.audiencenetwork.core.Clock;
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler;
import com.linkedin.audiencenetwork.core.logging.Logger;
import com.linkedin.audiencenetwork.core.networking.NetworkService;
import com.linkedin.audiencenetwork.core.persistence.KeyValueStore;
import com.linkedin.audiencenetwork.core.telemetry.TelemetryService;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.sync.Mutex;

public final class AuthenticationServiceImpl_Factory implements Factory {
  private final Provider appContextProvider;

  private final Provider loggerProvider;

  private final Provider liUncaughtExceptionHandlerProvider;

  private final Provider ioCoroutineContextProvider;

  private final Provider mainCoroutineContextProvider;

  private final Provider mutexProvider;

  private final Provider keyValueStoreProvider;

  private final Provider clientApiKeyProvider;

  private final Provider networkServiceProvider;

  private final Provider accessTokenBuilderProvider;

  /**
   * Kept as a Provider and passed on unchanged, so the service receives the Provider itself rather
   * than a resolved value.
   */
  private final Provider lanSdkDataProvider;

  private final Provider telemetryServiceProvider;

  private final Provider clockProvider;

  /**
   * The constructor only stores the providers and calls none of them, so building the factory
   * constructs no dependency.
   */
  public AuthenticationServiceImpl_Factory(Provider appContextProvider,
      Provider loggerProvider, Provider liUncaughtExceptionHandlerProvider,
      Provider ioCoroutineContextProvider, Provider mainCoroutineContextProvider,
      Provider mutexProvider, Provider keyValueStoreProvider,
      Provider clientApiKeyProvider, Provider networkServiceProvider,
      Provider accessTokenBuilderProvider, Provider lanSdkDataProvider,
      Provider telemetryServiceProvider, Provider clockProvider) {
    this.appContextProvider = appContextProvider;
    this.loggerProvider = loggerProvider;
    this.liUncaughtExceptionHandlerProvider = liUncaughtExceptionHandlerProvider;
    this.ioCoroutineContextProvider = ioCoroutineContextProvider;
    this.mainCoroutineContextProvider = mainCoroutineContextProvider;
    this.mutexProvider = mutexProvider;
    this.keyValueStoreProvider = keyValueStoreProvider;
    this.clientApiKeyProvider = clientApiKeyProvider;
    this.networkServiceProvider = networkServiceProvider;
    // Supplies the AccessTokenBuilder, which AccessTokenBuilder_Factory can build from a logger
    // and a clock.
    this.accessTokenBuilderProvider = accessTokenBuilderProvider;
    this.lanSdkDataProvider = lanSdkDataProvider;
    this.telemetryServiceProvider = telemetryServiceProvider;
    this.clockProvider = clockProvider;
  }

  public static AuthenticationServiceImpl_Factory create(Provider appContextProvider,
      Provider loggerProvider, Provider liUncaughtExceptionHandlerProvider,
      Provider ioCoroutineContextProvider, Provider mainCoroutineContextProvider,
      Provider mutexProvider, Provider keyValueStoreProvider,
      Provider clientApiKeyProvider, Provider networkServiceProvider,
      Provider accessTokenBuilderProvider, Provider lanSdkDataProvider,
      Provider telemetryServiceProvider, Provider clockProvider) {
    // Static entry point that can be used instead of the constructor. It performs no checks, so a
    // null provider is accepted here and only fails with NullPointerException when get() runs.
    return new AuthenticationServiceImpl_Factory(appContextProvider, loggerProvider, liUncaughtExceptionHandlerProvider, ioCoroutineContextProvider, mainCoroutineContextProvider, mutexProvider, keyValueStoreProvider, clientApiKeyProvider, networkServiceProvider, accessTokenBuilderProvider, lanSdkDataProvider, telemetryServiceProvider, clockProvider);
  }

  /**
   * Parameter order must match the constructor exactly. ioCoroutineContext and
   * mainCoroutineContext share type CoroutineContext, so swapping them still compiles but hands
   * the service the wrong context.
   */
  public static AuthenticationServiceImpl newInstance(Context appContext, Logger logger,
      LiUncaughtExceptionHandler liUncaughtExceptionHandler,
      CoroutineContext ioCoroutineContext, CoroutineContext mainCoroutineContext, Mutex mutex,
      KeyValueStore keyValueStore, String clientApiKey, NetworkService networkService,
      AccessTokenBuilder accessTokenBuilder, Provider lanSdkDataProvider,
      TelemetryService telemetryService, Clock clock) {
    return new AuthenticationServiceImpl(appContext, logger, liUncaughtExceptionHandler, ioCoroutineContext, mainCoroutineContext, mutex, keyValueStore, clientApiKey, networkService, accessTokenBuilder, lanSdkDataProvider, telemetryService, clock);
  }

  @Override
  public AuthenticationServiceImpl get() {
    // Each raw provider result is cast here, so a binding of the wrong type fails with
    // ClassCastException at this point rather than at compile time. lanSdkDataProvider is
    // forwarded without get(), so building the service does not build a LanSdkDataProviderImpl,
    // whose own factory asks for an AuthenticationService.
    return newInstance((Context) appContextProvider.get(), (Logger) loggerProvider.get(), (LiUncaughtExceptionHandler) liUncaughtExceptionHandlerProvider.get(), (CoroutineContext) ioCoroutineContextProvider.get(), (CoroutineContext) mainCoroutineContextProvider.get(), (Mutex) mutexProvider.get(), (KeyValueStore) keyValueStoreProvider.get(), (String) clientApiKeyProvider.get(), (NetworkService) networkServiceProvider.get(), (AccessTokenBuilder) accessTokenBuilderProvider.get(), lanSdkDataProvider, (TelemetryService) telemetryServiceProvider.get(), (Clock) clockProvider.get());
  }
}
