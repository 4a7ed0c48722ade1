/*
 * Fetches startup configuration, language data and onboarding info from the StartupClient service,
 * and keeps the latest results in companion properties that only this class can assign. initData
 * starts an asynchronous chain: the startup response is stored first, then, unless it carries an
 * alert, language data is requested from the URL in that startup's configuration, and only the
 * final step notifies the listener. Onboarding data is fetched on its own. fetchStartupDataSync
 * blocks the caller and returns its result without storing it.
 */
package au.com.weltetro.android.models.startup

import android.content.Context

import au.com.weltetro.android.debugPrintStackTrace
import au.com.weltetro.android.showErrorDialog
import au.com.weltetro.android.helpers.APIHelper
import au.com.weltetro.android.interfaces.StartupClient

import java.lang.reflect.Type

import kotlinx.coroutines.CoroutineExceptionHandler

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StartupManager {
    interface StartupManagerListener {
        fun onFetchDataSuccess()
        fun onFetchDataFailed()
    }

    companion object {
        var startup = Startup()
            private set
        var languageData = LanguageData()
            private set
        var onBoardingInfo: OnBoardingInfo? = null
            private set

        private val handler = CoroutineExceptionHandler { _, throwable ->
            throwable.debugPrintStackTrace()
        }

        fun initData(context: Context, listener: StartupManagerListener) {
            fetchStartupData(listener, context)
        }

        fun fetchOnBoardingData(context: Context, listener: StartupManagerListener) {
            // Resolves to the private overload, whose parameters come in listener-then-context
            // order, so this does not call itself.
            fetchOnBoardingData(listener, context)
        }

        /**
         * Blocks the calling thread on execute(); a non-2xx response, a null body or any exception
         * yields a default Startup instead of throwing.
         */
        fun fetchStartupDataSync(): Startup {
            return try {
                val response =
                    APIHelper.createDefaultApiService(StartupClient::class.java, null, true, true).getStartupData().execute()
                if (response.isSuccessful) {
                    response.body() ?: Startup()
                } else {
                    Startup()
                }
            } catch (e: java.lang.Exception) {
                e.debugPrintStackTrace()
                Startup()
            }
        }

        private fun fetchStartupData(listener: StartupManagerListener?, context: Context?, shouldFetchLanguageData: Boolean = true) {
            APIHelper.createDefaultApiService(StartupClient::class.java, context, true, true)
                .getStartupData()
                .enqueue(object : Callback<Startup> {
                    override fun onResponse(call: Call<Startup>, response: Response<Startup>) {
                        // Retrofit gives a null body for non-2xx responses, so an HTTP error still
                        // lands here and continues with a default Startup rather than reaching
                        // onFailure.
                        startup = response.body() ?: Startup()

                        // If the startup carries an alert, or language fetching is turned off, the
                        // listener gets success at once and languageData keeps its previous value.
                        if (startup.alert == null && shouldFetchLanguageData) {
                            fetchLanguageData(listener, context)
                        } else {
                            listener?.onFetchDataSuccess()
                        }
                    }

                    // Reached for network or conversion failures; the error dialog is shown only
                    // when a context was supplied.
                    override fun onFailure(call: Call<Startup>, t: Throwable) {
                        context?.let { showErrorDialog(it, t) }
                        listener?.onFetchDataFailed()
                    }

                })
        }

        /**
         * Reads languageUrl from the stored startup, so it must run after a startup response has
         * been stored; called earlier, it uses the default Startup's configuration.
         */
        internal fun fetchLanguageData(listener: StartupManagerListener?, context: Context?) {
            // Routes Map-typed fields in the language payload through FieldMapDeserializer.
            val customTypesMap = mutableMapOf<Type, Any>(
                Map::class.java to FieldMapDeserializer()
            )

            APIHelper.createDefaultApiService(StartupClient::class.java, context, true, false, customTypesMap)
                .getLanguageData(startup.configuration.languageUrl)
                .enqueue(object : Callback<LanguageData>{

                    override fun onResponse(call: Call<LanguageData>, response: Response<LanguageData>) {
                        languageData = response.body() ?: LanguageData()

                        listener?.onFetchDataSuccess()
                    }

                    override fun onFailure(call: Call<LanguageData>, t: Throwable) {
                        context?.let { showErrorDialog(it, t) }
                        listener?.onFetchDataFailed()
                    }

                })
        }

        private fun fetchOnBoardingData(listener: StartupManagerListener?, context: Context?) {
            APIHelper.createDefaultApiService(StartupClient::class.java, context, true, true)
                .getOnBoardingData()
                .enqueue(object : Callback<OnBoardingInfo> {
                    override fun onResponse(call: Call<OnBoardingInfo>, response: Response<OnBoardingInfo>) {
                        // Unlike startup and languageData, onBoardingInfo stays null until the
                        // first onboarding response arrives.
                        onBoardingInfo = response.body() ?: OnBoardingInfo()

                        listener?.onFetchDataSuccess()
                    }

                    // Unlike the other two fetches, a failure here shows no error dialog.
                    override fun onFailure(call: Call<OnBoardingInfo>, t: Throwable) {
                        listener?.onFetchDataFailed()
                    }

                })
        }
    }
}
