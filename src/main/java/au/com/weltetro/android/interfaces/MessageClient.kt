package au.com.weltetro.android.interfaces

import au.com.weltetro.android.models.APIResponse
import au.com.weltetro.android.models.AuthedRequest
import au.com.weltetro.android.models.messages.MessageDetailsResponse
import au.com.weltetro.android.models.messages.MessageListResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Streaming

/**
 * Interface for message endpoint
 */
interface MessageClient {
    /**
     * API to get a list of messages
     * @param customerId customer identifier
     * @param request parameter request
     * @return call model for get message list endpoint
     */
    @POST("messages/{customer_id}/summary")
    fun getMessageList(@Path("customer_id") customerId: String,
                       @Body request: AuthedRequest) : Call<MessageListResponse>

    /**
     * API to mark a message as read
     * @param customerId customer identifier
     * @param logisticOrderId order identifier
     * @param request parameter request
     * @return call model for mark as read a message endpoint
     */
    @POST("messages/{customer_id}/mark-as-read/LOGISTIC_ORDER/{logistic_order_id}")
    fun markAsRead(@Path("customer_id") customerId: String,
                   @Path("logistic_order_id") logisticOrderId: String,
                   @Body request: AuthedRequest
    ) : Call<APIResponse>

    /**
     * API to get message's details
     * @param customerId customer identifier
     * @param logisticOrderId order identifier
     * @param request parameter request
     * @return call model for get message's details endpoint
     */
    @POST("messages/{customer_id}/list/LOGISTIC_ORDER/{logistic_order_id}")
    fun getMessageDetails(@Path("customer_id") customerId: String,
                          @Path("logistic_order_id") logisticOrderId: String,
                          @Body request: AuthedRequest
    ) : Call<MessageDetailsResponse>

    /**
     * API to download a message attachment
     * @param customerId customer identifier
     * @param documentIdentifier document's identifier
     * @param request parameter request
     * @return call model for document download endpoint
     */
    @Streaming
    @POST("messages/{customer_id}/document-download/{document_identifier}")
    fun downloadAttachment(@Path("customer_id") customerId: String,
                           @Path("document_identifier") documentIdentifier: String,
                           @Body request: AuthedRequest
    ) : Call<ResponseBody>

    /**
     * API to upload files to a selected chat
     * @param logisticOrderId order identifier
     * @param payload payload part of the request
     * @param file list of files to be uploaded
     * @return call model for upload attachment endpoint
     */
    @Multipart
    @POST("my-account/my-order/logistic-order/{logistic_order_id}/order-message")
    fun upload(@Path("logistic_order_id") logisticOrderId: String,
               @Part("payload") payload: RequestBody,
               @Part file: List<MultipartBody.Part>
    ) : Call<APIResponse>
}
