/*
 * Supplies the Calendar from CoreComponent.MainModule.Companion.provideCalendar. The factory has
 * no fields, so the one instance held in InstanceHolder serves every create() call, and each get()
 * asks the companion again and null-checks the result.
 */
package com.linkedin.audiencenetwork.core.internal.bindings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.Calendar;

public final class CoreComponent_MainModule_Companion_ProvideCalendarFactory implements Factory {
  public static CoreComponent_MainModule_Companion_ProvideCalendarFactory create() {
    return InstanceHolder.getInstance();
  }

  public static Calendar provideCalendar() {
    return Preconditions.checkNotNullFromProvides(CoreComponent.MainModule.Companion.provideCalendar());
  }

  @Override
  public Calendar get() {
    return provideCalendar();
  }

  /**
   * Holder-class idiom: the JVM creates INSTANCE when it first initializes this class, on the
   * first getInstance() call, and class initialization is thread-safe.
   */
  private static final class InstanceHolder {
    private static final CoreComponent_MainModule_Companion_ProvideCalendarFactory INSTANCE = new CoreComponent_MainModule_Companion_ProvideCalendarFactory();

    static CoreComponent_MainModule_Companion_ProvideCalendarFactory getInstance() {
      return InstanceHolder.INSTANCE;
    }
  }
}
