/*
 * Gson model for a product-view payload, wrapping one product under data.product, whose item adds
 * a category to the fields it overrides from ProductItemSnowplowTrackingEventData.
 */
package au.com.weltetro.android.analytics.providers.snowplow

import com.google.gson.annotations.SerializedName

data class ProductViewSnowplowTrackingEventData(

    val data: ProductViewData
) {
    data class ProductViewData(
        val product : ProductViewItem
    ){
        /**
         * The JSON keys product_id and brand_name map by annotation, and the other fields match
         * their property names.
         */
        data class ProductViewItem(
            @SerializedName("product_id")
            override val productId: String,
            override val title: String?,
            override val price: Double?,
            @SerializedName("brand_name")
            override val brandName: String?,
            val category: String?
        ): ProductItemSnowplowTrackingEventData
    }
}
