package au.com.weltetro.android.models.sessions

import android.content.Context
import au.com.weltetro.android.android.saved_preferences.OldSavedPreferences
import au.com.weltetro.android.android.user_session.UserSessionInterface
import au.com.weltetro.android.android.user_session.UserSessionManagerOld
import au.com.weltetro.android.debugPrintStackTrace
import au.com.weltetro.android.helpers.APIHelper
import au.com.weltetro.android.interfaces.SessionClient
import java.util.Collections
import java.util.WeakHashMap
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Holds the app's session and the customer it belongs to, process-wide. Logged out, both are empty
 * defaults (customer identifier 0, session identifier ""), so they can be read in every state.
 */
class SessionManager {

    /**
     * Told which message summary was read, after the customer's unread count has dropped.
     */
    interface UnreadMessageCountListener {
        fun onMessageRead(summaryId: String)
    }

    /**
     * Told whether a login or migration ended with a session.
     */
    fun interface SessionListener {
        fun onSessionResult(loggedIn: Boolean)
    }

    companion object {
        private var customer = CreateSessionResponse.Customer()
        private var session = CreateSessionResponse.Session()

        /**
         * Listeners are held weakly: a screen that never removes itself does not outlive its use.
         */
        private val unreadMessageCountListeners: MutableSet<UnreadMessageCountListener> =
            Collections.newSetFromMap(WeakHashMap())

        fun getCustomer(): CreateSessionResponse.Customer = customer

        fun getSession(): CreateSessionResponse.Session = session

        val isLoggedIn: Boolean
            get() = session.identifier.isNotEmpty()

        /**
         * Creates a session for a login made elsewhere: the web site's customer id and token, or an
         * external provider's token with its ProviderNames name.
         */
        @JvmOverloads
        fun login(
            accessToken: String,
            customerId: String? = null,
            resourceOwnerName: String? = null,
            listener: SessionListener? = null
        ) {
            createSession(CreateSessionRequest(accessToken, customerId, resourceOwnerName), listener)
        }

        /**
         * Forgets the session and the customer.
         */
        fun logout() {
            customer = CreateSessionResponse.Customer()
            session = CreateSessionResponse.Session()
        }

        /**
         * POSTs session/create/. A reply without error replaces the session and the customer; any
         * failure leaves them as they were.
         */
        @JvmOverloads
        fun createSession(request: CreateSessionRequest, listener: SessionListener? = null) {
            APIHelper.createDefaultApiService(SessionClient::class.java, null, true, false)
                .createSession(request)
                .enqueue(object : Callback<CreateSessionResponse> {
                    override fun onResponse(
                        call: Call<CreateSessionResponse>,
                        response: Response<CreateSessionResponse>
                    ) {
                        val body = response.body()
                        val created = response.isSuccessful && body != null && body.isSuccess() &&
                            body.session.identifier.isNotEmpty()
                        if (created) {
                            session = body!!.session
                            customer = body.customer
                        }
                        listener?.onSessionResult(created)
                    }

                    override fun onFailure(call: Call<CreateSessionResponse>, t: Throwable) {
                        t.debugPrintStackTrace()
                        listener?.onSessionResult(false)
                    }
                })
        }

        /**
         * Migrates a login stored by the old app: when OldSavedPreferences holds credentials,
         * UserSessionManagerOld creates the session through CreateSession (/session/migrate). On
         * success its session and customer become the current ones and the stored credentials are
         * blanked, so the migration runs once. Without stored credentials the listener is told
         * false at once.
         */
        @JvmOverloads
        fun migrateLegacySession(context: Context, listener: SessionListener? = null) {
            val preferences = OldSavedPreferences(context)
            val oldManager = UserSessionManagerOld()
            oldManager.setSavedPreferencesInstance(preferences)
            oldManager.loadUserSessionInfoFromDB()

            if (!oldManager.isUserCredentialsPresent) {
                listener?.onSessionResult(false)
                return
            }

            oldManager.createSession(object : UserSessionInterface {
                override fun onSessionCreate() {
                    val reply = oldManager.session
                    if (oldManager.isUserLoggedIn && reply.session != null) {
                        session = CreateSessionResponse.Session().apply {
                            identifier = reply.session.id ?: ""
                            expires = reply.session.expires
                        }
                        customer = CreateSessionResponse.Customer().apply {
                            reply.customer?.let {
                                identifier = it.id
                                emailAddress = it.emailAddress ?: ""
                            }
                        }
                        preferences.setCustomerSessionInfo("", "", "", "", "")
                    }
                    listener?.onSessionResult(isLoggedIn)
                }

                // Migration only logs in; it never registers a user.
                override fun onUserCreated() {}
            })
        }

        fun addOnUnreadMessageCountListener(listener: UnreadMessageCountListener) {
            unreadMessageCountListeners.add(listener)
        }

        /**
         * A summary with count unread messages was read: the customer's unread count drops by
         * count (not below 0) and every listener is told.
         */
        fun onMessageRead(summaryId: String, count: Int) {
            customer.unreadMessageCount = maxOf(0, customer.unreadMessageCount - count)
            unreadMessageCountListeners.toList().forEach { it.onMessageRead(summaryId) }
        }
    }
}
