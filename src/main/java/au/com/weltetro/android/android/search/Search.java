/*
 * Builds the action-bar search box and feeds it suggestions from a server autocomplete call.
 * initSearchBar creates a themed SearchView, adds it as an always-shown menu item and wires its
 * listeners. A submit passes the query, together with any category picked from a suggestion, to
 * the hosting activity if it implements SearchInterface. Opening or closing the box toggles the
 * action bar's buttons and the drawer's back button. The suggestions adapter runs each typed query
 * as a blocking Retrofit call on the CursorAdapter filter thread and exposes the results through a
 * read-only cursor whose column order is fixed by the public index constants.
 */
package au.com.weltetro.android.android.search;

import android.app.Activity;
import android.content.Context;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Handler;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.FragmentActivity;

import au.com.weltetro.android.R;
import au.com.weltetro.android.android.actionbar.CommonActionBar;
import au.com.weltetro.android.android.utils.NavigationDrawer;
import au.com.weltetro.android.helpers.APIHelper;
import au.com.weltetro.android.interfaces.SearchAutoCompleteClient;
import au.com.weltetro.android.models.search.SearchAutoCompleteResponse;

import com.eldedex.commonlibrary.search.SearchViewCustomiser;
import com.eldedex.commonlibrary.util.StringValidator;

import java.io.IOException;
import java.util.Objects;

import retrofit2.Response;

/**
 * isOpen and setSearchHintText guard against a null view, but collapseSearchView and
 * expandSearchView need initSearchBar to have run first.
 */
@SuppressWarnings("all")
public class Search {

    /**
     * Match the order of the adapter's mFields: _ID, title, categoryId, categoryText.
     */
    public final static int LONG_COL_ID = 0;
    public final static int CATEGORY_TITLE_INDEX = 1;
    public final static int CATEGORY_ID_INDEX = 2;
    public final static int CATEGORY_TEXT_INDEX = 3;

    private Activity activityInstance;
    private SearchView searchView;
    private String hintText = "Search";
    private NavigationDrawer navigationDrawer;
    /**
     * Set by a suggestion click, then read and reset to empty by the submit that follows; empty
     * means no category was chosen.
     */
    private String selectedCategoryId = "";
    private SearchViewCustomiser customiser;


    public Search(Activity activityInstance) {
        this.activityInstance = activityInstance;
    }

    public Search(FragmentActivity activityInstance) {
        this.activityInstance = activityInstance;
    }

    /**
     * Before initSearchBar the search view is null, so the hint is ignored and the stored default
     * is kept.
     */
    public void setSearchHintText(String hintText) {
        if (searchView != null && StringValidator.isValid(hintText)) {
            this.hintText = hintText;
            searchView.setQueryHint(hintText);
        }
    }

    public void initSearchBar(final ActionBar mActionBar, final Menu menu, final CommonActionBar cABar, String searchQuery) {

        // Creates a new view on each call, themed through the wrapper, and replaces any earlier
        // one held by this object.
        searchView = new SearchView(new ContextThemeWrapper(activityInstance, R.style.SearchViewMy), null, 0);
        searchView.setQueryHint(hintText);
        searchView.setPadding(-10, 0, 0, 0);
        // search_src_text is the id of the AppCompat SearchView's inner text field; the dimension
        // is applied in raw pixels.
        EditText searchCtl = searchView.findViewById(R.id.search_src_text);
        if (searchCtl != null) {
            searchCtl.setTextSize(TypedValue.COMPLEX_UNIT_PX, searchView.getContext().getResources().getDimensionPixelSize(R.dimen.text_large));

        }

        // Starts with no cursor; rows arrive through runQueryOnBackgroundThread as the user types.
        final SearchSuggestionsAdapter adapter = new SearchSuggestionsAdapter(activityInstance, null, 0);

        menu.add(Menu.FIRST, 0, 0, hintText).setIcon(R.drawable.search_icon)
                .setActionView(searchView).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        this.customiser = new SearchViewCustomiser(searchView);

        this.customiser.setSearchTextColor(Color.WHITE);
        this.customiser.setSearchHintTextColor(Color.WHITE);
        this.customiser.setSearchHintIconText(R.drawable.search_icon, hintText);

        // With an initial query the box opens showing it, and clearFocus is posted so it runs
        // after the view is laid out, leaving the restored text shown but not focused.
        if (StringValidator.isValid(searchQuery)) {
            expandSearchView();
            searchView.setQuery(searchQuery, false);
            searchView.post(new Runnable() {
                @Override
                public void run() {
                    searchView.clearFocus();
                }
            });
        }


        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                searchView.clearFocus();
                // Copied before the reset below, so a later free-typed submit carries no category.
                String categoryId = selectedCategoryId;
                if (activityInstance instanceof SearchInterface) {
                    ((SearchInterface) activityInstance).onSearch(query, categoryId);
                }
                selectedCategoryId = "";
                // Returning false lets SearchView also run its own submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // The close button is shown only while there is text, for example hidden again
                // after a backspace to "".
                if (newText.length() > 0) {
                    customiser.setCloseButtonIconVisibility(true);
                } else {
                    customiser.setCloseButtonIconVisibility(false);
                }

                return false;
            }
        });

        searchView.setOnSearchClickListener(new View.OnClickListener() {


            public void onClick(View v) {
                // Posting defers the work until after the click is handled, on the thread that
                // runs this listener.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {

                        cABar.setActionBarButtonViewVisibility(false);
                        String searchQuery = "";
                        if (activityInstance instanceof SearchInterface) {
                            searchQuery = ((SearchInterface) activityInstance).getSearchQuery();
                        }
                        // The activity's query is restored only if it is non-empty and differs
                        // from the current text; otherwise the box is simply expanded.
                        if (!TextUtils.isEmpty(searchQuery) && !Objects.equals(searchQuery, searchView.getQuery().toString())) {
                            expandSearchView();
                            searchView.setQuery(searchQuery, false);
                        } else {
                            searchView.onActionViewExpanded();
                        }
                        if (navigationDrawer != null)
                            navigationDrawer.showBackButton(true);
                    }
                });
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        cABar.setActionBarButtonViewVisibility(true);
                    }
                });
                // Returning false lets SearchView finish its own close behaviour.
                return false;
            }
        });

        searchView.setSuggestionsAdapter(adapter);

        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionClick(int position) {
                // The adapter's cursor is the SuggestionsCursor that produced the clicked row.
                Cursor data = searchView.getSuggestionsAdapter().getCursor();
                data.moveToPosition(position);
                String title = data.getString(CATEGORY_TITLE_INDEX);
                selectedCategoryId = data.getString(CATEGORY_ID_INDEX);
                // Drops a trailing count: "Shoes (12)" has '(' at 6, so substring(0, 5) gives
                // "Shoes" without the space; a title starting with '(' is kept whole.
                int index = title.indexOf('(');
                if (index > 0) {
                    title = title.substring(0, index - 1);
                }

                // Submitting here triggers onQueryTextSubmit while selectedCategoryId still holds
                // this row's category.
                searchView.setQuery(title, true);
                return true;
            }

            @Override
            public boolean onSuggestionSelect(int position) {
                // Returning false lets SearchView handle selection highlighting itself.
                return false;
            }
        });
    }

    public boolean isOpen() {
        if (searchView != null) {
            // Iconified means collapsed to the icon, so not iconified means open.
            return !searchView.isIconified();
        }
        return false;
    }

    public void collapseSearchView() {
        // With text in the box, the first call clears the text and the second collapses the view.
        searchView.setIconified(true);
        searchView.setIconified(true);
        if (navigationDrawer != null) {
            navigationDrawer.showBackButton(false);
        }

    }

    public void expandSearchView() {
        searchView.setIconified(false);
    }

    public void setNavigationDrawerInstance(NavigationDrawer drawer) {

        this.navigationDrawer = drawer;
    }

    @SuppressWarnings("unused")
    public interface SearchInterface {

        void onShopCart();

        void onSearch(String searchQuery, String categoryId);

        String getSearchQuery();
    }

    @SuppressWarnings("unused")
    public static class SearchSuggestionsAdapter extends CursorAdapter {

        /**
         * Column names in the order given by the index constants in Search.
         */
        private final static String[] mFields = new String[]{BaseColumns._ID, "title", "categoryId", "categoryText"};
        private SearchAutoCompleteClient autoCompleteClient;
        private SuggestionsCursor sC = null;

        @SuppressWarnings("deprecation")
        public SearchSuggestionsAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
            // One Retrofit client per adapter, shared by every cursor it creates.
            autoCompleteClient = APIHelper.Companion.createDefaultApiService(SearchAutoCompleteClient.class, context, false, false, null);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            RowViewHolder holder = (RowViewHolder) view.getTag();
            // The query this cursor was made for; the filter thread may have moved on.
            String cursorQuery = ((SuggestionsCursor) cursor).query.toLowerCase();

            String title = cursor.getString(CATEGORY_TITLE_INDEX).toLowerCase();

            String ctgText = cursor.getString(CATEGORY_TEXT_INDEX);

            // Show the typed query apart from the rest of the suggestion
            boolean shouldHighlight = title.startsWith(cursorQuery);
            if (shouldHighlight) {
                try {
                    holder.getSearchText().setVisibility(View.VISIBLE);
                    holder.getSearchText().setText(cursorQuery);
                    holder.getSuggestionText().setText(title.substring(cursorQuery.length()));
                } catch (Exception ex) {
                    holder.getSearchText().setVisibility(View.GONE);
                    holder.getSuggestionText().setText(title);
                }
            } else {
                holder.getSearchText().setVisibility(View.GONE);
                holder.getSuggestionText().setText(title);
            }
            // getString returns "" for a missing category, which hides the category line.
            if (ctgText.isEmpty()) {
                holder.getCtgText().setVisibility(View.GONE);
            } else {
                holder.getCtgText().setVisibility(View.VISIBLE);
            }
            holder.getCtgText().setText(ctgText);
            // getInt returns 1 for column 1, so the icon is shown on every row.
            holder.getSearchIcon().setVisibility(cursor.getInt(CATEGORY_TITLE_INDEX) == 1 ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated without a parent, so the root's layout parameters come from the list rather
            // than the layout file.
            View resultView = inflater.inflate(R.layout.search_autocomplete, null);

            resultView.setTag(new RowViewHolder(resultView));
            try {
                // Dividers are removed only when the parent is a ListView; any other parent is
                // left unchanged.
                ListView list = (ListView) parent;
                list.setDivider(null);
            } catch (ClassCastException cce) {

            }
            return resultView;
        }

        @Override
        public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
            String query = "";
            // A null constraint becomes the empty query, which gives an empty cursor without a
            // request.
            if (constraint != null) {
                query += constraint;
            }

            // The newest cursor keeps the query it was made for, so the same query reuses it.
            if (sC == null || !sC.query.equals(query)) {
                // A new cursor makes its network request during construction, so this call blocks
                // the filter thread until the request finishes.
                sC = new SuggestionsCursor(query, autoCompleteClient);
            }
            return sC;
        }

        @SuppressWarnings("unused")
        private static class SuggestionsCursor extends AbstractCursor {

            /**
             * Stays null unless the response is successful, has a body and reports success, so
             * getCount is 0 in every other case.
             */
            private SearchAutoCompleteResponse.SuggestionText[] options = null;
            private final String query;

            public SuggestionsCursor(String query, SearchAutoCompleteClient autoCompleteClient) {
                this.query = query;

                if (!StringValidator.isValid(query)) {
                    return;
                }

                try {
                    // Only IOException is caught; any other exception from the call propagates out
                    // of the constructor.
                    Response<SearchAutoCompleteResponse> response = autoCompleteClient.getAutoComplete(query).execute();
                    if (response.isSuccessful()) {
                        if (response.body() != null && response.body().isSuccess()) {
                            options = response.body().getSuggestionTexts();
                        }
                    }
                } catch (IOException ignored) {
                }
            }

            @Override
            public int getCount() {
                return options != null ? options.length : 0;
            }

            @Override
            public String[] getColumnNames() {
                return mFields;
            }

            @Override
            public long getLong(int column) {
                if (column == LONG_COL_ID) {
                    // The row position serves as the _id that CursorAdapter requires.
                    return mPos;
                }
                throw new UnsupportedOperationException("unimplemented");
            }

            @Override
            public String getString(int column) {
                // Returns "" for rows past the end, for column 0 and for any unknown column.
                if (options != null && options.length > mPos) {
                    if (column == CATEGORY_TITLE_INDEX) {
                        return options[mPos].getTitle();
                    } else if (column == CATEGORY_ID_INDEX) {
                        return options[mPos].getCategoryId();
                    } else if (column == CATEGORY_TEXT_INDEX) {
                        return options[mPos].getCategoryText();
                    }
                }
                return "";
            }

            @Override
            public short getShort(int column) {
                throw new UnsupportedOperationException("unimplemented");
            }

            @Override
            public int getInt(int column) {
                // Column 1 always reads as 1, which bindView uses to decide whether to show the
                // icon.
                if (column == 1) {

                    return 1;
                }
                throw new UnsupportedOperationException("unimplemented");
            }

            @Override
            public float getFloat(int column) {
                throw new UnsupportedOperationException("unimplemented");
            }

            @Override
            public double getDouble(int column) {
                throw new UnsupportedOperationException("unimplemented");
            }

            @Override
            public boolean isNull(int column) {
                // No column is ever reported as null; missing values are read as "".
                return false;
            }
        }

        /**
         * Caches the four row views so bindView does not look them up again on each rebind.
         */
        private class RowViewHolder {
            private TextView searchText;
            private TextView suggestionText;
            private ImageView searchIcon;
            private TextView ctgText;

            public RowViewHolder(View resultView) {
                searchText = resultView.findViewById(R.id.search_autocomplete_text_search);
                suggestionText = resultView.findViewById(R.id.search_autocomplete_text_suggestion);
                searchIcon = resultView.findViewById(R.id.search_autocomplete_icon);
                ctgText = resultView.findViewById(R.id.category_text_view);
            }

            TextView getSearchText() {
                return searchText;
            }

            TextView getSuggestionText() {
                return suggestionText;
            }

            private ImageView getSearchIcon() {
                return searchIcon;
            }

            TextView getCtgText() {
                return ctgText;
            }
        }
    }
}
