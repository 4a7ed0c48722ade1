package au.com.weltetro.android.analytics

/**
 * This interface is used to make each tracking provider accept its own tracking event
 */
interface TrackingEvent
