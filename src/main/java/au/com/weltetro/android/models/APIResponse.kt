package au.com.weltetro.android.models

/**
 * Model class for an abstract API response
 */
open class APIResponse {
    /**
     * error code (0 = no error)
     */
    var error: Int = 0

    /**
     * error message
     */
    var message: String = ""

    /**
     * used to check success, when {@link error} field is 0, it's success
     * @return true if response has no error
     */
    fun isSuccess(): Boolean {
        // Any nonzero error code counts as failure; message is not checked here.
        return error == 0
    }
}
