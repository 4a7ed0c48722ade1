/*
 * Product fields shared by the checkout and list-interaction payload classes.
 */
package au.com.weltetro.android.analytics.providers.snowplow

interface ProductItemSnowplowTrackingEventData {

    val productId: String
    val title: String?
    val price: Double?
    val brandName: String?

}
