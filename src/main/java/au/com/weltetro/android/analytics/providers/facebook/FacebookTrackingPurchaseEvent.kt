/*
 * Adds the purchase amount that the Facebook provider logs in Australian dollars.
 */
package au.com.weltetro.android.analytics.providers.facebook

import java.math.BigDecimal

interface FacebookTrackingPurchaseEvent : FacebookTrackingEvent {

    val facebookPurchaseAmount: BigDecimal
}
