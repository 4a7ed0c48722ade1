/*
 * Plain model of a country: numeric identifier, code and name, defaulting to 0 and empty.
 */
package au.com.weltetro.android.models.startup

class Country {
    var identifier: Int = 0

    var code = ""

    var name = ""
}
