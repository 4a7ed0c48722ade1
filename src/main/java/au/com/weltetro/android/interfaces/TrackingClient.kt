package au.com.weltetro.android.interfaces

import au.com.weltetro.android.models.APIResponse
import au.com.weltetro.android.models.trackings.TrackingRequest
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Interface for tracking endpoint
 */
interface TrackingClient {

    /**
     * POST a request to track events
     * @param request tracking events list
     */
    @POST("tracking")
    fun trackEvents(@Body request: TrackingRequest): Call<APIResponse>
}
