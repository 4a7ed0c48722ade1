/*
 * Currency code used for the currency parameter in event bundles.
 */
package au.com.weltetro.android.analytics

const val TRACKING_EVENT_PARAM_CURRENCY_CODE = "AUD"
