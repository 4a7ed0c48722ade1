/*
 * Loads the customer's message summaries from the API, shows them newest first in a RecyclerView,
 * and opens a details screen when one is tapped. The list in sortedSummaries is handed to the
 * adapter, so click positions coming from the adapter index directly into it. The activity also
 * registers with SessionManager for unread-count events. When a summary is marked read, it zeroes
 * that summary's count in place and asks the adapter to redraw the item. The progress overlay is
 * shown for each request and hidden on both success and failure.
 */
package au.com.weltetro.android.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import au.com.weltetro.android.BaseActivity
import au.com.weltetro.android.R
import au.com.weltetro.android.adapters.MessageListAdapter
import au.com.weltetro.android.helpers.APIHelper
import au.com.weltetro.android.helpers.ErrorHandlingCallback
import au.com.weltetro.android.helpers.FileUtils
import au.com.weltetro.android.interfaces.MessageClient
import au.com.weltetro.android.models.AuthedRequest
import au.com.weltetro.android.models.messages.MessageListResponse
import au.com.weltetro.android.models.messages.MessageListSummary
import au.com.weltetro.android.models.sessions.SessionManager
import au.com.weltetro.android.setVisibleAnimated
import retrofit2.Response

class MessageListActivity : BaseActivity(), MessageListAdapter.MessageListListener,
    SessionManager.UnreadMessageCountListener {
    private lateinit var messageClient: MessageClient
    private lateinit var mAdapter: MessageListAdapter
    private lateinit var layoutManager: LinearLayoutManager
    /**
     * Replaced wholesale on every successful load. It starts empty, so read notifications that
     * arrive before the first load find nothing and leave the not-yet-initialised adapter
     * untouched.
     */
    private var sortedSummaries = mutableListOf<MessageListSummary>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_list)
        setTitle(R.string.messages)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<RecyclerView>(R.id.message_list_rv).setHasFixedSize(true)
        // The empty-state view stays hidden until a response arrives, so a load in flight never
        // shows the empty message.
        findViewById<RelativeLayout>(R.id.empty_data_layout).visibility = View.GONE
        layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.message_list_rv).apply {
            layoutManager = this@MessageListActivity.layoutManager
        }
        messageClient = FileUtils.createMessageClientService(this)
        // Registers this activity for unread-count callbacks such as onMessageRead.
        SessionManager.addOnUnreadMessageCountListener(this)

        getMessageList()
    }

    private fun getMessageList() {
        val apiService: MessageClient = APIHelper.createDefaultApiService(MessageClient::class.java, this)
        findViewById<RelativeLayout>(R.id.progress_bar_holder).setVisibleAnimated(true)
        // customerId is taken from the same request object that is sent as the body.
        val request = AuthedRequest()
        apiService.getMessageList(request.customerId, request)
            .enqueue(object : ErrorHandlingCallback<MessageListResponse>(this) {

                override fun onRequestSuccess(response: Response<MessageListResponse>) {
                    findViewById<RelativeLayout>(R.id.progress_bar_holder).setVisibleAnimated(false)
                    // A missing body is treated as a default response rather than as a failure.
                    val responseBody = response.body() ?: MessageListResponse()
                    // Sorted by dateUpdated descending, so the most recently updated conversation
                    // sits at position 0.
                    sortedSummaries = responseBody.summaries.sortedByDescending { it.dateUpdated }.toMutableList()
                    setupAdapter()
                    // Uses the size of the unsorted response list, which has the same count as
                    // sortedSummaries.
                    findViewById<RelativeLayout>(R.id.empty_data_layout).visibility =
                        if (responseBody.summaries.size > 0) View.GONE else View.VISIBLE
                }

                // Only the progress overlay is hidden here; the existing list and the empty-state
                // visibility stay as they were.
                override fun onRequestFail(response: Response<MessageListResponse>?, t: Throwable) {
                    findViewById<RelativeLayout>(R.id.progress_bar_holder).setVisibleAnimated(false)
                }
            })
    }

    private fun setupAdapter() {
        // A new adapter is built on each load, and it shares the sortedSummaries list instance.
        mAdapter = MessageListAdapter(sortedSummaries, this)
        findViewById<RecyclerView>(R.id.message_list_rv).adapter = mAdapter
    }

    override fun onMessageClick(position: Int) {
        showMessageDetailsScreen(sortedSummaries[position])
    }

    override fun onMessageRead(summaryId: String) {
        sortedSummaries.find { it.identifier == summaryId }?.let { foundSummary ->
            foundSummary.apply { unreadMessageCount = 0 }
            mAdapter.updateItem(foundSummary)
        }
    }

    private fun showMessageDetailsScreen(summary: MessageListSummary) {
        val intent = Intent(this, MessageDetailsActivity::class.java)
        // The details screen gets only the summary identifier under SUMMARY_ID_KEY, not the
        // summary itself.
        intent.putExtra(SUMMARY_ID_KEY, summary.identifier)
        this.startActivity(intent)
    }

    override fun onSupportNavigateUp(): Boolean {
        // The toolbar's up arrow behaves exactly like the back button.
        onBackPressed()
        return true
    }

    companion object {
        private const val SUMMARY_ID_KEY = "SUMMARY_ID_KEY"
    }
}
