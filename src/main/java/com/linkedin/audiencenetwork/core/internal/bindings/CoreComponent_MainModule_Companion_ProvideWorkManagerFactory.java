/*
 * Supplies the androidx WorkManager, which the companion's provideWorkManager builds from the app
 * Context, a logger and a LogcatLoggingLevel. Each get() resolves the three providers and passes
 * them in that order.
 */
package com.linkedin.audiencenetwork.core.internal.bindings;

import android.content.Context;

import androidx.work.WorkManager;

import com.linkedin.audiencenetwork.core.logging.LogcatLoggingLevel;
import com.linkedin.audiencenetwork.core.logging.Logger;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CoreComponent_MainModule_Companion_ProvideWorkManagerFactory implements Factory {
  private final Provider appContextProvider;

  private final Provider loggerProvider;

  /**
   * This is the same LogcatLoggingLevel type that the core logger factory receives; here it is
   * passed to provideWorkManager alongside the logger.
   */
  private final Provider logcatLoggingLevelProvider;

  public CoreComponent_MainModule_Companion_ProvideWorkManagerFactory(
      Provider appContextProvider, Provider loggerProvider,
      Provider logcatLoggingLevelProvider) {
    this.appContextProvider = appContextProvider;
    this.loggerProvider = loggerProvider;
    this.logcatLoggingLevelProvider = logcatLoggingLevelProvider;
  }

  public static CoreComponent_MainModule_Companion_ProvideWorkManagerFactory create(
      Provider appContextProvider, Provider loggerProvider,
      Provider logcatLoggingLevelProvider) {
    return new CoreComponent_MainModule_Companion_ProvideWorkManagerFactory(appContextProvider, loggerProvider, logcatLoggingLevelProvider);
  }

  public static WorkManager provideWorkManager(Context appContext, Logger logger,
      LogcatLoggingLevel logcatLoggingLevel) {
    // Unlike the other provide methods in this package, the companion's result is returned
    // directly, without passing through Preconditions.checkNotNullFromProvides.
    return CoreComponent.MainModule.Companion.provideWorkManager(appContext, logger, logcatLoggingLevel);
  }

  @Override
  public WorkManager get() {
    // Whatever provideWorkManager returns, including null, reaches the caller of get() unchanged.
    // The casts throw ClassCastException if a raw provider supplies another type.
    return provideWorkManager((Context) appContextProvider.get(), (Logger) loggerProvider.get(), (LogcatLoggingLevel) logcatLoggingLevelProvider.get());
  }
}
