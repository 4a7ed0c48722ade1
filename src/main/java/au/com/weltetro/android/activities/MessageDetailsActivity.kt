/*
 * Shows one message thread, found by the summary id passed in the intent, and lets the customer
 * reply with text and image attachments. onCreate sets up the thread list and a horizontal
 * attachment strip, then loads the thread through MessageClient and marks it read when anything is
 * unread. The progress overlay stays up until that load, and any read-marking, has finished. To
 * send, the text is checked, a PENDING row is added to the list, the chosen files are packed as
 * multipart parts and uploaded. The row's stored position is later used to mark it SENT or FAILED.
 * Attachments come from the gallery chooser, which is copied on a coroutine, or from the camera
 * picker. They build up in attachmentAdapter.files until the next upload resets the strip.
 */
package au.com.weltetro.android.activities

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import au.com.weltetro.android.BaseActivity
import au.com.weltetro.android.R
import au.com.weltetro.android.adapters.MessageAttachmentsAdapter
import au.com.weltetro.android.adapters.MessageDetailsAdapter
import au.com.weltetro.android.debugPrintStackTrace
import au.com.weltetro.android.helpers.ErrorHandlingCallback
import au.com.weltetro.android.helpers.FileUtils.Companion.createMessageClientService
import au.com.weltetro.android.helpers.FileUtils.Companion.getFile
import au.com.weltetro.android.helpers.FileUtils.Companion.getMimeType
import au.com.weltetro.android.helpers.FileUtils.Companion.getUri
import au.com.weltetro.android.helpers.FileUtils.Companion.requestReadAndWriteExternalStoragePermission
import au.com.weltetro.android.helpers.FileUtils.Companion.showFileManager
import au.com.weltetro.android.interfaces.MessageClient
import au.com.weltetro.android.models.APIResponse
import au.com.weltetro.android.models.AuthedRequest
import au.com.weltetro.android.models.messages.MessageDetails
import au.com.weltetro.android.models.messages.MessageDetailsResponse
import au.com.weltetro.android.models.messages.MessageMedia
import au.com.weltetro.android.models.messages.MessagingParty
import au.com.weltetro.android.models.messages.MessagingState
import au.com.weltetro.android.models.messages.SendMessageRequest
import au.com.weltetro.android.models.sessions.SessionManager
import au.com.weltetro.android.setVisibleAnimated
import com.github.dhaval2404.imagepicker.ImagePicker
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_message_details.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.io.File

/**
 * Implements both adapter listener interfaces, so list rows call back here to resend, open an
 * attachment, ask for storage permission or remove an attachment.
 */
class MessageDetailsActivity : BaseActivity(),
    MessageDetailsAdapter.MessageDetailsListener, MessageAttachmentsAdapter.MessageAttachmentsListener {

    companion object {
        /**
         * Intent extra that holds the thread's summary id; if it is missing, the id becomes an
         * empty string.
         */
        const val SUMMARY_ID_KEY = "SUMMARY_ID_KEY"
    }

    private lateinit var messageDetailsAdapter: MessageDetailsAdapter
    private lateinit var messageClient: MessageClient
    /**
     * Used as the thread id for fetching, marking read and uploading.
     */
    private var summaryId: String = ""
    private var messageDetailsResponse = MessageDetailsResponse()
    /**
     * Reason of the first loaded message, reused for every new reply. It stays empty until the
     * details load, and it becomes the text "null" when the thread has no messages, because
     * toString is called on a null value.
     */
    private var reasonIdentifier: String = ""
    /** Runs the image copies; cancelled when the screen is destroyed. */
    private val imageCopyScope = CoroutineScope(Dispatchers.Main)
    /** Image copies not yet finished; the progress overlay stays up until none is left. */
    private var imageCopiesRunning = 0
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var attachmentLayoutManager: LinearLayoutManager
    private lateinit var attachmentAdapter: MessageAttachmentsAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_details)
        title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true) //allowing the back arrow to be shown.
        summaryId = intent.getStringExtra(SUMMARY_ID_KEY).orEmpty()
        message_details_rv.setHasFixedSize(true)
        message_details_rv.isNestedScrollingEnabled = true

        sent_attachment_rv.setHasFixedSize(true)
        sent_attachment_rv.isNestedScrollingEnabled = false

        layoutManager = LinearLayoutManager(this)
        message_details_rv.layoutManager = layoutManager
        // Fills the list from the bottom, so the newest message sits next to the input.
        layoutManager.stackFromEnd = true

        attachmentLayoutManager = LinearLayoutManager(this,RecyclerView.HORIZONTAL,false)
        sent_attachment_rv.layoutManager = attachmentLayoutManager

        initListAdapter()
        initAttachmentAdapter()

        messageClient = createMessageClientService(this)
        suborder_id_tv.text = summaryId
        // Must run after messageClient is assigned, because the fetch uses that lateinit field.
        getMessageDetails()

        attach_file_btn.setOnClickListener {
            // Gallery chooser for images with multiple selection; request code 2 is matched in
            // onActivityResult.
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "image/*"
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
            startActivityForResult(Intent.createChooser(intent, "Choose a file"), 2)

        }

        send_message_btn.setOnClickListener {

            //file validation
            if (attachmentAdapter.files.size == 0) {
                // Text is required only when no attachment is waiting; the input layout's error
                // doubles as the send gate checked below.
                if (send_message_et.text.toString().isBlank()) {
                    send_message_il.error = getString(R.string.message_cant_be_blank)
                } else {
                    send_message_il.error = null
                }
            }else{
                send_message_il.error = null
            }

            if (send_message_il.error == null) {
                val sendMessageRequest = SendMessageRequest()
                sendMessageRequest.body = send_message_et.text.toString()
                sendMessageRequest.reasonId = reasonIdentifier

                // The request already holds the text, so the field can be cleared before the
                // pending row is built.
                send_message_et.setText("", TextView.BufferType.EDITABLE)
                send_message_il.error = null
                send_message_et.clearFocus()

                // Order matters: the pending row and the multipart parts both read
                // attachmentAdapter.files, which the upload callbacks later replace with an empty
                // adapter. The returned position is the new row's index, and the callbacks use it
                // to set SENT or FAILED.
                val pendingDetails = convertMessageRequestToPendingDetails(sendMessageRequest)
                val position = setupListAdapter(arrayListOf(pendingDetails))
                val attachmentList = generateMultipartBodyList(attachmentAdapter.files)
                uploadFiles(sendMessageRequest, attachmentList, position)

            }
        }

        camera_btn.setOnClickListener {
            ImagePicker.with(this)
                .cameraOnly()
                .compress(2048)
                .start { resultCode, data ->

                    when (resultCode) {
                        Activity.RESULT_OK -> {
                            val file = ImagePicker.getFile(data)
                            val files = arrayListOf<File>()
                            if (file != null) {
                                files.add(file)
                                setupAttachmentAdapter(files)
                            }
                        }
                    }
                }
        }
    }

    private fun initAttachmentAdapter() {
        // Runs both at startup and after each upload, swapping in a new empty adapter so
        // previously chosen files are dropped.
        sent_attachment_rv.visibility = View.GONE
        attachmentAdapter = MessageAttachmentsAdapter(arrayListOf(), this, this)
        sent_attachment_rv.adapter = attachmentAdapter
    }

    private fun initListAdapter() {
        messageDetailsAdapter = MessageDetailsAdapter(arrayListOf(), this)
        message_details_rv.adapter = messageDetailsAdapter
    }

    private fun getMessageDetails() {

        // Hidden on failure, on success when nothing is unread, or by markMessageRead's callbacks,
        // so it covers both requests.
        progress_bar_holder.setVisibleAnimated(true)

        val request = AuthedRequest()
        messageClient.getMessageDetails(request.customerId, summaryId, request)
            .enqueue(object : ErrorHandlingCallback<MessageDetailsResponse>(this) {
                override fun onRequestSuccess(response: Response<MessageDetailsResponse>) {

                    // A null body becomes an empty response: no messages, a null title and a
                    // reason of "null".
                    messageDetailsResponse = response.body() ?: MessageDetailsResponse()
                    val messages = messageDetailsResponse.messages

                    val firstMessage = messages.firstOrNull()
                    title = firstMessage?.subject
                    reasonIdentifier = firstMessage?.reasonIdentifier.toString()

                    setupListAdapter(messages)

                    // Only a positive unread count triggers the second request; otherwise loading
                    // ends here.
                    if (messageDetailsResponse.totalUnreadMessageCount > 0) {
                        markMessageRead()
                    } else {
                        progress_bar_holder.setVisibleAnimated(false)
                    }
                }

                override fun onRequestFail(response: Response<MessageDetailsResponse>?, t: Throwable) {

                    progress_bar_holder.setVisibleAnimated(false)

                }
            })
    }

    private fun markMessageRead() {

        val request = AuthedRequest()
        messageClient.markAsRead(request.customerId, summaryId, request)
            .enqueue(object : ErrorHandlingCallback<APIResponse>(this) {
                override fun onRequestSuccess(response: Response<APIResponse>) {

                    // Receives the old unread count before it is zeroed, so this order must be
                    // kept.
                    SessionManager.onMessageRead(summaryId, messageDetailsResponse.totalUnreadMessageCount)
                    messageDetailsResponse.totalUnreadMessageCount = 0
                    progress_bar_holder.setVisibleAnimated(false)
                }

                override fun onRequestFail(response: Response<APIResponse>?, t: Throwable) {
                    progress_bar_holder.setVisibleAnimated(false)
                }
            })
    }

    private fun addListItemsAdapter(messageDetails: ArrayList<MessageDetails>) {
        messageDetailsAdapter.addItems(messageDetails)
    }

    /**
     * Appends the rows, scrolls to the last one and returns its index; for example, 5 loaded
     * messages plus one pending row gives an item count of 6 and returns 5.
     */
    private fun setupListAdapter(messageDetails: ArrayList<MessageDetails>): Int {
        addListItemsAdapter(messageDetails)
        message_details_rv.scrollToPosition(messageDetailsAdapter.itemCount - 1)
        return messageDetailsAdapter.itemCount - 1
    }

    /**
     * Appends and scrolls the strip to the newest file; the image copies call this once per file.
     */
    private fun setupAttachmentAdapter(files: ArrayList<File>){
        sent_attachment_rv.setVisibleAnimated(true)
        attachmentAdapter.addItems(files)
        sent_attachment_rv.smoothScrollToPosition(attachmentAdapter.itemCount - 1)
    }

    /**
     * Converting Actual Request to subitem list recyclerview list
     */
    private fun convertMessageRequestToPendingDetails(request: SendMessageRequest): MessageDetails {
        return MessageDetails().apply {
            body = request.body
            sender = MessagingParty.CUSTOMER
            // A reason that is not a number (the details not loaded, or a thread with no
            // messages) keeps the default 0.
            reasonIdentifier = request.reasonId.toIntOrNull() ?: 0
            // The id is unique only to the millisecond; it marks a local row that has not been
            // confirmed.
            identifier = "in-progress-list-${System.currentTimeMillis()}"
            messagingState = MessagingState.PENDING
            // One media entry per waiting file, so the pending row shows its attachments before
            // the upload finishes.
            for (file in attachmentAdapter.files) {
                media.add(MessageMedia().apply {
                    identifier = "in-progress-media-${file.toURI()}"
                    fileName = file.name
                    size = file.length()
                    type = file.getMimeType()
                })
            }
        }
    }

    /**
     * The index is the file's position in the input list, not in the result. So with files [a,
     * missing b, c] the parts are named photos[0] and photos[2].
     */
    private fun generateMultipartBodyList(files: ArrayList<File>): ArrayList<MultipartBody.Part> {
        val result = arrayListOf<MultipartBody.Part>()
        files.forEachIndexed { index, item ->
            // Parsing any Media type file
            if (item.exists()) {
                prepareFilePart(index, item)?.let {
                    result.add(it)
                }
            }
        }

        return result
    }

    /**
     * Wrapping a file into a multipart photo part, or null if it has no uri
     * @param index position of the photo in the request
     * @param file file to upload
     */
    private fun prepareFilePart(index: Int, file: File): MultipartBody.Part? {
        // A file with no uri yields null, and generateMultipartBodyList drops it.
        val uri = file.getUri()
        if (uri != null) {
            val requestFile = RequestBody.create(MediaType.parse(getMimeType(uri)), file)
            return MultipartBody.Part.createFormData("photos[$index]", file.name, requestFile)
        }

        return null
    }

    /**
     * Uploading files to server
     * @param request request object
     * @param fileParts list of multipart file
     */
    private fun uploadFiles(request: SendMessageRequest, fileParts: ArrayList<MultipartBody.Part>, position: Int) {
        attc_progressbar_layout.setVisibleAnimated(true)

        if (request.body.isBlank()) {
            // Sends with no text are given the placeholder, with its [size] token replaced by the
            // number of parts; for example, 3 parts put "3" in place of [size].
            request.body = MessageDetails.NO_MESSAGE_PLACEHOLDER.replace("[size]", "${fileParts.size}")
        }

        // The whole request travels as one JSON form part next to the photo parts.
        val bodyString = Gson().toJson(request)
        val bodyPart = createPartFromString(bodyString)

        messageClient.upload(summaryId, bodyPart, fileParts)
            .enqueue(object : ErrorHandlingCallback<APIResponse>(this) {

                override fun onRequestSuccess(response: Response<APIResponse>) {
                    // Both outcomes reset the attachment strip; a resend takes its files from the
                    // adapter row instead.
                    setMessagingState(position, MessagingState.SENT)
                    attc_progressbar_layout.setVisibleAnimated(false)
                    clearAttachmentRv()
                }

                override fun onRequestFail(response: Response<APIResponse>?, t: Throwable) {
                    setMessagingState(position, MessagingState.FAILED)
                    attc_progressbar_layout.setVisibleAnimated(false)
                    clearAttachmentRv()
                }
            })
    }

    internal fun clearAttachmentRv() {
        initAttachmentAdapter()
        hideAttachmentRv()
    }

    private fun hideAttachmentRv() {
        sent_attachment_rv.setVisibleAnimated(false)
    }

    /**
     * Converting Json String to RequestBody (Multipart)
     * @param contentString json as string
     */
    private fun createPartFromString(contentString: String): RequestBody {
        return RequestBody.create(MultipartBody.FORM, contentString)
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Takes the position from setupListAdapter or from a resend row. Any exception, such as an
     * index out of range, is only logged and the row keeps its old state.
     */
    internal fun setMessagingState(position: Int, messagingState: MessagingState) {
        try {
            val sentMessage = messageDetailsAdapter.mMessageDetails[position]
            sentMessage.messagingState = messagingState
            messageDetailsAdapter.updateItem(sentMessage)
        } catch (e: Exception) {
            e.debugPrintStackTrace()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 2) {
            // if multiple images are selected
            data?.let {
                // Several picked images come in clipData and a single one in data; each uri is
                // copied on its own.
                if (data.clipData != null) {
                    val count = data.clipData!!.itemCount

                    for (i in 0 until count) {
                        val imageUri = data.clipData!!.getItemAt(i).uri
                        compressImage(imageUri)
                    }
                } else if (data.data != null) {
                    // if single image is selected
                    val imageUri = data.data
                    imageUri?.let { compressImage(it) }
                }
            }
        }
    }

    private fun compressImage(imageUri: Uri) {

        // Counted before launch, so the overlay stays up while any copy runs. For example, picking
        // 3 images raises the count to 3, and only the third copy to finish hides the overlay.
        imageCopiesRunning++
        imageCopyScope.launch {
            attc_progressbar_layout.setVisibleAnimated(true)
            val files = arrayListOf<File>()

            // The copy runs on the IO dispatcher; a null file adds nothing but still lowers the
            // count below.
            val file = withContext(Dispatchers.IO) {
                getFile(this@MessageDetailsActivity, imageUri, true)
            }

            if (file != null) {
                files.add(file)
                setupAttachmentAdapter(files)
            }

            if (--imageCopiesRunning == 0) attc_progressbar_layout.setVisibleAnimated(false)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops copies that are still running, so they no longer touch the destroyed views.
        imageCopyScope.cancel()
    }

    override fun onAttachmentClicked(attachment: File) {
        // Opens the file only if it still exists on disk.
        if (attachment.exists()) {
            showFileManager(attachment, this)
        }
    }

    override fun onResendButtonClicked(position: Int, attachments: ArrayList<File>) {

        // Reuses the failed row's own body and reason. A body that was earlier replaced by the
        // placeholder is no longer blank, so it is sent as it is.
        val clickedRequest = messageDetailsAdapter.mMessageDetails[position]

        // Put back to PENDING before the new upload, whose callbacks set the final state at the
        // same position.
        setMessagingState(position,MessagingState.PENDING)

        val sendMessageRequest = SendMessageRequest().apply {
            body = clickedRequest.body
            reasonId = "${clickedRequest.reasonIdentifier}"
        }

        val mediaList = generateMultipartBodyList(attachments)

        uploadFiles(sendMessageRequest, mediaList, position)
    }

    override fun onPermissionNotGrantedAttachmentClicked() {
        requestReadAndWriteExternalStoragePermission(this)
    }

    override fun onRemoveClick(position: Int) {
        // The strip is hidden only once the attachment count reaches zero.
        if(attachmentAdapter.itemCount == 0){
            hideAttachmentRv()
        }
    }

}
