/*
 * Gson model of add_to_cart event data. Snake_case JSON keys map to the annotated fields, while
 * title and price are read under their own names.
 */
package au.com.weltetro.android.analytics.providers.snowplow

import com.google.gson.annotations.SerializedName

data class AddToCartSnowplowTrackingEventData(
    @SerializedName("product_id")
    override val productId: String,
    override val title: String?,
    override val price: Double?,
    @SerializedName("brand_name")
    override val brandName: String?,
    @SerializedName("add_to_cart_success")
    val addToCartSuccess: Boolean
) : ProductItemSnowplowTrackingEventData
