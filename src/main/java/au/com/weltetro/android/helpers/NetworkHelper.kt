/*
 * Answers connectivity questions from the active network that ConnectivityManager reports. Each
 * public check reads that network again, so no state is kept between calls. When there is no
 * active network, every check returns false. The wifi and mobile checks also match the network
 * type. isConnectedFast rates the network by its type and, for mobile, by its radio subtype.
 */
package au.com.weltetro.android.helpers

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager

object NetworkHelper {
    /**
     * Returns null when no network is active, and each caller handles that null.
     */
    private fun getNetworkInfo(context: Context): NetworkInfo? {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return cm.activeNetworkInfo
    }

    fun isConnected(context: Context): Boolean {
        val info = getNetworkInfo(context)
        return info?.isConnected ?: false
    }

    fun isConnectedWifi(context: Context): Boolean {
        val info = getNetworkInfo(context)
        return (info?.isConnected ?: false)
                && info?.type == ConnectivityManager.TYPE_WIFI
    }

    fun isConnectedMobile(context: Context): Boolean {
        val info = getNetworkInfo(context)
        return (info?.isConnected ?: false)
                && info?.type == ConnectivityManager.TYPE_MOBILE
    }

    fun isConnectedFast(context: Context): Boolean {
        val info = getNetworkInfo(context)
        // With no active network the connected test is already false, so the && stops and the 0
        // defaults below never decide the result.
        return (info?.isConnected ?: false)
                && isConnectionFast(info?.type ?: 0, info?.subtype ?: 0)
    }

    // wifi is always fast; mobile depends on the radio technology
    private fun isConnectionFast(type: Int, subType: Int): Boolean {
        // A type other than wifi or mobile, such as ethernet, counts as not fast.
        return when (type) {
            ConnectivityManager.TYPE_WIFI -> true
            // Only the subtypes mapped to true count as fast. For example, EDGE gives false and
            // LTE gives true, and any subtype not listed falls to false.
            ConnectivityManager.TYPE_MOBILE -> when (subType) {
                TelephonyManager.NETWORK_TYPE_1xRTT -> false
                TelephonyManager.NETWORK_TYPE_CDMA -> false
                TelephonyManager.NETWORK_TYPE_EDGE -> false
                TelephonyManager.NETWORK_TYPE_EVDO_0 -> true
                TelephonyManager.NETWORK_TYPE_EVDO_A -> true
                TelephonyManager.NETWORK_TYPE_GPRS -> false
                TelephonyManager.NETWORK_TYPE_HSDPA -> true
                TelephonyManager.NETWORK_TYPE_HSPA -> true
                TelephonyManager.NETWORK_TYPE_HSUPA -> true
                TelephonyManager.NETWORK_TYPE_UMTS -> true
                TelephonyManager.NETWORK_TYPE_EHRPD
                -> true
                TelephonyManager.NETWORK_TYPE_EVDO_B
                -> true
                TelephonyManager.NETWORK_TYPE_HSPAP
                -> true
                TelephonyManager.NETWORK_TYPE_IDEN
                -> false
                TelephonyManager.NETWORK_TYPE_LTE
                -> true
                // Unknown
                TelephonyManager.NETWORK_TYPE_UNKNOWN -> false
                else -> false
            }
            else -> false
        }
    }
}
