/*
 * Ties the activity's drawer layout, toolbar and NavigationView together and routes drawer taps to
 * screens or URLs through the hosting MainActivity. The constructor builds the drawer toggle and
 * registers itself as the item listener. It then calls displayItems, which shows or hides the
 * account entries and the unread-message badge from SessionManager's login state. A selection runs
 * through a chain of id checks that starts an activity, opens the dialer, or passes a URL to
 * startUrl, which hands it to MainActivity. showBackButton swaps the hamburger for an up arrow,
 * and the nested ABMenuManager made by setMenuInstance shows or hides the cart icon when
 * toggleNavigationDrawer runs.
 */
package au.com.weltetro.android.android.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DividerItemDecoration;

import au.com.weltetro.android.AboutActivity;
import au.com.weltetro.android.CategoriesActivity;
import au.com.weltetro.android.GlobalVars;
import au.com.weltetro.android.MainActivity;
import au.com.weltetro.android.R;
import au.com.weltetro.android.SettingActivity;
import au.com.weltetro.android.backend_api.Definitions;
import au.com.weltetro.android.helpers.APIHelper;
import au.com.weltetro.android.helpers.FileUtils;
import au.com.weltetro.android.models.sessions.SessionManager;

import com.google.android.material.internal.NavigationMenuView;
import com.google.android.material.navigation.NavigationView;

public class NavigationDrawer implements NavigationView.OnNavigationItemSelectedListener
{
    /**
     * The drawer_layout found in the constructor; closeDrawer and toggleNavigationDrawer read its
     * open state on the START edge.
     */
    private DrawerLayout drawer;
    /**
     * Hosting activity. Several branches cast it to MainActivity and getAppActivity casts it to
     * AppCompatActivity, so it must be both for those paths to work.
     */
    private Activity activity;
    private ActionBarDrawerToggle mDrawerToggle;
    private GlobalVars gVar;
    private NavigationView navigationView;
    /**
     * True while back-button mode is on and its toolbar click listener is registered;
     * showBackButton uses it to skip calls that ask for the mode already in place.
     */
    private boolean mToolBarNavigationListenerIsRegistered = false;

    /**
     * Stays null until setMenuInstance runs; toggleABMgr checks for that.
     */
    private ABMenuManager abMenuMgr;

    /**
     * The annotation covers the cast to NavigationMenuView, a class from the material library's
     * internal package.
     */
    @SuppressLint("RestrictedApi")
    public NavigationDrawer(Activity a, Toolbar toolbar)
    {
        DrawerLayout dLayout = a.findViewById(R.id.drawer_layout);

        // The toggle links drawer slides to the toolbar's hamburger icon; the two string resources
        // describe the open and close actions for accessibility.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(a, dLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        dLayout.addDrawerListener(toggle);

        // syncState sets the indicator to match whether the drawer is open now; without it the
        // icon would only follow later drawer events.
        toggle.syncState();

        NavigationView navigationView = a.findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The first child of a NavigationView holds its menu list; when present, a vertical
        // divider is added between its rows.
        NavigationMenuView navigationMenuView = (NavigationMenuView)navigationView.getChildAt(0);
        if (navigationMenuView != null)
        {
            navigationMenuView.addItemDecoration(new DividerItemDecoration(a, DividerItemDecoration.VERTICAL));
        }

        // The application object is cast to GlobalVars, so the app's Application class must be
        // GlobalVars or this throws ClassCastException.
        gVar = (GlobalVars) a.getApplicationContext();

        // The fields are set before displayItems runs below because it reads navigationView;
        // called earlier, it would hit a null field.
        this.navigationView = navigationView;
        this.drawer = dLayout;
        this.activity = a;
        this.mDrawerToggle = toggle;

        // Display Drawer items based on session state
        displayItems();
    }

    /**
     * Can be called again after a login or logout to refresh the menu. The account-only items are
     * shown or hidden all together, and the account entry's title switches between the two labels.
     */
    public void displayItems()
    {
        MenuItem nav_account = navigationView.getMenu().findItem(R.id.nav_my_account);

        MenuItem nav_messages = navigationView.getMenu().findItem(R.id.nav_messages);
        MenuItem nav_orders = navigationView.getMenu().findItem(R.id.nav_my_orders);
        MenuItem nav_feedback = navigationView.getMenu().findItem(R.id.nav_support_my_feedback);
        MenuItem nav_refer_friend = navigationView.getMenu().findItem(R.id.nav_cotd_refer_friend);
        MenuItem nav_coupon = navigationView.getMenu().findItem(R.id.nav_my_coupons);
        MenuItem nav_address = navigationView.getMenu().findItem(R.id.nav_addresses);
        MenuItem nav_savedcard = navigationView.getMenu().findItem(R.id.nav_saved_card);
        MenuItem nav_wishlist = navigationView.getMenu().findItem(R.id.nav_support_my_wishlist);
        MenuItem nav_logout = navigationView.getMenu().findItem(R.id.nav_logout);
        MenuItem nav_flybuys = navigationView.getMenu().findItem(R.id.nav_flybuys);

        // Display items based on session state
        if (SessionManager.Companion.isLoggedIn())
        {
            nav_account.setTitle("My Account");

            nav_orders.setVisible(true);
            nav_feedback.setVisible(true);
            nav_refer_friend.setVisible(true);
            nav_coupon.setVisible(true);
            nav_address.setVisible(true);
            nav_savedcard.setVisible(true);
            nav_wishlist.setVisible(true);
            nav_logout.setVisible(true);
            nav_messages.setVisible(true);
            nav_flybuys.setVisible(true);
        }
        else
        {
            nav_account.setTitle("Login");

            nav_orders.setVisible(false);
            nav_feedback.setVisible(false);
            nav_refer_friend.setVisible(false);
            nav_coupon.setVisible(false);
            nav_address.setVisible(false);
            nav_savedcard.setVisible(false);
            nav_wishlist.setVisible(false);
            nav_logout.setVisible(false);
            nav_messages.setVisible(false);
            nav_flybuys.setVisible(false);
        }

        setMessageCountDrawer();
    }

    /**
     *  Set the Message count in Nav Drawer (if unread messages)
     */

    private void setMessageCountDrawer()
    {
        // The count comes from the current customer. For example, 3 unread messages shows a badge
        // reading "3", while 0 or a negative count hides the badge.
        int messageCount = SessionManager.Companion.getCustomer().getUnreadMessageCount();
        String messageText = String.valueOf(messageCount);

        // The messages item uses a custom action view that holds the badge TextView. The badge is
        // updated even while that item is hidden for logged-out users.
        LinearLayout navMsgLayout = (LinearLayout) navigationView.getMenu().findItem(R.id.nav_messages).getActionView();
        TextView messageCountText = navMsgLayout.findViewById(R.id.unread_badge_tv);
        navMsgLayout.setGravity(Gravity.CENTER_VERTICAL);

        if(messageCount > 0) {
            messageCountText.setVisibility(View.VISIBLE);
            messageCountText.setText(messageText);
        } else {
            // GONE rather than INVISIBLE, so the empty badge takes no space in the row.
            messageCountText.setVisibility(View.GONE);
        }
    }

    /**
     * Returning true tells NavigationView to mark the tapped item as selected. The drawer closes
     * after every selection, including one for the screen already shown.
     */
    @Override

    public boolean onNavigationItemSelected(@NonNull MenuItem item)
    {
        // Dispatches to the private overload, using the stored activity as the Context.
        onNavigationItemSelected(activity, item);

        // Condition to handle when selecting current activity menu items...close drawer
        DrawerLayout drawerLayout = activity.findViewById(R.id.drawer_layout);
        drawerLayout.closeDrawer(Gravity.START);


        return true;
    }

    /*==================================================================================================================================*/
    /* User selected menu item from drawer nav */
    // @params: {Context, MenuItem}
    // @returns: {Nothing, it redirects user depending on the selected item}
    /*==================================================================================================================================*/
    private void onNavigationItemSelected(Context c, MenuItem item)
    {
        // Each branch matches one menu id; an id with no branch does nothing here, and the caller
        // still closes the drawer.
        int id = item.getItemId();

        // This casts to MainActivity, as do the account, logout, message and URL paths, so the
        // drawer only works fully inside MainActivity.
        if (id == R.id.nav_home) {((MainActivity) activity).goHome();}
        /*==============================================================================================================================*/
        else if (id == R.id.nav_notifications)
        {
            Intent intent = new Intent(c, SettingActivity.class);
            c.startActivity(intent);
        }
        else if (id == R.id.nav_call_us)
        {
            Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
            phoneIntent.setData(Uri.parse("tel:1300000000"));
            // resolveActivity returns null when no app handles ACTION_DIAL. In that case the tap
            // does nothing, where startActivity would throw ActivityNotFoundException.
            if (phoneIntent.resolveActivity(c.getPackageManager()) != null)   {c.startActivity(phoneIntent);}
        }
        else if (id == R.id.nav_about) {c.startActivity(new Intent(c, AboutActivity.class));}
        else if (id == R.id.nav_help_center) {startUrl(Definitions.getMobileUrl("/helpcentre"));}
        /*==============================================================================================================================*/
        /* Account section */
        //MY ACCOUNT :: account details when logged in, otherwise the login page
        else if (id == R.id.nav_my_account)
        {
            ((MainActivity)activity).resetFailedSessionCounter();

            // resetFailedSessionCounter runs first. The login state then picks the details page,
            // or the login page when logged out.
            startUrl(Definitions.getMobileUrl(SessionManager.Companion.isLoggedIn() ? "/my-account/details":"/login"));
        }
        else if (id == R.id.nav_club_catch) {startUrl(Definitions.getMobileUrl(SessionManager.Companion.isLoggedIn() ?"/my-account/club-catch-subscription":"/club-catch"));}
        else if (id == R.id.nav_my_orders) {startUrl(SessionManager.Companion.isLoggedIn() ? Definitions.getMobileUrl("/my-account/my-orders"):null);}
        else if (id == R.id.nav_support_my_feedback) {startUrl(SessionManager.Companion.isLoggedIn() ? Definitions.getMobileUrl("/my-account/feedback"):null);}
        else if (id == R.id.nav_cotd_refer_friend) {startUrl(SessionManager.Companion.isLoggedIn() ? Definitions.getMobileUrl("/my-account/referrals"):null);}
        else if (id == R.id.nav_my_coupons) {startUrl(SessionManager.Companion.isLoggedIn() ? Definitions.getMobileUrl("/my-account/my-coupons"):null);}
        else if (id == R.id.nav_addresses) {startUrl(SessionManager.Companion.isLoggedIn() ? Definitions.getMobileUrl("/my-account/address-book"):null);}
        else if (id == R.id.nav_saved_card) {startUrl(SessionManager.Companion.isLoggedIn() ? Definitions.getMobileUrl("/my-account/saved-card"):null);}
        else if (id == R.id.nav_support_my_wishlist) {startUrl(SessionManager.Companion.isLoggedIn() ? Definitions.getMobileUrl("/my-account/wishlist"):null);}
        else if (id == R.id.nav_logout)
        {
            // Like the other account-only entries above, this passes null to startUrl when logged
            // out. isLoggedIn is read before logoutSessionAndEmarsys runs, so the URL choice
            // reflects the state before that call.
            startUrl(SessionManager.Companion.isLoggedIn() ? Definitions.getMobileUrl("/logout?"):null);
            ((MainActivity)activity).logoutSessionAndEmarsys();
        }
        /*==============================================================================================================================*/
        /* Services section */
        else if (id == R.id.nav_categories) {c.startActivity(new Intent(c, CategoriesActivity.class));}
        else if (id == R.id.nav_gift_cards) {startUrl(Definitions.getMobileUrl("/product/personalised-egift-card-2"));}
        else if (id == R.id.nav_catch_mobile) {startUrl(Definitions.getMobileUrl("/event/catch-connect-mobile-phone-plans-88137"));}
        else if (id == R.id.nav_catch_insurance) {startUrl("https://shop.example/insurance", true);}
        else if (id == R.id.nav_messages )
        {
            //Check for permission before opening the message screen
            if (FileUtils.Companion.isReadAndWriteExternalStoragePermissionGranted(this.activity))
            {
                // The message screen opens only when storage read and write permission is already
                // granted; otherwise this tap requests the permission and opens no screen.
                showMessageScreen();
            }
            else
            {
                FileUtils.Companion.requestReadAndWriteExternalStoragePermission(this.activity);
            }
        }
        else if (id == R.id.nav_flybuys)
        {
            // Unlike the other web entries, this builds the URL from APIHelper's web URL rather
            // than Definitions.getMobileUrl.
            startUrl(APIHelper.Companion.getWebUrl() + "/flybuys");
        }
        /*==============================================================================================================================*/
    }


    /**
     * Lets callers outside the drawer reach MainActivity's message screen.
     */
    public void showMessageScreen(){
        ((MainActivity)activity).showMessageScreen();
    }

    /*==============================================================================================================================*/

    public void startUrl(String url){this.startUrl(url,false);}

    /**
     * Every drawer URL ends up here. external is true only for the insurance entry; the
     * one-argument overload passes false.
     */
    public void startUrl(String url, boolean external){ ((MainActivity)activity).startUrl(url,external);}

    /**
     * Used by showBackButton; an activity that is not an AppCompatActivity makes this cast throw
     * ClassCastException.
     */
    private AppCompatActivity getAppActivity(){return (AppCompatActivity)activity;}

    /*==================================================================================================================================*/
    /* tells the drawer nav if you are using a back button. It does not change the toolbar if you call it again. call it only if you want a state change */
    // @params: {boolean}
    // @returns: {none}
    /*==================================================================================================================================*/
    public void showBackButton(boolean showBackButton)
    {
        // The drawer closes on every call, even when the early return below skips the toolbar
        // change.
        this.closeDrawer();
        // For example, two calls with true in a row change the toolbar once; the second only
        // closes the drawer and returns.
        if (mToolBarNavigationListenerIsRegistered == showBackButton) return;

        if (showBackButton)
        {
            // Remove hamburger
            mDrawerToggle.setDrawerIndicatorEnabled(false);

            // Show back button
            if (getAppActivity()!=null)
            {
                if (getAppActivity().getSupportActionBar() != null) {getAppActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);}
            }
            if(!mToolBarNavigationListenerIsRegistered)
            {
                // With the drawer indicator disabled, the toggle sends toolbar navigation taps to
                // this listener, which turns them into back presses; without it the up arrow would
                // not respond.
                mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) {getAppActivity().onBackPressed();}
                });

                mToolBarNavigationListenerIsRegistered = true;
            }
        }
        else
        {
            if (getAppActivity()!=null)
            {
                if(getAppActivity().getSupportActionBar() != null) {getAppActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);}
            }
            // Remove back button
            mDrawerToggle.setDrawerIndicatorEnabled(true);

            //  Remove the complete listener
            mDrawerToggle.setToolbarNavigationClickListener(null);
            // Clearing the listener and the flag together lets a later call with true register a
            // new listener.
            mToolBarNavigationListenerIsRegistered = false;
        }
    }

    /*==================================================================================================================================*/
    /* sets the class instance for the menu redered by the parent activity */
    // @returns: {void}
    /*==================================================================================================================================*/
    public void setMenuInstance(Menu menu) {abMenuMgr = new ABMenuManager(menu,gVar);}

    /*==================================================================================================================================*/
    /* Toggles the state of the nav drawer when user clicks on menu button which is used to open it */
    // @returns: {void}
    /*==================================================================================================================================*/
    public void toggleNavigationDrawer() {if (drawer.isDrawerOpen(Gravity.START)) {toggleABMgr(true);}else{toggleABMgr(false);}return;}

    /*==================================================================================================================================*/
    /* Per Menu Manager instance. This displays the menu options */
    // @params: {status}
    // @returns: {none}
    /*==================================================================================================================================*/
    private void toggleABMgr(boolean status) {if (abMenuMgr!=null) {abMenuMgr.setShoppingCartIconVisibility(status);abMenuMgr.setSearchIconVisibility(status);}}

    /*==================================================================================================================================*/
    /* Closes the Nav Drawer if it is open */
    // @returns: {void}
    /*==================================================================================================================================*/
    public void closeDrawer()
    {
        // Closes only when the START drawer is open, so calling this while it is closed does
        // nothing.
        if (drawer != null)
            if (drawer.isDrawerOpen(Gravity.START))
                drawer.closeDrawer(Gravity.START);
        return;
    }

    /*==================================================================================================*/
    /* Class which the updates this class and interacts directly with the primary menu */
    /*==================================================================================================*/
    private class ABMenuManager
    {
        /**
         * The cart button and count badge are looked up once in init; setMenuInstance builds a new
         * manager, with new lookups, for each menu passed in.
         */
        private LinearLayout shoppingCartButton;
        private TextView shoppingCartTotal;
        private GlobalVars globalVars;
        private Menu menu;
        private MenuItem actionBarLayout;

        /*==============================================================================================================================*/
        /* Constructor reqire menu instnace and globla vars */
        //@params: {Menu Object, GlobalVars Object}
        /*==============================================================================================================================*/
        public ABMenuManager(Menu menu, GlobalVars globalVars)
        {
            this.globalVars = globalVars;
            this.menu = menu;
            // The menu must already contain action_bar_button_layout when setMenuInstance runs,
            // since init reads its action view straight away.
            this.actionBarLayout = menu.findItem(R.id.action_bar_button_layout);
            init();
        }

        /*==============================================================================================================================*/
        /* Once the menu is instanciated by the parent view you can call the sub views using the View ID */
        /*==============================================================================================================================*/
        private void init()
        {
            shoppingCartButton = actionBarLayout.getActionView().findViewById(R.id.actionbar_buttons_shopping_cart_button);
            shoppingCartTotal  = actionBarLayout.getActionView().findViewById(R.id.actionbar_buttons_shopping_cart_total);
        }

        /*==============================================================================================================================*/
        /* Hide or Show the shopping cart |NOTE: Propagated up from the parent Menu Objec */
        //@params: {bol}
        /*==============================================================================================================================*/
        public boolean setShoppingCartIconVisibility(boolean visibility)
        {
            // toggleABMgr passes true when the drawer was open at the moment
            // toggleNavigationDrawer ran, and false when it was closed.
            try
            {
                // Showing only turns GONE views visible, and the badge only when GlobalVars
                // reports more than 0 cart items. With 0 items the button appears and the badge
                // stays hidden; an INVISIBLE view is left as it is.
                if (visibility)
                {
                    if (shoppingCartButton.getVisibility() == View.GONE) { shoppingCartButton.setVisibility(View.VISIBLE); }
                    if (shoppingCartTotal.getVisibility() == View.GONE) { if (globalVars.getShoppingCartTotalItemCount() > 0) { shoppingCartTotal.setVisibility(View.VISIBLE); } }
                }
                else
                {
                    // Hiding sets both views to GONE, so they give up their space in the action
                    // bar layout.
                    if (shoppingCartButton.getVisibility() == View.VISIBLE) {shoppingCartButton.setVisibility(View.GONE);}
                    if (shoppingCartTotal.getVisibility() == View.VISIBLE) {shoppingCartTotal.setVisibility(View.GONE);}
                }

                // Returns false only when a step above throws, such as on a null view from init;
                // toggleABMgr ignores the result.
                return true;
            }
            catch (Exception e){return false;}
        }

        /*==============================================================================================================================*/
        /* Hide the Search bar for now as not yet implemented */
        //@params: {bol}
        //@return: {bol}
        /*==============================================================================================================================*/

        public boolean setSearchIconVisibility(boolean visibility) {return true;}
    }
}
