package au.com.weltetro.android.models.categories

import android.content.Context
import au.com.weltetro.android.helpers.APIHelper
import au.com.weltetro.android.interfaces.CategoryClient
import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Manager for categories.
 * These commands are available:
 *  - fetch category list
 *  - refresh category list
 */
class CategoryManager {

    /**
     * Shared process-wide state: one cached list, at most one pending request, one listener.
     */
    companion object {

        var categoryList: List<Category>? = null
        var categoryListCall: Call<List<Category>>? = null
            private set
        var listener: CategoryManagerListener? = null

        /**
         * fetches category list
         * @param context an activity context
         * @param position optional position handed back to the listener
         *
         * receive {@link CategoryManagerListener#onCategoryListFetchSuccess(Int){ when list is fetched
         */
        fun fetchCategoryList(context: Context, position: Int? = null) {
            // While a request is pending, a further call does nothing, and the listener later
            // receives the first caller's position.
            if (categoryList == null && categoryListCall == null) {

                // The response may send [] in place of the shopNavigationGroups object.
                val deserializers: MutableMap<Type, Any> = mutableMapOf()
                deserializers[Category.ShopNavigationGroups::class.java] = ShopNavigationGroupsDeserializer()

                categoryListCall = APIHelper.createDefaultApiService(
                        CategoryClient::class.java, context, false, false, deserializers
                ).getCategories()

                categoryListCall?.enqueue(object : Callback<List<Category>> {
                    override fun onResponse(call: Call<List<Category>>, response: Response<List<Category>>) {
                        // body() is null for a non-2xx status, which leaves the list unset so the
                        // next fetch sends a new request, and counts as a failed fetch.
                        categoryList = response.body()

                        if (categoryList != null) listener?.onCategoryListFetchSuccess(position)
                        else listener?.onCategoryListFetchFailed(position)
                        categoryListCall = null
                    }

                    override fun onFailure(call: Call<List<Category>>, t: Throwable) {
                        listener?.onCategoryListFetchFailed(position)
                        // Cleared only after the listener runs, so a retry made inside
                        // onCategoryListFetchFailed is ignored. A call cancelled by a refresh
                        // leaves the refresh's call in place.
                        if (call == categoryListCall) categoryListCall = null
                    }

                })
            } else if (categoryList != null) {
                listener?.onCategoryListFetchSuccess(position)
            }
        }

        /**
         * reload category list
         * @param context an activity context
         */
        fun refreshCategoryList(context: Context) {
            if (categoryListCall != null) {
                // A cancelled call still reaches onFailure, so the listener gets a failure
                // callback.
                categoryListCall?.cancel()
                categoryListCall = null
            }

            // Without this, fetchCategoryList would return the cached list instead of sending a
            // request.
            this.categoryList = null

            fetchCategoryList(context)
        }
    }

    /**
     * Interface for CategoryManager listener, to be notified once command is fired
     */
    interface CategoryManagerListener {
        /**
         * Callback on failure of fetching category list
         * @param position position passed to fetchCategoryList
         */
        fun onCategoryListFetchFailed(position: Int?)

        /**
         * Callback on success of fetching category list
         * @param position position passed to fetchCategoryList
         */
        fun onCategoryListFetchSuccess(position: Int?)
    }
}
