package com.linkedin.audiencenetwork.core.internal.bindings;

import l5.d_2;

import o3.c_2;
import o3.e_2;

/**
 * One factory instance serves all create() calls through InstanceHolder. get() calls
 * provideSemaphore() each time, so this class does not make the d_2 value shared.
 */
public final class CoreComponent_MainModule_Companion_ProvideSemaphoreFactory implements c_2 {
  public static CoreComponent_MainModule_Companion_ProvideSemaphoreFactory create() {
    return InstanceHolder.getInstance();
  }

  public static d_2 provideSemaphore() {
    return e_2.c(CoreComponent.MainModule.Companion.provideSemaphore());
  }

  @Override
  public d_2 get() {
    return provideSemaphore();
  }

  private static final class InstanceHolder {
    private static final CoreComponent_MainModule_Companion_ProvideSemaphoreFactory INSTANCE = new CoreComponent_MainModule_Companion_ProvideSemaphoreFactory();

    static CoreComponent_MainModule_Companion_ProvideSemaphoreFactory getInstance() {
      return InstanceHolder.INSTANCE;
    }
  }
}
