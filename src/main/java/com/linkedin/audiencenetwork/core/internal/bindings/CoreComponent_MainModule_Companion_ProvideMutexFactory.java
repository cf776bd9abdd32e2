/*
 * Supplies a coroutine Mutex from CoreComponent.MainModule.Companion.provideMutex. The factory has
 * no state, so one instance in InstanceHolder is returned by every create().
 */
package com.linkedin.audiencenetwork.core.internal.bindings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.coroutines.sync.Mutex;

public final class CoreComponent_MainModule_Companion_ProvideMutexFactory implements Factory {
  public static CoreComponent_MainModule_Companion_ProvideMutexFactory create() {
    return InstanceHolder.getInstance();
  }

  public static Mutex provideMutex() {
    return Preconditions.checkNotNullFromProvides(CoreComponent.MainModule.Companion.provideMutex());
  }

  @Override
  public Mutex get() {
    // Nothing is cached here: each get() calls the companion again, so whether callers share one
    // Mutex depends on the companion or on scoping elsewhere.
    return provideMutex();
  }

  private static final class InstanceHolder {
    private static final CoreComponent_MainModule_Companion_ProvideMutexFactory INSTANCE = new CoreComponent_MainModule_Companion_ProvideMutexFactory();

    static CoreComponent_MainModule_Companion_ProvideMutexFactory getInstance() {
      return InstanceHolder.INSTANCE;
    }
  }
}
