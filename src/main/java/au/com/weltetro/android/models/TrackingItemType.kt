/*
 * Lists the kinds of tracked events: push notifications, cart changes, impressions, clicks,
 * catalogue views and others.
 */
package au.com.weltetro.android.models

enum class TrackingItemType {
    PUSH_NOTIFICATION_OPEN,
    PUSH_NOTIFICATION_RECEIVED,
    ADD_TO_CART,
    REMOVE_FROM_CART,
    EVENT_IMPRESSION,
    EVENT_CLICK,
    CATALOGUE_VIEW,
    STRUCTURED_EVENT,
    PRODUCT_LIST_INTERACTION
}
