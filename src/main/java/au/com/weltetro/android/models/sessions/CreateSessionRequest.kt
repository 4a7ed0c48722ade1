package au.com.weltetro.android.models.sessions

import au.com.weltetro.android.models.Request
import com.google.gson.annotations.SerializedName

/**
 * Body of session/create/: the token of a login made elsewhere (the web site or an external
 * provider), with the customer it belongs to when known.
 */
class CreateSessionRequest(
    @SerializedName("access_token")
    var accessToken: String,

    @SerializedName("customer_id")
    var customerId: String? = null,

    /**
     * One of ProviderNames' values for an external provider's token; null for a web site token.
     */
    @SerializedName("resource_owner_name")
    var resourceOwnerName: String? = null
) : Request()
