/*
 * Shows a web page in the full-screen bottom sheet with a title bar and a close button. A progress
 * overlay covers the page until the WebView reports the load as complete. setupDialog must call
 * the superclass first, because that is where the bottom_sheet_webview layout is inflated into the
 * dialog, before its views are looked up.
 */
package au.com.weltetro.android.activities

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.TextView
import au.com.weltetro.android.R
import au.com.weltetro.android.setVisibleAnimated

class WebViewBottomSheetFragment(private val url: String, private val title: String) :
    FullScreenBottomSheetDialogFragment(R.layout.bottom_sheet_webview) {

    private lateinit var webView: WebView
    private lateinit var progressBarHolder: ViewGroup

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        progressBarHolder = dialog.findViewById(R.id.progress_bar_holder)
        webView = dialog.findViewById(R.id.web_view)
        dialog.findViewById<TextView>(R.id.title_text_view).text = title
        dialog.findViewById<ImageButton>(R.id.close_btn).apply {
            setOnClickListener {
                // Dismissing closes the whole bottom sheet dialog.
                dismiss()
            }
        }
        // The overlay is shown just after loading starts and hidden only when onProgressChanged
        // reports exactly 100.
        webView.loadUrl(url)
        progressBarHolder.setVisibleAnimated(true)

        with(webView) {
            webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView, progress: Int) {
                    if (progress == 100) {
                        progressBarHolder.setVisibleAnimated(false)
                    }
                }
            }
        }
    }
}
