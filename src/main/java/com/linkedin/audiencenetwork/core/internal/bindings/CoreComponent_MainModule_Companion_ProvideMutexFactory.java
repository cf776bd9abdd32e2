package com.linkedin.audiencenetwork.core.internal.bindings;

import o3.c_2;
import o3.e_2;

/**
 * create() returns one shared factory, but get() calls provideMutex() on every call. Whether the
 * mutex itself is shared is not decided here.
 */
public final class CoreComponent_MainModule_Companion_ProvideMutexFactory implements c_2 {
  public static CoreComponent_MainModule_Companion_ProvideMutexFactory create() {
    return InstanceHolder.getInstance();
  }

  public static l5.a_2 provideMutex() {
    return e_2.c(CoreComponent.MainModule.Companion.provideMutex());
  }

  @Override
  public l5.a_2 get() {
    return provideMutex();
  }

  private static final class InstanceHolder {
    private static final CoreComponent_MainModule_Companion_ProvideMutexFactory INSTANCE = new CoreComponent_MainModule_Companion_ProvideMutexFactory();

    static CoreComponent_MainModule_Companion_ProvideMutexFactory getInstance() {
      return InstanceHolder.INSTANCE;
    }
  }
}
