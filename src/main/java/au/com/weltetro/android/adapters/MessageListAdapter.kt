package au.com.weltetro.android.adapters

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import au.com.weltetro.android.R
import au.com.weltetro.android.models.messages.MessageListSummary

import java.text.SimpleDateFormat
import java.util.Locale

class MessageListAdapter(
    private val mMessageList: MutableList<MessageListSummary>,
    private val mMessageListListener: MessageListListener
) :
    RecyclerView.Adapter<MessageListAdapter.MessageListViewHolder>() {


    private val pattern = "dd MMM yyyy"
    /**
     * The pattern gives a two-digit day, an abbreviated month name in the device locale, and a
     * four-digit year.
     */
    private val simpleDateFormat = SimpleDateFormat(pattern, Locale.getDefault())


    class MessageListViewHolder(view: View, private val listener: MessageListListener) :
        RecyclerView.ViewHolder(view), View.OnClickListener {

        var titleTextView: TextView
        var dateTextView: TextView
        var contentTextView: TextView
        var badgeTextView: TextView

        init {
            view.setOnClickListener(this)
            titleTextView = view.findViewById(R.id.title_text_view)
            dateTextView = view.findViewById(R.id.date_text_view)
            contentTextView = view.findViewById(R.id.content_text_view)
            badgeTextView = view.findViewById(R.id.unread_badge_tv)
        }

        override fun onClick(v: View?) {
            // The position is read at click time rather than bind time. RecyclerView returns
            // NO_POSITION (-1) when the row has been removed but the layout has not yet updated.
            listener.onMessageClick(adapterPosition)
        }
    }

    interface MessageListListener {
        fun onMessageClick(position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageListAdapter.MessageListViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.message_list_item, parent, false)
        return MessageListViewHolder(v, mMessageListListener)
    }

    override fun onBindViewHolder(holder: MessageListAdapter.MessageListViewHolder, position: Int) {
        val item = mMessageList[position]
        // The title is the subject followed by the identifier in parentheses.
        holder.titleTextView.text = item.subject + " (${item.identifier})"
        holder.contentTextView.text = item.body
        val date = simpleDateFormat.format(item.dateUpdated)
        holder.dateTextView.text = date
        val color = ContextCompat.getColor(holder.contentTextView.context, R.color.colorPrimary)
        // Each branch sets the colour, the three typefaces and the badge, because recycled holders
        // keep whatever state the last item left.
        if (item.isUnread) {
            holder.titleTextView.setTextColor(color)
            holder.titleTextView.setTypeface(holder.titleTextView.typeface, Typeface.BOLD)
            holder.dateTextView.setTypeface(holder.dateTextView.typeface, Typeface.BOLD)
            holder.contentTextView.setTypeface(holder.contentTextView.typeface, Typeface.BOLD)
            holder.badgeTextView.visibility = View.VISIBLE
            // The count is shown only for unread items. The read branch hides the badge and clears
            // its text.
            holder.badgeTextView.text = item.unreadMessageCount.toString()
        } else {
            holder.titleTextView.setTextColor(
                ContextCompat.getColor(
                    holder.titleTextView.context,
                    R.color.colorTextBlack
                )
            )
            holder.titleTextView.typeface = Typeface.create(holder.titleTextView.typeface, Typeface.NORMAL)
            holder.dateTextView.typeface = Typeface.create(holder.dateTextView.typeface, Typeface.NORMAL)
            holder.contentTextView.typeface = Typeface.create(holder.contentTextView.typeface, Typeface.NORMAL)
            holder.badgeTextView.visibility = View.GONE
            holder.badgeTextView.text = ""
        }

    }

    override fun getItemCount(): Int {
        return mMessageList.size
    }

    fun updateItem(item: MessageListSummary) {
        // Matches by identifier. An item with no match in the list is ignored and nothing is
        // notified.
        val currentItem = mMessageList.firstOrNull { it.identifier == item.identifier }
        currentItem?.let {
            val position = mMessageList.indexOf(currentItem)
            mMessageList[position] = item
            // Only this row is rebound. The list's size and order stay the same.
            notifyItemChanged(position)
        }
    }


}
