/*
 * Gson deserializer that reads a JSON value as true when it is the string "Y" or a boolean true.
 */
package au.com.weltetro.android.helpers

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

class BooleanDeserializer : JsonDeserializer<Boolean> {

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): Boolean {
        // Through Gson's string-to-boolean parsing, the string "true" also gives true, while "N"
        // gives false.
        return json?.asString == "Y" || (json?.asBoolean ?: false)
    }
}
