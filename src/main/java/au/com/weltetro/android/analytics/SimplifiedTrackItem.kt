/*
 * Keeps only an item's id and quantity for compact JSON output.
 */
package au.com.weltetro.android.analytics

class SimplifiedTrackItem(
    val id: String,
    val quantity: Long?
)
