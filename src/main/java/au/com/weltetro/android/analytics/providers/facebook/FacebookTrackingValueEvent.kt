/*
 * Adds a value that the Facebook provider logs with the event name.
 */
package au.com.weltetro.android.analytics.providers.facebook

interface FacebookTrackingValueEvent : FacebookTrackingEvent {

    val facebookValueToSum: Double
}
