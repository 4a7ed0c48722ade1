package au.com.weltetro.android.models.categories

/**
 * One entry of a category's navigation column; shopNavigationItems holds its children, null for a
 * leaf.
 */
class ItemModel {
    var id: Int = 0
    var ordinal: Int = 0
    var name: String = ""
    var slug: String? = null
    var shopNavigationItems: Array<ItemModel>? = null
}
