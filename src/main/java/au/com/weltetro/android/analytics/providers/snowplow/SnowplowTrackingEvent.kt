/*
 * Parsed Snowplow event, named from JSON key e, holding raw data and context JSON strings.
 */
package au.com.weltetro.android.analytics.providers.snowplow

import com.google.gson.annotations.SerializedName

data class SnowplowTrackingEvent(
    @SerializedName("e")
    val eventName: String,
    val data: String?,
    val context: String?
)
