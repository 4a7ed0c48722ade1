package com.eldedex.commonlibrary

import android.app.AlertDialog
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.ContextThemeWrapper
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.FragmentActivity
import au.com.weltetro.android.helpers.BooleanDeserializer
import au.com.weltetro.android.helpers.Continuation
import au.com.weltetro.android.helpers.NetworkHelper
import com.eldedex.commonlibrary.common_interfaces.NetworkConnectivityCallbacks
import com.eldedex.commonlibrary.dialog_classes.AsyncLoadingDlg
import com.eldedex.commonlibrary.dialog_classes.ErrorDialog
import com.eldedex.commonlibrary.dialog_classes.PaymentMethodDialog
import com.eldedex.commonlibrary.emarsys.EmarsysUtil
import com.eldedex.commonlibrary.external_auth_providers.ExternalAuthInterfaces
import com.eldedex.commonlibrary.external_auth_providers.GoogleLogin
import com.eldedex.commonlibrary.extra_classes.GSonParser
import com.eldedex.commonlibrary.network_connectivity.NetworkConnectivity
import com.eldedex.commonlibrary.search.SearchViewCustomiser
import com.eldedex.commonlibrary.util.Clock
import com.eldedex.commonlibrary.util.HashUtils
import com.eldedex.commonlibrary.util.StringFormatter
import com.eldedex.commonlibrary.web_browser.WebUtil
import com.emarsys.mobileengage.MobileEngage
import com.google.gson.JsonPrimitive
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowNetworkInfo

/** The common library's calls (J18), each checked for a real result. */
@RunWith(RobolectricTestRunner::class)
class LibraryCallsTest {
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val connectivity = activity.getSystemService(ConnectivityManager::class.java)

    private fun network(type: Int, subtype: Int) = ShadowNetworkInfo.newInstance(
        NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED
    )

    private fun latestMessage() = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()

    @Test
    fun dialogsShowTheirMessagesAndDismiss() {
        val dialog = ErrorDialog().dialogHandler(activity, 9)
        assertEquals("Privacy Policy not available at this time. Please try again later", latestMessage())
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)

        PaymentMethodDialog().paymentMethodError("Card declined", activity)
        assertEquals("Card declined", latestMessage())

        val loading = AsyncLoadingDlg(activity, "Loading deals")
        assertTrue(loading.showLoadingOverlay())
        for (i in 0 until 200) if (loading.dlgInstance?.isShowing != true) Thread.sleep(10)
        assertTrue(loading.dlgInstance.isShowing)
        loading.hideLoadingOverlay()
        assertFalse(loading.dlgInstance.isShowing)
    }

    @Test
    fun networkChecksFollowTheActiveNetwork() {
        val outcomes = mutableListOf<String>()
        val connectivityCheck = NetworkConnectivity()
        shadowOf(connectivity).setActiveNetworkInfo(null)
        connectivityCheck.checkNetwork(activity, object : NetworkConnectivityCallbacks {
            override fun networkSuccess() { outcomes += "up" }
            override fun networkError() { outcomes += "down" }
        })
        connectivityCheck.displayNetworkError(activity)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(dialog.isShowing)
        shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, 0))
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertFalse(dialog.isShowing)
        assertEquals(listOf("down", "up"), outcomes)

        assertTrue(NetworkHelper.isConnectedWifi(activity))
        shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE))
        assertTrue(NetworkHelper.isConnectedMobile(activity))
        assertFalse(NetworkHelper.isConnectedFast(activity))
        shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE))
        assertTrue(NetworkHelper.isConnectedFast(activity))
    }

    @Test
    fun searchViewTextGetsColourAndSearchAction() {
        val searchView = SearchView(ContextThemeWrapper(activity, au.com.weltetro.android.R.style.AppTheme))
        assertTrue(SearchViewCustomiser(searchView).setSearchTextColor(Color.RED))
        val text = searchView.findViewById<EditText>(R.id.search_src_text)
        assertEquals(Color.RED, text.currentTextColor)
        assertEquals(EditorInfo.IME_ACTION_SEARCH, text.imeOptions)
    }

    @Test
    fun urlAndTextUtilities() {
        assertEquals("https://m.example/p?x=1&y=2", WebUtil.appendParam("https://m.example/p?x=1", "y", "2"))
        assertEquals("https://m.example/p?y=2", WebUtil.appendParam("https://m.example/p?y=2", "y", "2", true))
        assertEquals("https://m.example/shop/event/7", WebUtil.appendRoute("https://m.example/shop", "event", "7"))
        assertTrue(WebUtil.isEqual("https://m.example/a/b/", "https://m.example/ab?x=1"))
        assertFalse(WebUtil.isEqual("http://m.example/a", "https://m.example/a"))
        assertEquals("abc", WebUtil.getQueryParam("https://m.example/p?utm=abc", "utm"))

        assertEquals("5d41402abc4b2a76b9719d911017c592", HashUtils.md5("hello"))
        assertEquals("Hello_World", StringFormatter().capitaliseCase("HELLO_WORLD", '_'))
        assertEquals("{\"a\":1,\"b\":2}", GSonParser().mergeTwoJsonObjects("{\"a\":1}", "{\"b\":2}"))
        assertTrue(BooleanDeserializer().deserialize(JsonPrimitive("Y"), null, null))
        assertFalse(BooleanDeserializer().deserialize(JsonPrimitive("N"), null, null))
        assertTrue(BooleanDeserializer().deserialize(JsonPrimitive(true), null, null))
    }

    @Test
    fun clockCountsDownTheSpan() {
        val clock = Clock("2024-01-01 00:00:00", "2024-01-03 02:05:09")
        assertEquals(2, clock.day)
        assertEquals(listOf("50", "05", "09"), listOf(clock.sHour, clock.sMinute, clock.sSecond))
        clock.decTime(((50 * 60 + 5) * 60 + 8) * 1000 + 500)
        assertTrue(clock.isZero)
        assertFalse(Clock("not a time", "2024-01-03 02:05:09").isZero)
    }

    @Test
    fun googleTokenHandlingReportsSuccessOrError() {
        val results = mutableListOf<String>()
        val login = GoogleLogin(activity)
        login.initGoogle(activity, object : ExternalAuthInterfaces {
            override fun onSuccessLogin(token: String, authProvider: Int) { results += "$token/$authProvider" }
            override fun onErrorLogin() { results += "error" }
            override fun onCancelLogin() { results += "cancel" }
        }, "web-client.apps.googleusercontent.com")

        login.isValidToken("", "jane@example.com")
        login.isValidToken("server-auth-code", "jane@example.com")
        login.isValidToken("invalid_token", null)
        assertEquals(listOf("server-auth-code/1", "error"), results)
        assertEquals("Error logging in with Google. Please try again later", latestMessage())
    }

    @Test
    fun emarsysLoginAndDeviceName() {
        EmarsysUtil.trackLogin("")
        assertTrue(MobileEngage.isLoggedIn())
        assertNull(MobileEngage.getContactFieldId())
        EmarsysUtil.trackLogin("1001")
        assertEquals(35487, MobileEngage.getContactFieldId())
        assertEquals("1001", MobileEngage.getContactFieldValue())

        ShadowBuild.setManufacturer("Acme")
        ShadowBuild.setModel("Acme X1")
        assertEquals("Acme X1", EmarsysUtil.getDeviceName())
        ShadowBuild.setModel("Z9")
        assertEquals("Acme Z9", EmarsysUtil.getDeviceName())
    }

    @Test
    fun continuationSplitsResultsIntoResumeAndException() {
        val got = mutableListOf<Any>()
        val continuation = object : Continuation<String>() {
            override val context = EmptyCoroutineContext
            override fun resume(value: String) { got += value }
            override fun resumeWithException(exception: Throwable) { got += exception }
        }
        val failure = IllegalStateException("offline")
        suspend { "loaded" }.startCoroutine(continuation)
        suspend<String> { throw failure }.startCoroutine(continuation)
        assertEquals(listOf<Any>("loaded", failure), got)
    }
}
