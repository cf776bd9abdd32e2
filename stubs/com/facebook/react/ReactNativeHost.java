// Stand-in for React Native's ReactNativeHost: names the packages whose native modules the React host
// creates.
package com.facebook.react;

import android.app.Application;
import java.util.List;

public abstract class ReactNativeHost {

  protected ReactNativeHost(Application application) {}

  public abstract boolean getUseDeveloperSupport();

  protected String getJSMainModuleName() {
    return "index.android";
  }

  protected abstract List<ReactPackage> getPackages();
}
