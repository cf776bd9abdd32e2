/*
 * Supplies a java.util.concurrent ReentrantLock from the companion's provideReentrantLock. It
 * takes no inputs, so a single instance in InstanceHolder serves every create() call.
 */
package com.linkedin.audiencenetwork.core.internal.bindings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.concurrent.locks.ReentrantLock;

public final class CoreComponent_MainModule_Companion_ProvideReentrantLockFactory implements Factory {
  public static CoreComponent_MainModule_Companion_ProvideReentrantLockFactory create() {
    return InstanceHolder.getInstance();
  }

  public static ReentrantLock provideReentrantLock() {
    return Preconditions.checkNotNullFromProvides(CoreComponent.MainModule.Companion.provideReentrantLock());
  }

  @Override
  public ReentrantLock get() {
    // This class caches no lock; each get() asks the companion again and null-checks the result.
    return provideReentrantLock();
  }

  private static final class InstanceHolder {
    private static final CoreComponent_MainModule_Companion_ProvideReentrantLockFactory INSTANCE = new CoreComponent_MainModule_Companion_ProvideReentrantLockFactory();

    static CoreComponent_MainModule_Companion_ProvideReentrantLockFactory getInstance() {
      return InstanceHolder.INSTANCE;
    }
  }
}
