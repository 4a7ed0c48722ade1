/*
 * One product summary inside an event; rrp and rrpNote stay null when absent, other fields default
 * empty.
 */
package au.com.weltetro.android.models.startup

class Item {
    var rrp: Double? = null
    var rrpNote: String? = null
    var hasAttributes: Boolean = false
    var identifier: String = ""
    var name: String = ""
    var subName: String = ""
    var brandName: String = ""
}
