package au.com.weltetro.android.models.startup

import au.com.weltetro.android.models.categories.Category
import com.google.gson.annotations.SerializedName
import java.util.ArrayList
import java.util.Locale

class Startup {
    //region Configuration
    @SerializedName ("catch_data")
    var configuration: Configuration = Configuration()
    //endregion

    //region Alert
    var alert: Alert? = null
    //endregion

    //region Categories
    @SerializedName ("shops")
    var categories: ArrayList<Category> = ArrayList()
    //endregion

    //region Countries & Zones
    var countries: ArrayList<Country> = ArrayList()
    var zones: ArrayList<Zone> = ArrayList()
    //endregion

    //region Events
    var events: ArrayList<Event> = ArrayList()
    
    val widgetEvents: List<Event>
        get() = events.filter { it.isWidgetEvent }
    //endregion

    //region Computed Properties
    val hasTargetCategory: Boolean
        get() = categories.any { it.name.toLowerCase(Locale.getDefault()).trim() == "target" }
    //endregion
}
