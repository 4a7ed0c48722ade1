/*
 * Builds the Firebase generate_lead event, carrying an optional value and a fixed AUD currency in
 * a Bundle created once at construction.
 */
package au.com.weltetro.android.analytics.events

import android.os.Bundle
import au.com.weltetro.android.analytics.providers.firebase.FirebaseTrackingEvent
import au.com.weltetro.android.putDoubleOrIgnore

data class GenerateLeadEvent(
    private val itemsValue: Double?
) : FirebaseTrackingEvent {

    // Firebase
    override val firebaseName: String = "generate_lead"

    override val firebaseBundle: Bundle = Bundle().apply {
        putDoubleOrIgnore("value", itemsValue)
        putString("currency", "AUD")
    }
}
