package au.com.weltetro.android.models.startup

import com.google.gson.annotations.SerializedName

/**
 * One onboarding page; Gson sets the val title and message by reflection, while buttonText and
 * image may be null.
 */
class OnBoardingPage {
    val title: String = ""
    val message: String = ""
    
    @SerializedName ("button_text")
    var buttonText: String? = null
    
    var image: String? = null
}
