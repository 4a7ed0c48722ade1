/*
 * Carries app-wide settings that Gson reads from JSON, with each @SerializedName mapping a
 * snake_case key to a camelCase property. Every value arrives as a plain string or boolean, so
 * colours, positions, the timestamp and URLs stay unparsed here and are interpreted by whoever
 * reads them.
 */
package au.com.weltetro.android.models.startup

import com.google.gson.annotations.SerializedName

class Configuration {
    var now: String = ""
    @SerializedName ("home_events_title")
    var homeEventsTitle: String = ""
    @SerializedName ("home_events_color")
    var homeEventsColor: String= ""
    @SerializedName ("recommended_products_position")
    var recommendedProductsPosition: String = ""
    @SerializedName ("helpcenter_url")
    /**
     * The type is inferred as String from the empty default, so this is set like the other URL
     * fields.
     */
    var helpCenterUrl = ""
    @SerializedName ("android_pw_pers_enabled")
    var androidPwPersEnabled: Boolean = false
    @SerializedName ("language_url")
    var languageUrl: String = ""
    @SerializedName ("privacy_url")
    var privacyUrl: String = ""
    @SerializedName ("first_order_promo_enabled")
    var firstOrderPromoEnabled: Boolean = false
    @SerializedName ("terms_url")
    var termsUrl: String = ""
    @SerializedName ("club_catch_terms_url")
    var clubCatchTermsUrl: String = ""
    @SerializedName ("review_policy_url")
    var reviewPolicyUrl: String = ""
}
