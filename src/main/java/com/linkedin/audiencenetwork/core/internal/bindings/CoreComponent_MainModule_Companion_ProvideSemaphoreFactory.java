package com.linkedin.audiencenetwork.core.internal.bindings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.coroutines.sync.Semaphore;

/**
 * One factory instance serves all create() calls through InstanceHolder. get() calls
 * provideSemaphore() each time, so this class does not make the Semaphore shared.
 */
public final class CoreComponent_MainModule_Companion_ProvideSemaphoreFactory implements Factory {
  public static CoreComponent_MainModule_Companion_ProvideSemaphoreFactory create() {
    return InstanceHolder.getInstance();
  }

  public static Semaphore provideSemaphore() {
    return Preconditions.checkNotNullFromProvides(CoreComponent.MainModule.Companion.provideSemaphore());
  }

  @Override
  public Semaphore get() {
    return provideSemaphore();
  }

  private static final class InstanceHolder {
    private static final CoreComponent_MainModule_Companion_ProvideSemaphoreFactory INSTANCE = new CoreComponent_MainModule_Companion_ProvideSemaphoreFactory();

    static CoreComponent_MainModule_Companion_ProvideSemaphoreFactory getInstance() {
      return InstanceHolder.INSTANCE;
    }
  }
}
