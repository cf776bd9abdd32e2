/*
 * Buffers telemetry events in three queues split by severity and posts each queue as one batch. A
 * queue is sent when it reaches its threshold, when the caller forces it, or when the app
 * component callback registered at construction fires. reportEvent logs the event, serializes it
 * to a JsonObject, appends it under that queue's lock and may call sendEvents. sendEvents launches
 * an IO coroutine that drains the queue, builds a POST request carrying the SDK client JSON, and
 * hands it to the network service; on failure the batch goes back to the front of its queue.
 * shutdown empties all three queues on the IO context.
 */
package com.linkedin.audiencenetwork.core.internal.telemetry

import com.linkedin.audiencenetwork.core.CoreService
import com.linkedin.audiencenetwork.core.CoroutineContextType
import com.linkedin.audiencenetwork.core.ModuleType
import com.linkedin.audiencenetwork.core.data.LanSdkDataProvider
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler
import com.linkedin.audiencenetwork.core.internal.networking.HttpRequestGenerator
import com.linkedin.audiencenetwork.core.logging.Logger
import com.linkedin.audiencenetwork.core.networking.HttpRequest
import com.linkedin.audiencenetwork.core.networking.HttpResponse
import com.linkedin.audiencenetwork.core.networking.HttpResponseListener
import com.linkedin.audiencenetwork.core.networking.NetworkService
import com.linkedin.audiencenetwork.core.telemetry.TelemetryEvent
import com.linkedin.audiencenetwork.core.telemetry.TelemetryEventSeverity
import com.linkedin.audiencenetwork.core.telemetry.TelemetryService
import javax.inject.Provider
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import org.json.JSONObject

/**
 * The LanSdkDataProvider comes through a Provider and is resolved with get() inside each send
 * coroutine, never at construction.
 */
class TelemetryServiceImpl(
    @ModuleType(value = "CORE_MODULE") private val logger: Logger,
    coreService: CoreService,
    private val networkService: NetworkService,
    private val liUncaughtExceptionHandler: LiUncaughtExceptionHandler,
    @CoroutineContextType(value = "IO_COROUTINE_CONTEXT") private val ioCoroutineContext: CoroutineContext,
    private val lanSdkDataProvider: Provider<LanSdkDataProvider>,
) : TelemetryService {
    /**
     * Initial capacities match the flush thresholds used in reportEvent (15, 10, 5). A queue can
     * grow past them because failed sends keep their events. Each queue is changed and copied only
     * while its own lock is held, as reporting threads and IO coroutines share it.
     */
    private val infoEventsBufferQueue = ArrayDeque<JsonObject>(15)
    private val warningEventsBufferQueue = ArrayDeque<JsonObject>(10)
    private val criticalEventsBufferQueue = ArrayDeque<JsonObject>(5)

    init {
        // Every time the core service invokes this callback, all three queues are flushed. The
        // queues are already built at this point, because property initializers and init blocks
        // run in declaration order.
        coreService.addAppComponentCallback { forceSendEvents() }
    }

    private fun logEvent(
        event: TelemetryEvent,
        forceSend: Boolean,
    ) {
        // One message lambda is shared by every severity; only the log level chosen below differs.
        val msg = { "reportEvent(forceSend: $forceSend) called for $event" }
        // INFO maps to info, WARNING to warn and CRITICAL to error. Any other severity is not
        // logged here and is also not buffered by reportEvent.
        when (event.severity) {
            TelemetryEventSeverity.INFO -> logger.info(TelemetryServiceImpl::class.java.simpleName, msg)
            TelemetryEventSeverity.WARNING -> logger.warn(TelemetryServiceImpl::class.java.simpleName, msg)
            TelemetryEventSeverity.CRITICAL -> logger.error(TelemetryServiceImpl::class.java.simpleName, msg)
            else -> {}
        }
    }

    private fun sendEvents(eventsBufferQueue: ArrayDeque<JsonObject>) {
        // This return only skips launching a coroutine. The queue can still be empty by the time
        // the coroutine runs, and the check after draining handles that case.
        if (eventsBufferQueue.isEmpty()) {
            return
        }

        // The queue is read and serialized when the coroutine runs, not when sendEvents is called,
        // so events added in between go into the same request. The request takes its events out of
        // the queue, so a send that starts while this one is in flight sends only newer events.
        CoroutineScope(ioCoroutineContext).launch {
            // Copying and clearing happen in one synchronized block, so no event added by
            // reportEvent falls between them and is lost or sent twice. For example, 15 queued
            // INFO events become a 15-element list and leave an empty queue.
            val events = synchronized(eventsBufferQueue) { eventsBufferQueue.toList().also { eventsBufferQueue.clear() } }
            // When two sends are launched close together, the second finds the queue already
            // drained by the first and returns here.
            if (events.isEmpty()) return@launch
            val lanSdkClientInJSONFormat = lanSdkDataProvider.get().getLanSdkClientInJSONFormat()
            // "events" is the list's toString(), which prints its JsonObject entries as a
            // bracketed, comma-separated list, e.g. [{...}, {...}].
            val request =
                HttpRequestGenerator.generate(
                    method = HttpRequest.Method.POST,
                    endpoint = "/lanSdkTelemetryEvents",
                    additionalHeaders = mapOf("X-RestLi-Method" to "action"),
                    contentType = "application/json",
                    queryParameters = mapOf("action" to "submit"),
                    body = mapOf("lanSdkClient" to lanSdkClientInJSONFormat, "events" to events.toString()),
                    uncaughtExceptionHandler = liUncaughtExceptionHandler,
                )

            // The response is parsed as a JSONObject, but its content is only logged.
            networkService.execute(
                httpRequest = request,
                httpResponseListener =
                    object : HttpResponseListener<JSONObject> {
                        override fun onSuccess(response: HttpResponse<JSONObject>) {
                            logger.debug(TelemetryServiceImpl::class.java.simpleName, { "onSuccess(response: $response)" })
                            // The batch left the queue when the request was built. On failure its
                            // events go back to the front of the queue and are resent with the next
                            // batch of that severity.
                        }

                        override fun onFailure(
                            reason: String,
                            httpStatusCode: Int,
                        ) {
                            logger.warn(TelemetryServiceImpl::class.java.simpleName, {
                                "Failed to send events to the server; reason: $reason, httpStatusCode: $httpStatusCode"
                            })
                            // Putting the events back at index 0 keeps them ahead of events queued
                            // since. For example, if [a, b] failed while c arrived, the queue
                            // becomes [a, b, c].
                            synchronized(eventsBufferQueue) { eventsBufferQueue.addAll(0, events) }
                        }
                    },
                clazz = JSONObject::class.java,
            )
        }
    }

    /**
     * Queues are flushed in the order INFO, WARNING, CRITICAL, whatever their sizes. sendEvents
     * only launches a coroutine, so this method returns before any request is sent, and the logged
     * sizes may differ from what is finally posted.
     */
    override fun forceSendEvents() {
        logger.debug(TelemetryServiceImpl::class.java.simpleName, { "forceSendEvents() called" })

        logger.debug(TelemetryServiceImpl::class.java.simpleName, { "Dispatching ${infoEventsBufferQueue.size} INFO events to the server" })
        sendEvents(infoEventsBufferQueue)

        logger.debug(TelemetryServiceImpl::class.java.simpleName, { "Dispatching ${warningEventsBufferQueue.size} WARNING events to the server" })
        sendEvents(warningEventsBufferQueue)

        logger.debug(TelemetryServiceImpl::class.java.simpleName, { "Dispatching ${criticalEventsBufferQueue.size} CRITICAL events to the server" })
        sendEvents(criticalEventsBufferQueue)
    }

    override fun reportEvent(
        event: TelemetryEvent,
        forceSend: Boolean,
    ) {
        logEvent(event, forceSend)
        // If the serializer produced anything other than a JSON object, the jsonObject accessor
        // would throw IllegalArgumentException.
        val jsonEvent = Json.encodeToJsonElement(TelemetryEvent.serializer(), event).jsonObject
        when (event.severity) {
            TelemetryEventSeverity.INFO -> {
                synchronized(infoEventsBufferQueue) { infoEventsBufferQueue.add(jsonEvent) }
                // The 15th buffered INFO event brings the size to 15 and triggers a send, while
                // forceSend sends even a single event. Only this severity's queue is touched.
                if (infoEventsBufferQueue.size >= 15 || forceSend) {
                    logger.debug(TelemetryServiceImpl::class.java.simpleName, { "Dispatching ${infoEventsBufferQueue.size} INFO events to the server" })
                    sendEvents(infoEventsBufferQueue)
                }
            }
            TelemetryEventSeverity.WARNING -> {
                synchronized(warningEventsBufferQueue) { warningEventsBufferQueue.add(jsonEvent) }
                // WARNING flushes at 10 events, fewer than INFO's 15.
                if (warningEventsBufferQueue.size >= 10 || forceSend) {
                    logger.debug(TelemetryServiceImpl::class.java.simpleName, { "Dispatching ${warningEventsBufferQueue.size} WARNING events to the server" })
                    sendEvents(warningEventsBufferQueue)
                }
            }
            TelemetryEventSeverity.CRITICAL -> {
                synchronized(criticalEventsBufferQueue) { criticalEventsBufferQueue.add(jsonEvent) }
                // CRITICAL has the smallest threshold, 5, so the most severe events wait in the
                // shortest batches.
                if (criticalEventsBufferQueue.size >= 5 || forceSend) {
                    logger.debug(TelemetryServiceImpl::class.java.simpleName, { "Dispatching ${criticalEventsBufferQueue.size} CRITICAL events to the server" })
                    sendEvents(criticalEventsBufferQueue)
                }
            }
            else -> {}
        }
    }

    /**
     * Unsent events are dropped without being posted, and the queues stay usable, so later
     * reportEvent calls keep buffering. A batch already drained by a running send is not touched
     * here and can still be put back by onFailure.
     */
    override fun shutdown() {
        CoroutineScope(ioCoroutineContext).launch {
            logger.debug(TelemetryServiceImpl::class.java.simpleName, { "shutdown() called" })
            synchronized(infoEventsBufferQueue) { infoEventsBufferQueue.clear() }
            synchronized(warningEventsBufferQueue) { warningEventsBufferQueue.clear() }
            synchronized(criticalEventsBufferQueue) { criticalEventsBufferQueue.clear() }
        }
    }
}
