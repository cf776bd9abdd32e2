/*
 * Supplies the SDK version string from CoreComponent.MainModule.Companion.provideLanSdkVersion,
 * which takes no inputs. A single stateless instance in InstanceHolder serves all create() calls.
 */
package com.linkedin.audiencenetwork.core.internal.bindings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CoreComponent_MainModule_Companion_ProvideLanSdkVersionFactory implements Factory {
  public static CoreComponent_MainModule_Companion_ProvideLanSdkVersionFactory create() {
    return InstanceHolder.getInstance();
  }

  public static String provideLanSdkVersion() {
    // checkNotNullFromProvides rejects a null version with NullPointerException.
    return Preconditions.checkNotNullFromProvides(CoreComponent.MainModule.Companion.provideLanSdkVersion());
  }

  @Override
  public String get() {
    // Each get() calls the companion again; this factory keeps no copy of the value.
    return provideLanSdkVersion();
  }

  private static final class InstanceHolder {
    private static final CoreComponent_MainModule_Companion_ProvideLanSdkVersionFactory INSTANCE = new CoreComponent_MainModule_Companion_ProvideLanSdkVersionFactory();

    static CoreComponent_MainModule_Companion_ProvideLanSdkVersionFactory getInstance() {
      return InstanceHolder.INSTANCE;
    }
  }
}
