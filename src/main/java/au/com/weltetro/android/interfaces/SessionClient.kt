package au.com.weltetro.android.interfaces

import au.com.weltetro.android.models.sessions.CreateSessionRequest
import au.com.weltetro.android.models.sessions.CreateSessionResponse
import au.com.weltetro.android.models.sessions.SessionJwtResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Interface for session endpoint
 */
interface SessionClient {

    /**
     * POST a request to create a new session
     * @param createSessionRequest session information
     */
    @POST("session/create/")
    fun createSession(@Body createSessionRequest: CreateSessionRequest): Call<CreateSessionResponse>

    /**
     * Get a JWT based on the current session
     */
    @POST("session/session-jwt")
    fun getSessionJwt(): Call<SessionJwtResponse>
}
