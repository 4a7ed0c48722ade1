/*
 * Declares a Retrofit GET call that sends the search text as the "query" URL parameter and returns
 * autocomplete results.
 */
package au.com.weltetro.android.interfaces

import au.com.weltetro.android.models.search.SearchAutoCompleteResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface SearchAutoCompleteClient {
    @GET("autocomplete/3/")
    fun getAutoComplete(@Query("query") query: String): Call<SearchAutoCompleteResponse>
}
