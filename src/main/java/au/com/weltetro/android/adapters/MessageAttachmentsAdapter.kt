package au.com.weltetro.android.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import au.com.weltetro.android.R
import au.com.weltetro.android.helpers.FileUtils

import com.bumptech.glide.Glide

import java.io.File

/**
 * Holds the caller's list by reference, so adding or removing files here also changes the caller's
 * list.
 */
class MessageAttachmentsAdapter(
    val files: ArrayList<File>,
    private val mListener: MessageAttachmentsListener,
    private val context: Context
) :
    RecyclerView.Adapter<MessageAttachmentsAdapter.MessageAttachmentsViewHolder>() {

    class MessageAttachmentsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var attachImageView: ImageView
        var docImageView: ImageView
        var docNameTextView: TextView
        var removeButton: ImageButton

        init {
            attachImageView = view.findViewById(R.id.attach_img_view)
            docImageView = view.findViewById(R.id.doc_img_view)
            docNameTextView = view.findViewById(R.id.doc_name_tv)
            removeButton = view.findViewById(R.id.attach_remove_btn)
        }
    }

    interface MessageAttachmentsListener {
        fun onRemoveClick(position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageAttachmentsViewHolder {
        val v =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.sent_attachment_item, parent, false)
        return MessageAttachmentsViewHolder(v)
    }

    override fun getItemCount(): Int {
        return files.size
    }

    override fun onBindViewHolder(holder: MessageAttachmentsViewHolder, position: Int) {
        val file = files[position]
        val uri = FileUtils.getUri(file)
        // When getUri gives null, none of the holder's views or its remove listener are set in
        // this bind.
        uri?.let {
            val mimeType = FileUtils.getMimeType(context, it)
            val fileName = FileUtils.getName(file.path)
            // Case-insensitive substring match, so a type such as "image/png" shows the image
            // preview.
            if (mimeType.contains("image", true)) {
                // Both branches set all three visibilities because a recycled holder may still
                // carry the other layout.
                holder.docImageView.visibility = View.GONE
                holder.docNameTextView.visibility = View.GONE
                holder.attachImageView.visibility = View.VISIBLE
                Glide.with(context)
                    .load(file)
                    .into(holder.attachImageView)
            } else {
                holder.docImageView.visibility = View.VISIBLE
                holder.docNameTextView.visibility = View.VISIBLE
                holder.attachImageView.visibility = View.GONE
                holder.docNameTextView.text = fileName
            }

            // The position is read when the row is clicked, so a tap before the rows are rebound
            // still removes its own file; a row already removed has none.
            holder.removeButton.setOnClickListener {
                val clicked = holder.adapterPosition
                if (clicked == RecyclerView.NO_POSITION) return@setOnClickListener
                removeItem(clicked)
                // The listener gets the index the file had, and the list has already shrunk by
                // one.
                mListener.onRemoveClick(clicked)
            }
        }
    }


    fun addItems(items: ArrayList<File>) {
        files.addAll(items)
        // New items sit at the end: with 3 files and 2 added, the size is 5, so the range starts
        // at 3 with a count of 2.
        notifyItemRangeInserted(itemCount - items.size, items.size)
    }


    private fun removeItem(position: Int) {
        files.removeAt(position)
        notifyItemRemoved(position)
        // Rebinds the rows from here on, which have shifted up by one.
        notifyItemRangeChanged(position, itemCount)
    }
}
