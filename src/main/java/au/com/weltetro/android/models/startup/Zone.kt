/*
 * Gson model for a zone, with JSON shipping_field mapped to shippingField.
 */
package au.com.weltetro.android.models.startup

import com.google.gson.annotations.SerializedName

class Zone {
    var identifier: Int = 0

    @SerializedName("shipping_field")
    var shippingField: Int = 0

    var code = ""

    var name = ""
}
