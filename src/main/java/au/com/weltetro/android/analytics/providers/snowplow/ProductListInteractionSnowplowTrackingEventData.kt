/*
 * Gson model of a list-interaction data payload, holding the common product fields plus the name
 * of the list.
 */
package au.com.weltetro.android.analytics.providers.snowplow

import com.google.gson.annotations.SerializedName

data class ProductListInteractionSnowplowTrackingEventData(
    @SerializedName("product_id") override val productId: String,
    override val title: String?,
    override val price: Double?,
    @SerializedName("brand_name") override val brandName: String?,
    @SerializedName("list_name") val listName: String
) : ProductItemSnowplowTrackingEventData
