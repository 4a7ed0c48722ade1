package au.com.weltetro.android.helpers

import android.content.Context
import android.os.Handler
import android.os.Looper
import au.com.weltetro.android.HTTPSClient.HTTPSClient
import au.com.weltetro.android.backend_api.Definitions
import au.com.weltetro.android.models.sessions.SessionManager
import com.google.gson.GsonBuilder
import java.lang.reflect.Type
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the Retrofit services of the backend API (interfaces/).
 */
class APIHelper {
    companion object {
        /**
         * Base of the shop's web pages.
         */
        val webUrl: String
            get() = Definitions.getMobileHomeUrl()

        /**
         * @param service the Retrofit interface
         * @param context the caller's context; not needed to build the service, so it may be null
         * @param addApiConstants adds Definitions' API constants to every request's query
         * @param sendSession sends the current session's identifier (HTTPSClient.SESSION_HEADER)
         *        while there is one
         * @param customTypeAdapters Gson type adapters by type; a Class key also covers its
         *        subtypes and parameterized forms (Map for Map<String, String>)
         */
        @Suppress("UNUSED_PARAMETER")
        fun <T> createDefaultApiService(
            service: Class<T>,
            context: Context?,
            addApiConstants: Boolean = true,
            sendSession: Boolean = true,
            customTypeAdapters: Map<Type, Any>? = null
        ): T {
            val gsonBuilder = GsonBuilder()
            customTypeAdapters?.forEach { (type, adapter) ->
                if (type is Class<*>) {
                    gsonBuilder.registerTypeHierarchyAdapter(type, adapter)
                } else {
                    gsonBuilder.registerTypeAdapter(type, adapter)
                }
            }

            val clientBuilder = OkHttpClient.Builder()
            if (addApiConstants) {
                clientBuilder.addInterceptor { chain ->
                    val urlBuilder = chain.request().url().newBuilder()
                    Definitions().apiConstantsGet.split("&").filter { it.isNotEmpty() }.forEach {
                        val pair = it.split("=", limit = 2)
                        urlBuilder.addQueryParameter(pair[0], pair.getOrElse(1) { "" })
                    }
                    chain.proceed(chain.request().newBuilder().url(urlBuilder.build()).build())
                }
            }
            if (sendSession) {
                clientBuilder.addInterceptor { chain ->
                    val sessionId = SessionManager.getSession().identifier
                    val request = if (sessionId.isEmpty()) chain.request() else
                        chain.request().newBuilder().header(HTTPSClient.SESSION_HEADER, sessionId).build()
                    chain.proceed(request)
                }
            }

            return Retrofit.Builder()
                .baseUrl(Definitions.getMobileApiUrl() + "/")
                .client(clientBuilder.build())
                // As Retrofit does on Android: callbacks run on the main thread (off Dalvik it
                // would run them on OkHttp's threads).
                .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
                .addConverterFactory(GsonConverterFactory.create(gsonBuilder.create()))
                .build()
                .create(service)
        }
    }
}
