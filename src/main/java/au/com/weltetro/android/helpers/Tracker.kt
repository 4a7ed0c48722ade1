/*
 * Queues tracking events in memory and sends them in batches through TrackingClient. Copies are
 * kept in two files in app storage, so unsent events survive a restart. Events gather in
 * currentRequest. A flush moves that batch to pendingRequest, writes it to the fired file and
 * sends it, and only one batch is in flight at a time. When the call ends, a failed batch is
 * merged back into the queue, the queue file is rewritten and the fired file is deleted. configure
 * must run first, because it sets the context and restores both files.
 */
package au.com.weltetro.android.helpers

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log

import au.com.weltetro.android.interfaces.TrackingClient
import au.com.weltetro.android.models.APIResponse
import au.com.weltetro.android.models.trackings.TrackingEvent
import au.com.weltetro.android.models.trackings.TrackingRequest

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Tracker {
    companion object {
        @SuppressLint("StaticFieldLeak")
        private lateinit var appContext: Context
        /**
         * This is the batch being sent. While it is non-null, a flush is in flight and later
         * flushes leave events queued.
         */
        private var pendingRequest: TrackingRequest? = null
        private var currentRequest = TrackingRequest()

        /**
         * Fallback URLs copied into events that carry neither URL. They stay empty until
         * updateTrafficSource is called.
         */
        private var referrerURL = ""
        private var pageURL = ""

        private const val TAG = "Tracker"

        private const val MAX_PENDING_EVENTS = 200
        private const val CURRENT_EVENTS_FILE_NAME = "sp_current.txt"
        private const val FIRED_EVENTS_FILE_NAME = "sp_fired.txt"

        // call this before any trackEvent();
        // if pending events were not cleared (flushed), load them all into 'current'
        fun configure(appContext: Context) {
            Tracker.appContext = appContext

            // Restores queued events, then adds the events from a batch that was fired but never
            // finished, so an interrupted send is retried.
            currentRequest.loadCache(CURRENT_EVENTS_FILE_NAME, appContext)
            val fullUnflushedEvents: TrackingRequest =
                TrackingRequest().loadCache(FIRED_EVENTS_FILE_NAME, appContext)
            currentRequest.mergeEvents(fullUnflushedEvents)
        }

        // fallback traffic source for events that carry none
        fun updateTrafficSource(referrerURL: String, pageURL: String) {
            Tracker.referrerURL = referrerURL
            Tracker.pageURL = pageURL

            Log.d(TAG, String.format("Updated traffic source to: %s, %s", referrerURL, pageURL))
        }

        /**
         * Returns the batch to send, or null when the queue is empty or a send is still pending.
         * When it returns a batch, the queue is replaced by the result of rotateRequest.
         */
        private fun prepareFlush(): TrackingRequest? {
            var request: TrackingRequest? = null
            if (currentRequest.events.isNotEmpty() && pendingRequest == null) {
                pendingRequest = currentRequest
                currentRequest = pendingRequest!!.rotateRequest()
                request = pendingRequest
            }
            return request
        }

        /**
         * Failed events rejoin the queue before the queue file is rewritten. The fired file is
         * deleted only after that, on the same one-at-a-time cache dispatcher, so a failed batch
         * is saved again before its fired copy goes.
         */
        fun finishFlush(isSuccess: Boolean) {
            val request = pendingRequest
            if (request != null) {
                if (!isSuccess) {
                    currentRequest.mergeEvents(request)
                }
                currentRequest.cacheRequest(CURRENT_EVENTS_FILE_NAME, appContext)
                pendingRequest = null
                request.clearCache(FIRED_EVENTS_FILE_NAME, appContext)
            }
        }

        fun flush() {
            val request = prepareFlush()
            if (request != null) {
                // Written before the send, so a crash during the request leaves the batch for
                // configure to restore.
                request.cacheRequest(FIRED_EVENTS_FILE_NAME, appContext)
                APIHelper.createDefaultApiService(TrackingClient::class.java, appContext)
                    .trackEvents(request).enqueue(object : Callback<APIResponse> {
                        override fun onFailure(call: Call<APIResponse>, t: Throwable) {
                            finishFlush(false)
                        }

                        override fun onResponse(
                            call: Call<APIResponse>, response: Response<APIResponse>
                        ) {
                            // Success needs an HTTP success with either no body or a body whose
                            // isSuccess is true. For example, a 500 response or a body flagged
                            // unsuccessful puts the batch back in the queue.
                            var isSuccess = false
                            if (response.isSuccessful) {
                                val apiResponse = response.body()
                                if (apiResponse == null || apiResponse.isSuccess()) {
                                    isSuccess = true
                                }
                            }
                            finishFlush(isSuccess)
                        }
                    })
            }
        }

        fun trackEvent(event: TrackingEvent) {
            trackEvent(event, true)
        }

        private fun injectTrafficSourceIfNeeded(event: TrackingEvent) {
            // Both URLs are filled only when both are empty, so an event carrying just one URL
            // keeps it and gets nothing added.
            if (event.referrerURL.isEmpty() && event.pageURL.isEmpty()) {
                event.referrerURL = referrerURL
                event.pageURL = pageURL
            }
        }

        fun trackEvent(event: TrackingEvent, injectTrafficSource: Boolean) {
            if (injectTrafficSource) {
                injectTrafficSourceIfNeeded(event)
            }
            // The oldest queued event is dropped once MAX_PENDING_EVENTS are waiting.
            if (currentRequest.events.size >= MAX_PENDING_EVENTS) {
                // For example, with 200 events queued, the first is removed and the new event
                // brings the count back to 200.
                currentRequest.events.removeAt(0)
            }
            currentRequest.events.add(event)
            // Each tracked event starts a send at once. If a batch is already in flight, the event
            // simply stays queued.
            flush()
            // Cached after flush has handed the batch off (to the fired file), so no event is in both.
            currentRequest.cacheRequest(CURRENT_EVENTS_FILE_NAME, appContext)
        }
    }
}
