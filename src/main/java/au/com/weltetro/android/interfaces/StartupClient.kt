package au.com.weltetro.android.interfaces

import au.com.weltetro.android.models.startup.LanguageData
import au.com.weltetro.android.models.startup.OnBoardingInfo
import au.com.weltetro.android.models.startup.Startup
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url

/**
 * Interface for startup endpoint
 */
interface StartupClient {
    /**
     * API to get startup data
     * @return call model for get startup data
     */
    @GET("startup/2/")
    fun getStartupData(): Call<Startup>

    /**
     * API to get language details from the given endpoint
     * @return call model for get language details
     */
    @GET
    fun getLanguageData(@Url endPoint: String?): Call<LanguageData>

    /**
     * API to get onboarding information
     * @return call model for get onboarding information
     */
    @GET("onboarding")
    fun getOnBoardingData(): Call<OnBoardingInfo>
}
