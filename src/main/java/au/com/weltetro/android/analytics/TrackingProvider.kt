package au.com.weltetro.android.analytics

/**
 * registerCustomerId accepts null, so implementations must handle it.
 */
interface TrackingProvider {
    /**
     * Sends a tracking event to this tracking provider
     */
    fun track(trackingEvent: TrackingEvent)

    /**
     * Registers the customer ID to this tracking provider
     */
    fun registerCustomerId(customerId: String?)
}
