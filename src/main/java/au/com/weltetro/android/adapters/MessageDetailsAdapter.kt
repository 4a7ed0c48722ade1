/*
 * Shows a message thread in a RecyclerView: each MessageDetails is bound into a sent or received
 * layout, picked by its sender value, showing the body, the formatted date, an optional subject
 * header and a retry button for failed messages. Each media item gets its own inflated attachment
 * view. Images and documents are fetched through a MessageMediaCache, and the result callbacks
 * move each attachment view between loading, failed (tap to retry), fetched (tap to open) and
 * permission-missing states. All user actions go out through MessageDetailsListener. addItems and
 * updateItem change the shared list in place and then notify the adapter so only the affected rows
 * are redrawn.
 */
package au.com.weltetro.android.adapters

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import au.com.weltetro.android.R
import au.com.weltetro.android.helpers.FileUtils
import au.com.weltetro.android.helpers.MessageMediaCache
import au.com.weltetro.android.models.messages.MessageDetails
import au.com.weltetro.android.models.messages.MessageMedia
import au.com.weltetro.android.models.messages.MessagingParty
import au.com.weltetro.android.models.messages.MessagingState

import com.bumptech.glide.Glide

import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * mMessageDetails is the live backing list, not a copy. Binding reads the entry at position - 1 to
 * decide the subject header, so the order of the list matters for display.
 */
class MessageDetailsAdapter(
    val mMessageDetails: ArrayList<MessageDetails>,
    private val mMessageDetailsListener: MessageDetailsListener
) : RecyclerView.Adapter<MessageDetailsAdapter.MessageDetailsViewHolder>() {
    private val pattern = "dd MMM yyyy"
    /**
     * The pattern gives a two-digit day, the short month name in the device locale and a
     * four-digit year. The formatter is shared, and SimpleDateFormat is not thread-safe, so it is
     * used only from onBindViewHolder.
     */
    private val simpleDateFormat = SimpleDateFormat(pattern, Locale.getDefault())
    /**
     * This is assigned in onCreateViewHolder, so no fetch may run before the first view holder
     * exists. Each new holder replaces it with a fresh instance.
     */
    private lateinit var messageMediaCache: MessageMediaCache

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): MessageDetailsViewHolder {
        messageMediaCache = MessageMediaCache(parent.context)
        // viewType is the sender value returned by getItemViewType. CUSTOMER maps to the sent
        // layout and every other party maps to the received layout. Both layouts feed the same
        // holder class, so they must share its view ids.
        return if (viewType == MessagingParty.CUSTOMER.value) {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.sent_message_item,
                parent,
                false
            )
            MessageDetailsViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.received_message_item,
                parent,
                false
            )
            MessageDetailsViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: MessageDetailsViewHolder, position: Int) {
        val messageDetails = mMessageDetails[position]
        val context = holder.bodyTextView.context
        val date = simpleDateFormat.format(messageDetails.dateSent)
        val blackColor = ContextCompat.getColor(context, R.color.colorTextBlack)
        val grayColor = ContextCompat.getColor(context, R.color.colorTextGray)
        val white = ContextCompat.getColor(context, R.color.white)
        // Customer messages get white body and date text. Other parties get a black body and a
        // gray date.
        if (messageDetails.sender == MessagingParty.CUSTOMER) {
            holder.bodyTextView.setTextColor(white)
            holder.dateTextView.setTextColor(white)
        } else {
            holder.bodyTextView.setTextColor(blackColor)
            holder.dateTextView.setTextColor(grayColor)
        }

        // Only FAILED messages show the retry button. SENT and PENDING hide it, so a recycled
        // holder never keeps a button from an earlier row.
        when(messageDetails.messagingState){
            MessagingState.SENT -> holder.retryButton.visibility = View.GONE
            MessagingState.PENDING -> holder.retryButton.visibility = View.GONE
            MessagingState.FAILED -> holder.retryButton.visibility = View.VISIBLE
        }

        // Setting the listener on every bind replaces the one from the holder's previous row. The
        // position sent to the listener is the one captured at bind time.
        holder.retryButton.setOnClickListener {
            // Each click starts its own main-thread coroutine. The file lookups below move to the
            // IO dispatcher, and the listener call runs back on the main thread after withContext
            // returns.
            CoroutineScope(Dispatchers.Main).launch {
                val attachments = ArrayList<File>()
                // Collect the local files of attachments that have not been uploaded yet
                withContext(Dispatchers.IO) {
                    messageDetails.media.forEach {
                        // Only identifiers carrying this prefix are treated as local,
                        // not-yet-uploaded media. The rest of the identifier is parsed as a Uri.
                        // Note that replace removes every occurrence of the prefix, not just the
                        // leading one. Media that fail to resolve or whose file is missing are
                        // skipped, so the list may be empty.
                        if (it.identifier.startsWith("in-progress-media-")) {
                            val uri = it.identifier.replace("in-progress-media-", "")
                            val file = FileUtils.getFile(context, Uri.parse(uri))
                            if (file != null && file.exists()) {
                                attachments.add(file)
                            }
                        }
                    }
                }
                mMessageDetailsListener.onResendButtonClicked(position, attachments)
            }
        }

        // Holders are recycled, so the attachment views from the previous row must be removed
        // first. Without this, attachments would pile up on every rebind.
        holder.attachmentLayout.removeAllViews()
        messageDetails.media.forEach {
            if (it.isImage) {
                populateImageMessageMedia(context, holder, it)
            } else {
                populateDocumentMessageMedia(context, holder, it, messageDetails.sender)
            }
        }

        holder.bodyTextView.text = messageDetails.body
        holder.dateTextView.text = date
        // The header appears only when the subject is not blank and differs from the previous
        // message's subject. The first row has no previous message, so any non-blank subject shows
        // there. Example: subjects A, A, B give headers at positions 0 and 2 only.
        val prevMessageDetails = if (position > 0) mMessageDetails[position - 1] else null
        if (prevMessageDetails?.subject != messageDetails.subject && !messageDetails.subject.isBlank()) {
            holder.titleTextView.visibility = View.VISIBLE
            holder.titleTextView.text = messageDetails.subject
        } else {
            holder.titleTextView.visibility = View.GONE
            // Clearing the text along with hiding the view keeps a recycled holder from carrying
            // an old subject.
            holder.titleTextView.text = ""
        }
    }

    /**
     * Inflating with a null parent ignores the root's layout params from XML, so explicit
     * MATCH_PARENT by WRAP_CONTENT params are given in addView. The loading state is applied
     * first, then replaced by either the fetch result or the permission state.
     */
    private fun populateImageMessageMedia(
        context: Context,
        holder: MessageDetailsViewHolder,
        messageMedia: MessageMedia
    ) {
        val v = LayoutInflater.from(context).inflate(
            R.layout.media_image_item, null
        )
        val thumbnailImage = v.findViewById<ImageView>(R.id.image_view)
        val loadingOverlay = v.findViewById<View>(R.id.loading_overlay)
        val loadingText = v.findViewById<TextView>(R.id.loading_text)
        thumbnailImage.contentDescription = messageMedia.fileName
        thumbnailImage.isClickable = true
        thumbnailImage.isFocusable = true

        onImageLoading(context, loadingOverlay, loadingText, thumbnailImage)
        if (FileUtils.isReadAndWriteExternalStoragePermissionGranted(context)) {
            getImageMessageMedia(context, messageMedia, loadingOverlay, loadingText, thumbnailImage)
        } else {
            onImagePermissionNotGranted(context, loadingOverlay, loadingText, thumbnailImage)
        }
        holder.attachmentLayout.addView(
            v,
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
    }

    /**
     * The callback drops any result whose reported id does not match this media's identifier, so a
     * result for a different item cannot overwrite these views.
     */
    fun getImageMessageMedia(
        context: Context,
        messageMedia: MessageMedia,
        loadingOverlay: View,
        loadingText: TextView,
        thumbnailImage: ImageView
    ) {
        messageMediaCache.getMessageMedia(
            messageMedia.identifier,
            messageMedia.fileName) { file, id ->
            if (id != messageMedia.identifier) return@getMessageMedia
            if (file == null) {
                onImageFailed(context, messageMedia, loadingOverlay, loadingText, thumbnailImage)
            } else {
                onImageFetched(context, file, loadingOverlay, loadingText, thumbnailImage)
            }
        }
    }

    /**
     * This sets the state shown while a fetch is pending: overlay and text visible, placeholder
     * image, loading text. Retry taps from the failed state also start here.
     */
    private fun onImageLoading(
        context: Context,
        loadingOverlay: View,
        messageLoadingText: TextView,
        thumbnailImage: ImageView
    ) {
        loadingOverlay.visibility = View.VISIBLE
        messageLoadingText.visibility = View.VISIBLE
        thumbnailImage.setImageDrawable(
            ResourcesCompat.getDrawable(
                context.resources, R.drawable.ic_image_placeholder, null
            )
        )
        messageLoadingText.text = context.resources.getText(R.string.loading)
    }

    /**
     * A failure leaves the overlay up with a broken-image icon. Tapping the overlay resets it to
     * loading and fetches the same media again, which can repeat any number of times.
     */
    private fun onImageFailed(
        context: Context,
        messageMedia: MessageMedia,
        loadingOverlay: View,
        messageLoadingText: TextView,
        thumbnailImage: ImageView
    ) {
        loadingOverlay.visibility = View.VISIBLE
        messageLoadingText.visibility = View.VISIBLE
        thumbnailImage.setImageDrawable(
            ResourcesCompat.getDrawable(
                context.resources, R.drawable.ic_broken_image, null
            )
        )
        messageLoadingText.text =
            context.resources.getText(R.string.download_failed_tap_to_retry)
        loadingOverlay.setOnClickListener {
            this.onImageLoading(context, loadingOverlay, messageLoadingText, thumbnailImage)
            this.getImageMessageMedia(
                context,
                messageMedia,
                loadingOverlay,
                messageLoadingText,
                thumbnailImage
            )
        }
    }

    /**
     * Hiding the overlay also hides any retry listener still attached to it from an earlier
     * failure. Glide then loads the local file into the thumbnail, and tapping the thumbnail
     * passes that same file to the listener.
     */
    private fun onImageFetched(
        context: Context,
        file: File,
        loadingOverlay: View,
        messageLoadingText: TextView,
        thumbnailImage: ImageView
    ) {
        // Update the UI when the download is complete.
        loadingOverlay.visibility = View.GONE
        messageLoadingText.visibility = View.GONE
        Glide.with(context)
            .load(file)
            .into(thumbnailImage)
        thumbnailImage.setOnClickListener {
            mMessageDetailsListener.onAttachmentClicked(file)
        }
    }

    /**
     * No fetch is attempted here. Tapping the overlay only tells the listener that permission is
     * missing.
     */
    private fun onImagePermissionNotGranted(
        context: Context,
        loadingOverlay: View,
        messageLoadingText: TextView,
        thumbnailImage: ImageView
    ) {
        loadingOverlay.visibility = View.VISIBLE
        messageLoadingText.visibility = View.VISIBLE
        thumbnailImage.setImageDrawable(
            ResourcesCompat.getDrawable(
                context.resources, R.drawable.ic_broken_image, null
            )
        )
        messageLoadingText.text = context.resources.getText(
            R.string.permission_not_granted
        )
        loadingOverlay.setOnClickListener {
            mMessageDetailsListener.onPermissionNotGrantedAttachmentClicked()
        }
    }

    /**
     * Document attachments use black file-name text for customer messages and the primary color
     * for everyone else. The flow then splits on storage permission, the same way as for images.
     */
    private fun populateDocumentMessageMedia(
        context: Context,
        holder: MessageDetailsViewHolder,
        messageMedia: MessageMedia,
        sender: MessagingParty
    ) {
        val blackColor = ContextCompat.getColor(context, R.color.colorTextBlack)
        val primaryColor = ContextCompat.getColor(context, R.color.colorPrimary)
        val v = LayoutInflater.from(context).inflate(R.layout.media_document_item, null)
        val fileNameTextView = v.findViewById<TextView>(R.id.file_name_tv)
        val progressBar = v.findViewById<ProgressBar>(R.id.progress_bar)
        val descTextView = v.findViewById<TextView>(R.id.desc_text)

        onDocumentLoading(fileNameTextView, progressBar, descTextView)
        when (sender) {
            MessagingParty.CUSTOMER -> {
                fileNameTextView.setTextColor(blackColor)
            }
            else -> {
                fileNameTextView.setTextColor(primaryColor)
            }
        }
        fileNameTextView.text = messageMedia.fileName
        if (FileUtils.isReadAndWriteExternalStoragePermissionGranted(context)) {
            getDocumentMessageMedia(context, messageMedia, fileNameTextView, progressBar, descTextView)
        } else {
            onDocumentPermissionNotGranted(context, fileNameTextView, progressBar, descTextView)
        }
        holder.attachmentLayout.addView(
            v,
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
    }

    /**
     * The same identifier check as for images applies, so a callback for another media item is
     * ignored.
     */
    private fun getDocumentMessageMedia(
        context: Context,
        messageMedia: MessageMedia,
        fileNameTextView: TextView,
        progressBar: ProgressBar,
        descTextView: TextView
    ) {
        messageMediaCache.getMessageMedia(
            messageMedia.identifier,
            messageMedia.fileName) { file, id ->
            if (id != messageMedia.identifier) return@getMessageMedia
            if (file == null) {
                onDocumentFailed(context, messageMedia, fileNameTextView, progressBar, descTextView)
            } else {
                onDocumentFetched(file, fileNameTextView, progressBar, descTextView)
            }
        }
    }

    /**
     * Disabling clicks during loading stops an earlier retry or open listener from firing until
     * the fetch ends. Both end states turn clicks back on.
     */
    private fun onDocumentLoading(
        fileNameTextView: TextView,
        progressBar: ProgressBar,
        descTextView: TextView
    ) {
        fileNameTextView.isClickable = false
        fileNameTextView.isFocusable = false
        progressBar.visibility = View.VISIBLE
        descTextView.visibility = View.GONE
    }

    /**
     * Tapping the file name returns it to loading and fetches the same media again.
     */
    private fun onDocumentFailed(
        context: Context,
        messageMedia: MessageMedia,
        fileNameTextView: TextView,
        progressBar: ProgressBar,
        descTextView: TextView
    ) {
        fileNameTextView.isClickable = true
        fileNameTextView.isFocusable = true
        progressBar.visibility = View.GONE
        descTextView.visibility = View.VISIBLE
        descTextView.text =
            context.resources.getText(R.string.download_failed_tap_to_retry)
        fileNameTextView.setOnClickListener {
            this.onDocumentLoading(fileNameTextView, progressBar, descTextView)
            this.getDocumentMessageMedia(context, messageMedia, fileNameTextView, progressBar, descTextView)
        }
    }

    /**
     * The description is hidden on success. Tapping the name hands the fetched local file to the
     * listener.
     */
    private fun onDocumentFetched(
        file: File,
        fileNameTextView: TextView,
        progressBar: ProgressBar,
        descTextView: TextView
    ) {
        fileNameTextView.isClickable = true
        fileNameTextView.isFocusable = true
        progressBar.visibility = View.GONE
        descTextView.visibility = View.GONE

        fileNameTextView.setOnClickListener {
            mMessageDetailsListener.onAttachmentClicked(file)
        }
    }

    /**
     * Clickable is set to false first, but View.setOnClickListener makes the view clickable again,
     * so a tap still reaches the permission callback.
     */
    private fun onDocumentPermissionNotGranted(
        context: Context,
        fileNameTextView: TextView,
        progressBar: ProgressBar,
        descTextView: TextView
    ) {
        fileNameTextView.isClickable = false
        fileNameTextView.isFocusable = false
        progressBar.visibility = View.GONE
        descTextView.visibility = View.VISIBLE
        descTextView.text =
            context.resources.getText(R.string.permission_not_granted)
        fileNameTextView.setOnClickListener {
            mMessageDetailsListener.onPermissionNotGrantedAttachmentClicked()
        }
    }

    override fun getItemCount(): Int {
        return mMessageDetails.size
    }

    /**
     * The returned value must stay consistent with the CUSTOMER comparison in onCreateViewHolder,
     * which picks the layout.
     */
    override fun getItemViewType(position: Int): Int {
        val messageDetails = mMessageDetails[position]
        return messageDetails.sender.value
    }

    fun addItems(items: ArrayList<MessageDetails>) {
        mMessageDetails.addAll(items)
        // The insert range is computed after the list has grown. Example: with 5 items, adding 3
        // gives itemCount 8, so the range starts at 5 and has a count of 3.
        notifyItemRangeInserted(itemCount - items.size, items.size)
    }

    fun updateItem(item: MessageDetails) {
        // The also block returns from updateItem when no entry has the same identifier, so an
        // unknown item is ignored and nothing is notified.
        val existing = mMessageDetails.firstOrNull { it.identifier == item.identifier }.also { it ?: return }
        val index = mMessageDetails.indexOf(existing)
        // The new item replaces the old one at the same position, and only that row is redrawn.
        mMessageDetails[index] = item
        notifyItemChanged(index)
    }

    /**
     * The views are looked up once per holder. Both message layouts must provide every one of
     * these ids.
     */
    class MessageDetailsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val bodyTextView = view.findViewById<TextView>(R.id.body_text_view)
        val dateTextView = view.findViewById<TextView>(R.id.date_text_view)
        val attachmentLayout = view.findViewById<ViewGroup>(R.id.attachment_layout)
        val retryButton = view.findViewById<Button>(R.id.retry_btn)
        val titleTextView = view.findViewById<TextView>(R.id.details_title_tv)
    }

    interface MessageDetailsListener {
        fun onAttachmentClicked(attachment: File)
        fun onPermissionNotGrantedAttachmentClicked()
        /**
         * The position is the adapter position at bind time. attachments holds only local files
         * that resolved and exist, and it may be empty.
         */
        fun onResendButtonClicked(position: Int, attachments: ArrayList<File>)
    }
}
