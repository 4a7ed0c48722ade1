/*
 * Holds a startup alert that Gson fills from JSON; any absent key keeps its empty or false
 * default.
 */
package au.com.weltetro.android.models.startup

import com.google.gson.annotations.SerializedName

class Alert {
    var title: String = ""
    var message: String = ""
    @SerializedName ("exit_after_display")
    var exitAfterDisplay: Boolean = false
    var url: String = ""
    @SerializedName ("ok_label")
    var okLabel: String = ""
}
