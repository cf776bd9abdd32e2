/*
 * Adapts a transport-independent HttpRequest into a Volley request and turns raw Volley responses
 * into typed HttpResponse values for an HttpResponseListener. Volley reads the body, content type
 * and headers from the wrapped request. On a worker thread it then calls parseNetworkResponse,
 * which picks a decoding from the expected class. Volley then calls deliverResponse or
 * deliverError, and both launch the listener call in a new coroutine on the IO context instead of
 * running it on Volley's delivery thread. Parse failures are reported to the exception handler and
 * returned as ParseError.
 */
package com.linkedin.audiencenetwork.networking.internal

import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.HttpHeaderParser
import com.google.gson.Gson
import com.linkedin.audiencenetwork.core.CoroutineContextType
import com.linkedin.audiencenetwork.core.data.DataModel
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler
import com.linkedin.audiencenetwork.core.logging.Logger
import com.linkedin.audiencenetwork.core.networking.HttpRequest
import com.linkedin.audiencenetwork.core.networking.HttpResponse
import com.linkedin.audiencenetwork.core.networking.HttpResponseListener
import com.linkedin.audiencenetwork.core.telemetry.TelemetryService

import java.io.ByteArrayInputStream
import java.nio.charset.Charset

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import kotlin.coroutines.CoroutineContext
import kotlin.text.Charsets

import org.json.JSONObject

/**
 * A Volley request implementation
 *
 * @param request The Ad Network internal request object
 * @param listener The listener on which the success or failure is called
 * @param responseClass The expected class of the request response
 * @param liUncaughtExceptionHandler The LiUncaughtExceptionHandler used to report errors
 * @param logger The Logger used to log debug messages
 * @param gson The Gson instance to use to parse the response
 * @param ioCoroutineContext The coroutine context in which launching coroutines is safe for IO.
 * @param telemetryService The telemetry service for recording metrics.
 */
@Suppress("LongParameterList")
internal class VolleyHttpRequest<T>(
    private val request: HttpRequest,
    internal val listener: HttpResponseListener<T>,
    private val responseClass: Class<T>,
    private val liUncaughtExceptionHandler: LiUncaughtExceptionHandler?,
    private val logger: Logger?,
    private val gson: Gson,
    @CoroutineContextType("IO_COROUTINE_CONTEXT")
    private val ioCoroutineContext: CoroutineContext,
    telemetryService: TelemetryService
) : Request<HttpResponse<T>>(request.method.ordinal, request.url, Response.ErrorListener { }) {

    // Retrying is opted into per request; without the flag, Volley's default retry policy from
    // Request stays in place.
    init {
        if (request.shouldRetryRequest) {
            retryPolicy = VolleyRetryPolicy(
                telemetryService = telemetryService
            )
            // Connection and server errors are retried only on this path, under the
            // telemetry-aware policy set above.
            setShouldRetryConnectionErrors(true)
            setShouldRetryServerErrors(true)
        }
    }

    // A null error produces no callback. The full stack trace becomes the failure message. The
    // status-code overload is used only when Volley got an HTTP reply: a 503 reply calls
    // onFailure(trace, 503), while a timeout with no response calls onFailure(trace).
    override fun deliverError(error: VolleyError?) {
        CoroutineScope(ioCoroutineContext).launch {
            error?.let {
                val code = it.networkResponse?.statusCode
                val message = it.stackTraceToString()
                code?.let { listener.onFailure(message, code) } ?: listener.onFailure(message)
            }
        }
    }

    // With no body or no content block, an empty array is sent. The block is invoked on every call
    // and encoded with the platform default charset, not UTF-8.
    override fun getBody(): ByteArray {
        return request.body?.contentBlock?.invoke()?.toByteArray(Charset.defaultCharset())
            ?: ByteArray(0)
    }

    override fun getBodyContentType(): String {
        return request.body?.contentType ?: super.getBodyContentType()
    }

    // Headers are passed through unchanged, so the wrapped request alone decides what is sent.
    override fun getHeaders(): Map<String, String?> {
        return request.headers
    }

    // A null response becomes a ParseError. Otherwise the decoded body is wrapped with the status
    // code and headers, and the cache headers are parsed for Volley's cache entry.
    override fun parseNetworkResponse(response: NetworkResponse?): Response<HttpResponse<T>> {
        return try {
            val result = response?.let {
                logger?.debug("VolleyHttpRequest") {
                    "parseNetworkResponse() called; response: ${it.data}"
                }
                Response.success(
                    HttpResponse(
                        it.statusCode,
                        it.headers,
                        parseNetworkResponse(
                            it,
                            responseClass
                        )
                    ),
                    HttpHeaderParser.parseCacheHeaders(it)
                )
            }
            result ?: Response.error(ParseError(response))
        } catch (e: Exception) {
            liUncaughtExceptionHandler?.reportNonFatalAndThrowInDebug("VolleyHttpRequest", cause = e)
            Response.error(ParseError(e))
        }
    }

    override fun deliverResponse(response: HttpResponse<T>) {
        CoroutineScope(ioCoroutineContext).launch {
            listener.onSuccess(response)
        }
    }

    // Branch order decides the decoding. String and JSONObject are matched by instance test, then
    // DataModel subtypes and ByteArray by assignability. Any other class receives a
    // ByteArrayInputStream through an unchecked cast.
    @Suppress("ComplexMethod", "UNCHECKED_CAST")
    private fun parseNetworkResponse(
        response: NetworkResponse,
        responseClass: Class<T>
    ): T? {
        return when {
            responseClass.isInstance("") -> {
                logger?.debug("VolleyHttpRequest") { "Parsing response as String" }
                String(response.data, charset = Charsets.UTF_8) as T
            }
            responseClass.isInstance(JSONObject()) -> {
                logger?.debug("VolleyHttpRequest") { "Parsing response as JSONObject" }
                val jsonString =
                    String(response.data, charset = Charsets.UTF_8)
                // An empty body yields a null payload rather than a JSONObject parse exception.
                if (jsonString.isNotEmpty()) JSONObject(jsonString) as T
                else null
            }
            DataModel::class.java.isAssignableFrom(responseClass) -> {
                logger?.debug("VolleyHttpRequest") { "Parsing response as " + responseClass.simpleName + "} data model" }
                val json = String(response.data, Charsets.UTF_8)
                // Gson returns null for an empty body, so the payload can be null here as well.
                gson.fromJson(json, responseClass)
            }
            ByteArray::class.java.isAssignableFrom(responseClass) -> {
                logger?.debug("VolleyHttpRequest") { "Parsing response as ByteArray" }
                (response.data ?: return null) as T
            }
            else -> {
                logger?.debug("VolleyHttpRequest") { "Parsing response as ByteArrayInputStream" }
                ByteArrayInputStream(response.data) as T
            }
        }
    }
}
