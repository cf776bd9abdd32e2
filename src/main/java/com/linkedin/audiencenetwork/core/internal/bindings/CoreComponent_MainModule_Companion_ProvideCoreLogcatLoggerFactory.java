/*
 * Supplies the core Logger, which the companion's provideCoreLogcatLogger builds from the app
 * Context, a LogcatLoggingLevel, a prefix tag string and an I/O coroutine context. Each get()
 * resolves the four providers in that order and null-checks the companion's result.
 */
package com.linkedin.audiencenetwork.core.internal.bindings;

import android.content.Context;

import com.linkedin.audiencenetwork.core.logging.LogcatLoggingLevel;
import com.linkedin.audiencenetwork.core.logging.Logger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlin.coroutines.CoroutineContext;

public final class CoreComponent_MainModule_Companion_ProvideCoreLogcatLoggerFactory implements Factory {
  private final Provider appContextProvider;

  /**
   * The logging level is a separate binding; the WorkManager factory also takes a
   * LogcatLoggingLevel, and both read it from whichever binding supplies that type.
   */
  private final Provider logcatLoggingLevelProvider;

  private final Provider prefixTagProvider;

  private final Provider ioCoroutineContextProvider;

  public CoreComponent_MainModule_Companion_ProvideCoreLogcatLoggerFactory(
      Provider appContextProvider, Provider logcatLoggingLevelProvider,
      Provider prefixTagProvider, Provider ioCoroutineContextProvider) {
    this.appContextProvider = appContextProvider;
    this.logcatLoggingLevelProvider = logcatLoggingLevelProvider;
    this.prefixTagProvider = prefixTagProvider;
    this.ioCoroutineContextProvider = ioCoroutineContextProvider;
  }

  public static CoreComponent_MainModule_Companion_ProvideCoreLogcatLoggerFactory create(
      Provider appContextProvider, Provider logcatLoggingLevelProvider,
      Provider prefixTagProvider, Provider ioCoroutineContextProvider) {
    return new CoreComponent_MainModule_Companion_ProvideCoreLogcatLoggerFactory(appContextProvider, logcatLoggingLevelProvider, prefixTagProvider, ioCoroutineContextProvider);
  }

  public static Logger provideCoreLogcatLogger(Context appContext,
      LogcatLoggingLevel logcatLoggingLevel, String prefixTag, CoroutineContext ioCoroutineContext) {
    return Preconditions.checkNotNullFromProvides(CoreComponent.MainModule.Companion.provideCoreLogcatLogger(appContext, logcatLoggingLevel, prefixTag, ioCoroutineContext));
  }

  @Override
  public Logger get() {
    // If the companion returns a null logger, checkNotNullFromProvides throws
    // NullPointerException, so the many factories here that take a Logger never receive null
    // through this path.
    return provideCoreLogcatLogger((Context) appContextProvider.get(), (LogcatLoggingLevel) logcatLoggingLevelProvider.get(), (String) prefixTagProvider.get(), (CoroutineContext) ioCoroutineContextProvider.get());
  }
}
