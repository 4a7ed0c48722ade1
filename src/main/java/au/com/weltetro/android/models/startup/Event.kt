/*
 * Describes one event as Gson reads it from JSON: core fields, then banner, badge and link groups,
 * plus its Item list. Fields without an annotation, such as identifier, numOfItems, order and
 * items, match JSON keys by their own names. isWidgetEvent accepts only a type of exactly "event"
 * or "product", and the startup model filters its event list with it.
 */
package au.com.weltetro.android.models.startup

import com.google.gson.annotations.SerializedName

class Event {
    @SerializedName ("event_id")
    var eventId: String = ""
    @SerializedName ("type_id")
    var typeId: String = ""
    var identifier: Long = 0
    var name: String = ""
    var type: String = ""
    var expired: Boolean = false
    @SerializedName ("sold_out")
    /**
     * Kept as a string rather than a boolean, unlike expired, so callers compare its text.
     */
    var soldOut: String = ""
    @SerializedName ("type_internal")
    /**
     * Null when the key is absent, unlike the string fields that default to empty.
     */
    var typeInternal: String? = null
    @SerializedName ("show_event_stats")
    /**
     * Held as an integer rather than a boolean, so any nonzero meaning is left to the reader.
     */
    var showEventStats: Int = 0
    @SerializedName ("has_adult_products")
    var hasAdultProducts: Boolean = false
    @SerializedName ("show_top_seller")
    var showTopSeller: Boolean = false
    @SerializedName ("club_catch_exclusive")
    var clubCatchExclusive: Boolean = false
    @SerializedName ("schedule_id")
    var scheduleId: Long = 0
    @SerializedName("start_time_string")
    var startTimeString: String = ""
    @SerializedName("end_time_string")
    var endTimeString: String = ""
    
    //region Banner
    @SerializedName ("banner_image_url")
    var bannerImageUrl: String = ""
    @SerializedName ("banner_image_width")
    var bannerImageWidth: Int = 0
    @SerializedName ("banner_image_height")
    var bannerImageHeight: Int = 0
    @SerializedName ("hq_banner_image_url")
    var hqBannerImageUrl: String = ""
    @SerializedName ("banner_image_ar")
    var bannerImageAr: String = ""
    @SerializedName ("composed_banner_enabled")
    var composedBannerEnabled: Boolean = false
    @SerializedName ("wide_banner_image_url")
    /**
     * Nullable, so a missing wide banner stays null instead of becoming an empty string.
     */
    var wideBannerImageUrl: String? = null
    //endregion

    //region Badge
    @SerializedName ("badge_background_colour")
    var badgeBackgroundColour: String = ""
    @SerializedName ("badge_foreground_colour")
    var badgeForegroundColour: String = ""
    @SerializedName ("badge_text")
    var badgeText: String? = null
    //endregion

    //region Link Alt 1 & Event Url
    @SerializedName ("link_alt_1")
    var linkAlt1: String? = null
    @SerializedName ("event_url")
    var eventUrl: String? = null
    @SerializedName ("video_url")
    var videoUrl: String? = null
    //endregion
    
    var numOfItems: Int = 0
    var order: Int = 0
    /**
     * Starts empty, so a missing items key still gives a usable list; numOfItems is read
     * separately and is not derived from its size.
     */
    var items: ArrayList<Item> = ArrayList()
    
    //region Widget Things
    val isWidgetEvent: Boolean
        get() = type == "event" || type == "product"
    //endregion
}
