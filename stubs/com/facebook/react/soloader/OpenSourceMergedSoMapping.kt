// Stand-in for React Native's OpenSourceMergedSoMapping: React Native's merged native libraries are
// not part of this build, so no library name is mapped.
package com.facebook.react.soloader

import com.facebook.soloader.ExternalSoMapping

object OpenSourceMergedSoMapping : ExternalSoMapping {
  override fun mapLibName(input: String): String = input

  override fun invokeJniOnload(libraryName: String) {}
}
