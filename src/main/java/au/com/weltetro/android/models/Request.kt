package au.com.weltetro.android.models

/**
 * Model class for an abstract API request.
 *
 * Base class for data sent from the client.
 */

open class Request
