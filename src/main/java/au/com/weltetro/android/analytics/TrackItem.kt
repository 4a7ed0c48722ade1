/*
 * Product line used in events; only id is required, the rest nullable.
 */
package au.com.weltetro.android.analytics

data class TrackItem(
    val id: String,
    val name: String?,
    val price: Double?,
    val brand: String?,
    val quantity: Long?,
    val category: String?
)
