/*
 * Records how a Promise was settled so a test can check it. resolve and reject store their
 * arguments in volatile fields, count the settlement and open a one-shot latch. await runs on the
 * test thread and polls that latch while idling Robolectric's main looper, so work that the code
 * under test posts there can run and settle the promise.
 */
package com.garretia.viggle

import android.os.Looper
import com.facebook.react.bridge.Promise
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import org.robolectric.Shadows.shadowOf

/** The JavaScript caller's side of a Promise: what it was settled with, and how often. */
class RecordingPromise : Promise {
  private val latch = CountDownLatch(1)
  /**
   * Counts every settlement, while the latch opens only once, so a promise settled twice shows 2
   * here.
   */
  val settlements = AtomicInteger()
  @Volatile var value: Any? = null
  @Volatile var code: String? = null
  @Volatile var message: String? = null

  override fun resolve(value: Any?) {
    this.value = value
    settled()
  }

  override fun reject(code: String, message: String?) {
    this.code = code
    this.message = message
    settled()
  }

  override fun reject(code: String, message: String?, throwable: Throwable?) = reject(code, message)

  private fun settled() {
    settlements.incrementAndGet()
    latch.countDown()
  }

  val isSettled: Boolean
    get() = latch.count == 0L

  /** Waits for the settlement, running the main looper's work meanwhile (called on the test thread). */
  fun await(seconds: Long = 120): RecordingPromise {
    val deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds)
    while (!latch.await(10, TimeUnit.MILLISECONDS)) {
      shadowOf(Looper.getMainLooper()).idle()
      check(System.nanoTime() < deadline) { "the promise was not settled" }
    }
    shadowOf(Looper.getMainLooper()).idle()
    return this
  }
}
