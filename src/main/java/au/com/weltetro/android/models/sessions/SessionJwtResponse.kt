package au.com.weltetro.android.models.sessions

import au.com.weltetro.android.models.APIResponse

/**
 * Reply of session/session-jwt: a JWT for the current session.
 */
class SessionJwtResponse : APIResponse() {
    var jwt: String = ""
}
