/*
 * Supplies the HttpInterceptor built by
 * CoreComponent.MainModule.Companion.provideAuthHttpInterceptor. Each get() resolves the logger
 * and the I/O coroutine context but passes the authentication service on as its Provider. The
 * companion's result is null-checked before it is returned.
 */
package com.linkedin.audiencenetwork.core.internal.bindings;

import com.linkedin.audiencenetwork.core.logging.Logger;
import com.linkedin.audiencenetwork.core.networking.HttpInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlin.coroutines.CoroutineContext;

public final class CoreComponent_MainModule_Companion_ProvideAuthHttpInterceptorFactory implements Factory {
  private final Provider loggerProvider;

  private final Provider authenticationServiceProvider;

  private final Provider ioCoroutineContextProvider;

  public CoreComponent_MainModule_Companion_ProvideAuthHttpInterceptorFactory(
      Provider loggerProvider, Provider authenticationServiceProvider,
      Provider ioCoroutineContextProvider) {
    this.loggerProvider = loggerProvider;
    this.authenticationServiceProvider = authenticationServiceProvider;
    this.ioCoroutineContextProvider = ioCoroutineContextProvider;
  }

  public static CoreComponent_MainModule_Companion_ProvideAuthHttpInterceptorFactory create(
      Provider loggerProvider, Provider authenticationServiceProvider,
      Provider ioCoroutineContextProvider) {
    return new CoreComponent_MainModule_Companion_ProvideAuthHttpInterceptorFactory(loggerProvider, authenticationServiceProvider, ioCoroutineContextProvider);
  }

  public static HttpInterceptor provideAuthHttpInterceptor(Logger logger,
      Provider authenticationService, CoroutineContext ioCoroutineContext) {
    // checkNotNullFromProvides throws NullPointerException if the companion returns null, so get()
    // never hands back a null interceptor.
    return Preconditions.checkNotNullFromProvides(
        CoreComponent.MainModule.Companion.provideAuthHttpInterceptor(logger, authenticationService, ioCoroutineContext));
  }

  @Override
  public HttpInterceptor get() {
    // authenticationServiceProvider is passed without calling get(), so no AuthenticationService
    // is built when the interceptor is created; code that holds the Provider can obtain the
    // service later.
    return provideAuthHttpInterceptor((Logger) loggerProvider.get(), authenticationServiceProvider, (CoroutineContext) ioCoroutineContextProvider.get());
  }
}
