package au.com.weltetro.android.android.actionbar;

import android.view.View;

/**
 * The action bar's button view (the action view of the menu's action_bar_button_layout item),
 * hidden while the search bar is open.
 */
public class CommonActionBar {

    private View actionBarButtonView;

    public CommonActionBar(View actionBarButtonView) {
        this.actionBarButtonView = actionBarButtonView;
    }

    public void setActionBarButtonViewVisibility(boolean visible) {
        actionBarButtonView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
