// Stand-in for the PackageList that React Native's autolinking generates. Nothing is autolinked here,
// so the list starts empty and MainApplication adds the project's own packages.
package com.facebook.react;

import java.util.ArrayList;

public class PackageList {

  public PackageList(ReactNativeHost reactNativeHost) {}

  public ArrayList<ReactPackage> getPackages() {
    return new ArrayList<>();
  }
}
