/*
 * Builds AccessTokenBuilder objects for Dagger. The factory keeps a logger provider and a clock
 * provider, and each get() takes one value from each and passes them to the constructor through
 * newInstance.
 */
package com.linkedin.audiencenetwork.core.internal.auth;

import com.linkedin.audiencenetwork.core.Clock;
import com.linkedin.audiencenetwork.core.logging.Logger;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AccessTokenBuilder_Factory implements Factory {
  private final Provider loggerProvider;

  private final Provider clockProvider;

  public AccessTokenBuilder_Factory(Provider loggerProvider, Provider clockProvider) {
    this.loggerProvider = loggerProvider;
    this.clockProvider = clockProvider;
  }

  public static AccessTokenBuilder_Factory create(Provider loggerProvider,
      Provider clockProvider) {
    return new AccessTokenBuilder_Factory(loggerProvider, clockProvider);
  }

  public static AccessTokenBuilder newInstance(Logger logger, Clock clock) {
    return new AccessTokenBuilder(logger, clock);
  }

  @Override
  public AccessTokenBuilder get() {
    // Provider is used as a raw type, so each value comes back as Object and is cast here; a
    // provider that supplies another type fails at this line with ClassCastException.
    return newInstance((Logger) loggerProvider.get(), (Clock) clockProvider.get());
  }
}
