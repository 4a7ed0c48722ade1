/*
 * Turns a JSON array of {"t": key, "v": value} objects into an ordered string map when Gson uses
 * this deserializer for Map<String, String>.
 */
package au.com.weltetro.android.models.startup

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import java.lang.reflect.Type

class FieldMapDeserializer : JsonDeserializer<Map<String, String>> {
    @Throws(JsonParseException::class)
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Map<String, String> {
        val fieldMap = LinkedHashMap<String, String>()
        
        // asJsonArray throws unless the element is an array, and a missing "t" or "v" makes the
        // get return null so asString fails.
        json.asJsonArray.forEach {
            val field = it.asJsonObject
            val key = field["t"].asString
            val value = field["v"].asString
            
            // A repeated key overwrites: [{t:a,v:1},{t:a,v:2}] yields {a=2}, kept at a's first
            // position.
            fieldMap[key] = value
        }
        
        return fieldMap
    }
}
