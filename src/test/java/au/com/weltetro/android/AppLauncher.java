/*
 * Runs the app's launcher activity under Robolectric against the StubBackendRule backend and
 * reports its first screen on standard output. start resolves the launcher activity through the
 * package manager and launches it with ActivityScenario. It then pumps the main looper until a web
 * view has a URL or a dialog exists, or ten seconds pass. After that it walks the window's view
 * tree: find locates the first view of a type, webUrl reads the web view's URL, visibleTexts
 * gathers visible texts, and screenshot draws the decor view into a PNG.
 */
package au.com.weltetro.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.test.core.app.ActivityScenario;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.navigation.NavigationView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The start command (see README): starts the app in its host, Robolectric, from the launcher
 * activity that the manifest names, against the stand-in backend, then prints what the first screen
 * shows and saves a screenshot to target/first-screen.png. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    /**
     * JUnit requires rule fields to be public; backend() supplies the base URL printed below.
     */
    @Rule public StubBackendRule backend = new StubBackendRule();

    @Test
    public void start() throws Exception {
        // Limiting the query to this app's package keeps other apps' launchers out of the result;
        // if several activities match, the first one is used.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(ApplicationProvider.getApplicationContext().getPackageName());
        List<ResolveInfo> found = ApplicationProvider.getApplicationContext().getPackageManager()
                .queryIntentActivities(launcher, 0);
        if (found.isEmpty()) throw new IllegalStateException("The manifest names no launcher activity");
        // Naming the component makes the intent explicit, so launch starts exactly the activity
        // printed on the next line.
        launcher.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        System.out.println("== Launcher activity: " + found.get(0).activityInfo.name);
        System.out.println("== Backend stand-in: " + backend.backend().baseUrl());

        try (ActivityScenario<Activity> scenario = ActivityScenario.launch(launcher)) {
            scenario.onActivity(activity -> {
                // Robolectric's main looper is paused, so work posted by the activity, including
                // handling of backend replies, runs only when idle() is called; this loop idles
                // every 50 ms until a page URL or a dialog appears, up to a ten second limit.
                long end = System.currentTimeMillis() + 10_000;
                while (System.currentTimeMillis() < end && webUrl(activity.getWindow().getDecorView()) == null
                        && ShadowDialog.getLatestDialog() == null) {
                    shadowOf(Looper.getMainLooper()).idle();
                    // An interrupt returns from the lambda, which skips the whole report and the
                    // screenshot.
                    try { Thread.sleep(50); } catch (InterruptedException e) { return; }
                }
                // One more idle drains the tasks posted by whatever ended the wait, so the report
                // reads views that have settled.
                shadowOf(Looper.getMainLooper()).idle();
                View root = activity.getWindow().getDecorView();
                System.out.println("== Title: " + activity.getTitle());
                System.out.println("== Web view URL: " + webUrl(root));
                StringBuilder texts = new StringBuilder();
                visibleTexts(root, texts);
                System.out.println("== Visible texts:" + texts);
                Dialog dialog = ShadowDialog.getLatestDialog();
                // The latest dialog may no longer be on screen, so its texts are printed only
                // while it is showing.
                if (dialog != null && dialog.isShowing()) {
                    StringBuilder dialogTexts = new StringBuilder();
                    visibleTexts(dialog.getWindow().getDecorView(), dialogTexts);
                    System.out.println("== Dialog:" + dialogTexts);
                }
                // Only the first NavigationView found depth-first is reported, and menu items that
                // are not visible are left out.
                NavigationView nav = find(root, NavigationView.class);
                if (nav != null) {
                    StringBuilder items = new StringBuilder();
                    Menu menu = nav.getMenu();
                    for (int i = 0; i < menu.size(); i++) {
                        MenuItem item = menu.getItem(i);
                        if (item.isVisible()) items.append("\n   ").append(item.getTitle());
                    }
                    System.out.println("== Drawer items:" + items);
                }
                screenshot(root, new File("target/first-screen.png"));
            });
        }
    }

    /**
     * Returns null both when there is no WebView and when it has loaded nothing yet; the wait loop
     * relies on this.
     */
    private static String webUrl(View root) {
        WebView webView = find(root, WebView.class);
        return webView == null ? null : webView.getUrl();
    }

    /**
     * Pre-order, depth-first search: the view itself is tested before its children, and the first
     * match in child order is returned, or null if there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void visibleTexts(View view, StringBuilder out) {
        // A view that is INVISIBLE or GONE prunes its whole subtree; buttons and edit fields
        // extend TextView, so their non-empty texts are listed too, each on its own indented line.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("\n   ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) visibleTexts(group.getChildAt(i), out);
        }
    }

    private static void screenshot(View root, File file) {
        // A view that has not been laid out has zero width or height, and Bitmap.createBitmap
        // rejects zero sizes, so no file is written in that case.
        if (root.getWidth() == 0 || root.getHeight() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory; mkdirs creates target/ when it
        // is missing, and its boolean result is ignored.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            System.out.println("== Screenshot: " + file.getAbsolutePath());
        } catch (java.io.IOException e) {
            // Wrapped as unchecked because the lambda passed to onActivity cannot throw checked
            // exceptions.
            throw new RuntimeException(e);
        }
    }
}
