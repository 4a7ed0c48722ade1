/*
 * Receives AppsFlyer attribution callbacks and only writes them to the debug log under one tag:
 * one line per attribute for data, and one line per failure message.
 */
package au.com.weltetro.android.analytics.providers.appsflyer

import android.util.Log

import com.appsflyer.AppsFlyerConversionListener

internal class ConversionDataListener : AppsFlyerConversionListener {
    override fun onConversionDataSuccess(conversionData: Map<String, Any>) {
        // An empty map writes no lines, and each value is looked up again by its key.
        for (attrName in conversionData.keys) Log.d(
            "LOG_TAG",
            "attribute: $attrName = ${conversionData[attrName]}"
        )
    }

    override fun onConversionDataFail(errorMessage: String) {
        Log.d("LOG_TAG", "error getting conversion data: $errorMessage")
    }

    override fun onAppOpenAttribution(attributionData: Map<String, String>) {
        for (attrName in attributionData.keys) Log.d(
            "LOG_TAG",
            "attribute: $attrName = ${attributionData[attrName]}"
        )
    }

    override fun onAttributionFailure(errorMessage: String) {
        Log.d("LOG_TAG", "error onAttributionFailure : $errorMessage")
    }
}
