package au.com.weltetro.android.models.startup

import com.google.gson.annotations.SerializedName

/**
 * Holds onboarding pages and a total_page count read separately, not derived from the pages list.
 */
class OnBoardingInfo {
    @SerializedName("total_page")
    var totalPages = 0
    
    var pages = ArrayList<OnBoardingPage>()
}
