package au.com.weltetro.android.models.startup

import com.google.gson.annotations.SerializedName

/**
 * Wraps the JSON "data" object as a string map, defaulting to an empty LinkedHashMap.
 */
class LanguageData {
    @SerializedName("data")
    var field: Map<String, String> = LinkedHashMap()
}
