/*
 * Links each system share sheet to the JS promise that opened it. A caller takes a token from
 * nextToken and registers the promise under it, and the chosen-app broadcast then resolves that
 * promise with success true and the package name. Each report removes the promise before resolving
 * it, so the first report to arrive settles it and the other finds nothing.
 */
package com.garretia.viggle.Utils

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * Holds each system share sheet's promise by its token until the sheet reports the chosen app or
 * closes. A promise leaves the tracker when it is settled, so each is settled once.
 */
object SystemShareTracker {
  private val lastToken = AtomicInteger()
  private val promisesByToken = ConcurrentHashMap<Int, Promise>()

  /**
   * Tokens start at 1 and rise by one per call from any thread.
   */
  fun nextToken(): Int = lastToken.incrementAndGet()

  fun registerPromise(token: Int, promise: Promise) {
    promisesByToken[token] = promise
  }

  /** Drops the promise without settling it. */
  fun removePromise(token: Int) {
    promisesByToken.remove(token)
  }

  fun clear() {
    promisesByToken.clear()
  }

  /** The chooser's broadcast: the share with this token went to packageName. */
  fun handleChosen(token: Int, packageName: String?) {
    promisesByToken.remove(token)?.resolve(Arguments.createMap().apply {
      putBoolean("success", true)
      putString("packageName", packageName)
    })
  }

  /**
   * The chooser's activity result. A share whose target was not reported by then counts as not
   * shared, whatever the result code.
   */
  fun handleActivityResult(resultCode: Int) {
    // The result carries no token, so every share still waiting is resolved. ConcurrentHashMap
    // allows removal while its keys are iterated, and a null from remove skips a token that
    // handleChosen took meanwhile.
    for (token in promisesByToken.keys) {
      promisesByToken.remove(token)?.resolve(Arguments.createMap().apply {
        putBoolean("success", false)
      })
    }
  }
}
