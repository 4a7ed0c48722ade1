/*
 * Shows the app's About screen: a version label plus six link rows that open help, privacy, terms,
 * club and review-policy pages. onCreate inflates the layout and sets up the toolbar. It then
 * builds UIInstances, which looks up every needed view once from the parent layout, and calls
 * setUiContent, which fills in the version text and attaches the click listeners. Each link
 * listener reads its URL from the startup configuration when tapped, then either opens it in
 * EmbeddedWebBrowser or shows an ErrorDialog. A loading overlay is swapped in while the views are
 * being wired.
 */
package au.com.weltetro.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import au.com.weltetro.android.backend_api.Definitions;
import au.com.weltetro.android.models.startup.StartupManager;

import com.eldedex.commonlibrary.common_interfaces.NetworkConnectivityCallbacks;
import com.eldedex.commonlibrary.dialog_classes.ErrorDialog;
import com.eldedex.commonlibrary.util.StringValidator;
import com.eldedex.commonlibrary.web_browser.EmbeddedWebBrowser;

public class AboutActivity extends BaseActivity implements NetworkConnectivityCallbacks {

    /**
     * Null until onCreate assigns it. setUiContent dereferences it, so that assignment must come
     * first.
     */
    private UIInstances uiInstances;
    /**
     * Groups the screen's view references by role into four holders, each filled by findViewById
     * against the same root view, so lookups happen once per activity creation and later code goes
     * through the getters. A view id that is not under the root leaves its field null.
     */
    private class UIInstances {

        private StaticTextFields sTF;
        private Buttons buttons;
        private Layouts layouts;
        private Resources resources;

        protected UIInstances(View rootView) {
            sTF = new StaticTextFields(rootView);
            buttons = new Buttons(rootView);
            layouts = new Layouts(rootView);
            resources = new Resources(rootView);
        }

        public StaticTextFields getStaticTextFields() {
            return sTF;
        }
        public Buttons getButtons() {
            return buttons;
        }
        public Layouts getLayouts() {
            return layouts;
        }
        public Resources getResources() {
            return resources;
        }

        /**
         * Text views of the three sections. Of these, setUiContent writes only versionNumber; the
         * others are not changed in this class.
         */
        private class StaticTextFields {
            private TextView versionHeader, versionNumber;
            private TextView contactUsHeader, sendFeedback, helpCentre;
            private TextView legalHeader, privacyPolicy, privacyCS, termsConditions, clubCatch, reviewPolicy;

            public StaticTextFields(View rootView) {
                versionHeader = rootView.findViewById(R.id.about_version_header_text);
                versionNumber = rootView.findViewById(R.id.about_version_version_number_text);
                contactUsHeader = rootView.findViewById(R.id.about_contact_us_header_text);
                sendFeedback = rootView.findViewById(R.id.about_contact_us_send_feedback_option_text);
                helpCentre = rootView.findViewById(R.id.about_contact_us_help_centre_option_text);
                legalHeader = rootView.findViewById(R.id.about_legal_header_text);
                privacyPolicy = rootView.findViewById(R.id.about_legal_privacy_policy_option_text);
                privacyCS = rootView.findViewById(R.id.about_legal_privacy_collection_statement_option_text);
                termsConditions = rootView.findViewById(R.id.about_legal_terms_conditions_option_text);
                clubCatch = rootView.findViewById(R.id.about_legal_club_catch_option_text);
                reviewPolicy = rootView.findViewById(R.id.about_legal_review_policy_option_text);
            }

            public TextView getVersionHeader() {
                return versionHeader;
            }
            public TextView getVersionNumber() {
                return versionNumber;
            }
            public TextView getContactUsHeader() {
                return contactUsHeader;
            }
            public TextView getSendFeedback() {
                return sendFeedback;
            }
            public TextView getHelpCentre() {
                return helpCentre;
            }
            public TextView getLegalHeader() {
                return legalHeader;
            }
            public TextView getPrivacyPolicy() {
                return privacyPolicy;
            }
            public TextView getPrivacyCS() {
                return privacyCS;
            }
            public TextView getTermsConditions() {
                return termsConditions;
            }
            public TextView getClubCatch() {
                return clubCatch;
            }
            public TextView getReviewPolicy() {
                return reviewPolicy;
            }
        }
        /**
         * The tappable rows are LinearLayout containers, not Button widgets. Listeners go on the
         * containers, so the whole row responds to a tap.
         */
        private class Buttons {

            private LinearLayout versionNumber, sendFeedback, helpCentre, privacyPolicy, privacyCS, termsConditions, clubCatch, reviewPolicy;

            public Buttons(View rootView) {
                versionNumber = rootView.findViewById(R.id.about_version_button);
                sendFeedback = rootView.findViewById(R.id.about_contact_us_send_feedback_button);
                helpCentre = rootView.findViewById(R.id.about_contact_us_help_centre_button);
                privacyPolicy = rootView.findViewById(R.id.about_legal_privacy_policy_button);
                privacyCS = rootView.findViewById(R.id.about_legal_privacy_collection_statement_button);
                termsConditions = rootView.findViewById(R.id.about_legal_terms_conditions_button);
                clubCatch = rootView.findViewById(R.id.about_legal_club_catch_button);
                reviewPolicy = rootView.findViewById(R.id.about_legal_review_policy_button);
            }

            public LinearLayout getVersionNumber() {
                return versionNumber;
            }
            public LinearLayout getSendFeedback() {
                return sendFeedback;
            }
            public LinearLayout getHelpCentre() {
                return helpCentre;
            }
            public LinearLayout getPrivacyPolicy() {
                return privacyPolicy;
            }
            /**
             * The getter name is spelled out while the field is privacyCS; both refer to the
             * collection-statement row.
             */
            public LinearLayout getPrivacyCollectionStatement() {
                return privacyCS;
            }
            public LinearLayout getTermsConditions() {
                return termsConditions;
            }
            public LinearLayout getClubCatch() {
                return clubCatch;
            }
            public LinearLayout getReviewPolicy() {
                return reviewPolicy;
            }
        }
        private class Layouts {

            private LinearLayout version, contactUs, legal;

            public Layouts(View rootView) {
                version = rootView.findViewById(R.id.about_version_parent_layout);
                contactUs = rootView.findViewById(R.id.about_contact_us_parent_layout);
                legal = rootView.findViewById(R.id.about_legal_parent_layout);
            }

            public LinearLayout getVersion() {
                return version;
            }
            public LinearLayout getContactUs() {
                return contactUs;
            }
            public LinearLayout getLegal() {
                return legal;
            }
        }
        /**
         * Inside UIInstances this name shadows android.content.res.Resources, so
         * uiInstances.getResources() returns this holder, not the activity's Android resources.
         */
        private class Resources {

            private ImageView versionNumberArrow;

            public Resources(View rootView) {
                versionNumberArrow = rootView.findViewById(R.id.about_version_button_arrow);
            }

            public ImageView getVersionNumberArrow() {
                return versionNumberArrow;
            }
        }
    }

    /**
     * Reads only uiInstances, so onCreate must build it before calling this. The context is
     * captured by every listener and used both to start EmbeddedWebBrowser and to show
     * ErrorDialog. onCreate passes this activity, so startActivity runs from an Activity context.
     * Each handler builds its own Intent, so a change to the shared extras has to be repeated in
     * all six.
     */
    private void setUiContent(Context context) {
        // If getAppVersion returns "1.18.0", the label reads "v1.18.0".
        uiInstances.getStaticTextFields().getVersionNumber().setText("v" + Definitions.getAppVersion()); //Nothing to set in versionHeader
        // The arrow is hidden to match the version row's click listener, which has an empty body.
        uiInstances.getResources().getVersionNumberArrow().setVisibility(View.GONE);
        uiInstances.getButtons().getVersionNumber().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        //Nothing to set in contactUsHeader or sendFeedback
        uiInstances.getButtons().getHelpCentre().setOnClickListener(view -> {
            // The URL is read at tap time rather than when the listener is set, so a configuration
            // loaded later is still used. The try block covers the whole
            // getStartup().getConfiguration() chain, so an exception anywhere in it gives the same
            // error dialog as an invalid URL.
            try {
                String url = StartupManager.Companion.getStartup().getConfiguration().getHelpCenterUrl();
                // StringValidator decides which URLs are usable. A rejected URL shows error dialog
                // code 8, the same code as the catch below.
                if (StringValidator.isValid(url)) {
                    // EmbeddedWebBrowser receives its input as extras: the page URL, a title, and
                    // two array resource ids (ids, not the arrays) for hostnames to block and to
                    // redirect.
                    Intent intent = new Intent(context, EmbeddedWebBrowser.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", "Help");
                    intent.putExtra("blocked_hostnames_id", R.array.blockedHostnames);
                    intent.putExtra("redirect_hostnames_id", R.array.redirectHostnames);
                    context.startActivity(intent);
                } else {
                    new ErrorDialog().dialogHandler(context, 8);
                }
            } catch (Exception e) {
                new ErrorDialog().dialogHandler(context, 8);
            }
        });
        //Nothing to set in legalHeader
        uiInstances.getButtons().getPrivacyPolicy().setOnClickListener(view -> {
            // Same flow as the help-centre handler, using the privacy URL and error code 9.
            try {
                String url = StartupManager.Companion.getStartup().getConfiguration().getPrivacyUrl();
                if (StringValidator.isValid(url)) {
                    Intent intent = new Intent(context, EmbeddedWebBrowser.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", "Privacy");
                    intent.putExtra("blocked_hostnames_id", R.array.blockedHostnames);
                    intent.putExtra("redirect_hostnames_id", R.array.redirectHostnames);
                    context.startActivity(intent);
                } else {
                    new ErrorDialog().dialogHandler(context, 9);
                }
            } catch (Exception e) {
                new ErrorDialog().dialogHandler(context, 9);
            }
        });
        // Reuses the privacy URL rather than a separate setting, and shares error code 9 with the
        // privacy policy row.
        uiInstances.getButtons().getPrivacyCollectionStatement().setOnClickListener(view -> {
            try {
                String url = StartupManager.Companion.getStartup().getConfiguration().getPrivacyUrl();
                if (StringValidator.isValid(url)) {
                    Intent intent = new Intent(context, EmbeddedWebBrowser.class);
                    // Appends a fragment so the page opens at its collection anchor; a URL ending
                    // in /privacy becomes /privacy#collection.
                    intent.putExtra("url", (url + "#collection"));
                    intent.putExtra("title", "Privacy Collection Statement");
                    intent.putExtra("blocked_hostnames_id", R.array.blockedHostnames);
                    intent.putExtra("redirect_hostnames_id", R.array.redirectHostnames);
                    context.startActivity(intent);
                } else {
                    new ErrorDialog().dialogHandler(context, 9);
                }
            } catch (Exception e) {
                new ErrorDialog().dialogHandler(context, 9);
            }
        });
        // Terms URL, with error code 10 for both the invalid-URL case and any exception.
        uiInstances.getButtons().getTermsConditions().setOnClickListener(view -> {
            try {
                String url = StartupManager.Companion.getStartup().getConfiguration().getTermsUrl();
                if (StringValidator.isValid(url)) {
                    Intent intent = new Intent(context, EmbeddedWebBrowser.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", "Terms and Conditions");
                    intent.putExtra("blocked_hostnames_id", R.array.blockedHostnames);
                    intent.putExtra("redirect_hostnames_id", R.array.redirectHostnames);
                    context.startActivity(intent);
                } else {
                    new ErrorDialog().dialogHandler(context, 10);
                }
            } catch (Exception e) {
                new ErrorDialog().dialogHandler(context, 10);
            }
        });
        // Club catch terms URL, with error code 14 for both failure paths.
        uiInstances.getButtons().getClubCatch().setOnClickListener(view -> {
            try {
                String url = StartupManager.Companion.getStartup().getConfiguration().getClubCatchTermsUrl();
                if (StringValidator.isValid(url)) {
                    Intent intent = new Intent(context, EmbeddedWebBrowser.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", "Club Catch Terms And Conditions");
                    intent.putExtra("blocked_hostnames_id", R.array.blockedHostnames);
                    intent.putExtra("redirect_hostnames_id", R.array.redirectHostnames);
                    context.startActivity(intent);
                } else {
                    new ErrorDialog().dialogHandler(context, 14);
                }
            } catch (Exception e) {
                new ErrorDialog().dialogHandler(context, 14);
            }
        });
        // Review policy URL, with error code 15 for both failure paths.
        uiInstances.getButtons().getReviewPolicy().setOnClickListener(view -> {
            try {
                String url = StartupManager.Companion.getStartup().getConfiguration().getReviewPolicyUrl();
                if (StringValidator.isValid(url)) {
                    Intent intent = new Intent(context, EmbeddedWebBrowser.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", "Review Policy");
                    intent.putExtra("blocked_hostnames_id", R.array.blockedHostnames);
                    intent.putExtra("redirect_hostnames_id", R.array.redirectHostnames);
                    context.startActivity(intent);
                } else {
                    new ErrorDialog().dialogHandler(context, 15);
                }
            } catch (Exception e) {
                new ErrorDialog().dialogHandler(context, 15);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate and setContentView, so the window has the flag before any view
        // is attached. Passing the same value as flags and mask turns on only that bit and leaves
        // the other window flags as they were.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The overlay is turned on before the holders are built and the listeners wired, and
        // turned off once setUiContent returns. Both calls run in the same onCreate pass.
        setLoadingOverlayState(true);
        // This root must contain every id that UIInstances looks up; a null field would make the
        // later setText, setVisibility or setOnClickListener calls throw.
        uiInstances = new UIInstances(findViewById(R.id.about_parent_layout));
        setUiContent(AboutActivity.this);
        setLoadingOverlayState(false);
    }

    public void setLoadingOverlayState(boolean state) {
        // true hides the content with INVISIBLE, which keeps its layout space, and shows the
        // overlay; false does the opposite. Both views are looked up on every call, so this works
        // before uiInstances exists.
        findViewById(R.id.about_parent_layout).setVisibility(state ? View.INVISIBLE : View.VISIBLE);
        findViewById(R.id.loading_overlay).setVisibility(state ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Both connectivity callbacks have empty bodies, so connectivity events change nothing on this
     * screen.
     */
    @Override
    public void networkSuccess() {

    }

    @Override
    public void networkError() {

    }
}
