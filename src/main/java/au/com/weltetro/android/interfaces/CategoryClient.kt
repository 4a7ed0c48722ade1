package au.com.weltetro.android.interfaces

import au.com.weltetro.android.models.categories.Category
import retrofit2.Call
import retrofit2.http.GET

/**
 * Interface for category endpoint
 */
interface CategoryClient {
    /**
     * API to get categories
     * @return call model for get categories endpoint
     */
    @GET("navigation-menu")
    fun getCategories() : Call<List<Category>>
}
