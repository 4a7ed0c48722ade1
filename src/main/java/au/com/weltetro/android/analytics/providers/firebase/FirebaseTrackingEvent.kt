/*
 * Marks tracking events that carry their own Firebase event name and parameter Bundle.
 */
package au.com.weltetro.android.analytics.providers.firebase

import android.os.Bundle

import au.com.weltetro.android.analytics.TrackingEvent

interface FirebaseTrackingEvent : TrackingEvent {
    val firebaseName: String
    val firebaseBundle: Bundle
}
