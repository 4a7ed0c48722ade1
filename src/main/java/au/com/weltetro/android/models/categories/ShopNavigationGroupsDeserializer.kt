package au.com.weltetro.android.models.categories

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import java.lang.reflect.Type

/**
 * a custom deserializer to parse category's shop navigation groups since the response for it could be either an object with a "column" array or an empty list []
 */
class ShopNavigationGroupsDeserializer : JsonDeserializer<Category.ShopNavigationGroups> {
    @Throws(JsonParseException::class)
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Category.ShopNavigationGroups? {
        // An array maps to null rather than an empty instance.
        return if (json.isJsonArray) {
            null
        } else {
            Category.ShopNavigationGroups().apply {
                // A string or number here makes asJsonObject throw IllegalStateException.
                this.column = context.deserialize(json.asJsonObject.getAsJsonArray("column"), Array<ItemModel>::class.java)
            }
        }
    }
}
