/*
 * Retrofit callback base that sorts each call outcome into success or failure for subclasses. A
 * response counts as success when it is an HTTP success and its body has error code 0, or when the
 * body is null and acceptNullResponse is set. Every other outcome goes through
 * handleFailedRequest: an API error code, a rejected null body, an HTTP error or a transport
 * failure. That method prints the trace, shows an error dialog and then calls onRequestFail.
 */
package au.com.weltetro.android.helpers

import android.content.Context

import au.com.weltetro.android.debugPrintStackTrace
import au.com.weltetro.android.models.APIResponse
import au.com.weltetro.android.showErrorDialog

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

abstract class ErrorHandlingCallback<T : APIResponse>(
    private val context: Context,
    private val acceptNullResponse: Boolean = true
) : Callback<T> {
    override fun onResponse(call: Call<T>, response: Response<T>) {
        if (response.isSuccessful) {
            val body = response.body()
            if (body != null) {
                if (body.error == 0) {
                    onRequestSuccess(response)
                    return
                } else {
                    // The message is built as code-message; for example, error 5 with message
                    // "Bad" gives "5-Bad".
                    handleFailedRequest(
                        response,
                        Throwable("${body.error}-${body.message}")
                    )
                }
            } else if (acceptNullResponse) {
                onRequestSuccess(response)
            } else {
                handleFailedRequest(response, Throwable("response body is null"))
            }
        } else {
            handleFailedRequest(response, Throwable("${response.code()}-${response.message()}"))
        }
    }

    private fun handleFailedRequest(response: Response<T>?, t: Throwable) {
        t.debugPrintStackTrace()
        showErrorDialog(context, t)
        onRequestFail(response, t)
    }

    /**
     * Transport failures have no response, so onRequestFail receives null here.
     */
    override fun onFailure(call: Call<T>, t: Throwable) = handleFailedRequest(null, t)

    abstract fun onRequestSuccess(response: Response<T>)

    abstract fun onRequestFail(response: Response<T>?, t: Throwable)
}
