package au.com.weltetro.android.models.categories

import au.com.weltetro.android.models.startup.Event
import java.util.ArrayList

/**
 * a Model for a category
 */
class Category {
    /**
     * Category unique Id
     */
    var id: Int = 0
    /**
     * Category ordinal
     */
    var ordinal: Int = 0
    /**
     * Category name
     */
    var name: String = ""
    /**
     * category slug
     */
    var slug: String? = null
    /**
     * category sets navigation groups
     */
    var shopNavigationGroups: ShopNavigationGroups? = null
    /**
     * Category event, could be multiple events
     */
    var events: ArrayList<Event> = ArrayList()

    /**
     * Parsed by ShopNavigationGroupsDeserializer, so an empty JSON list becomes a null field;
     * column is null when the object has no "column" array.
     */
    class ShopNavigationGroups {
        var column: Array<ItemModel>? = null
    }
}
