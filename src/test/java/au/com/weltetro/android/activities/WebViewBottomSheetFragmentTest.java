/*
 * Shows a WebViewBottomSheetFragment over an AboutActivity host and checks that its dialog shows
 * the given title, loads the given URL, and on close is dismissed and its fragment removed.
 */
package au.com.weltetro.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import au.com.weltetro.android.AboutActivity;
import au.com.weltetro.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewBottomSheetFragmentTest {
    @Test
    public void showsTitleAndUrlAndCloses() {
        // AboutActivity only supplies the support fragment manager.
        AboutActivity host = Robolectric.buildActivity(AboutActivity.class).setup().get();
        FragmentManager fragments = host.getSupportFragmentManager();
        WebViewBottomSheetFragment sheet =
                new WebViewBottomSheetFragment("https://m.weltetro.example/delivery", "Delivery");
        sheet.show(fragments, "sheet");
        // show() commits its transaction asynchronously; idling the main looper runs it, so
        // getDialog() returns the dialog.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = sheet.getDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Delivery", ((TextView) dialog.findViewById(R.id.title_text_view)).getText().toString());
        WebView webView = dialog.findViewById(R.id.web_view);
        // The shadow records the last URL passed to the WebView; no page is fetched.
        assertEquals("https://m.weltetro.example/delivery", shadowOf(webView).getLastLoadedUrl());

        dialog.findViewById(R.id.close_btn).performClick();
        // Dismissal is also posted, so the looper is idled before checking that the dialog and the
        // "sheet" fragment are gone.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(fragments.findFragmentByTag("sheet"));
    }
}
