/*
 * Restyles an appcompat SearchView by reaching into its inner views: the query text field, found
 * by its appcompat id, and the close button, read from a private field by reflection. Each setter
 * returns false when a lookup or call throws, instead of letting the exception escape, so callers
 * can fall back on the default look.
 */
package com.eldedex.commonlibrary.search;

import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;

import com.eldedex.commonlibrary.R;

import java.lang.reflect.Field;

public class SearchViewCustomiser {
    private SearchView searchView;
    public SearchViewCustomiser(SearchView searchView) {
        this.searchView = searchView;
    }

    public boolean setSearchTextColor(int color) {
        try {
            // A missing text field still returns true; only an exception gives false. Both text
            // setters also switch the keyboard action to search.
            EditText txtSearch = searchView.findViewById(R.id.search_src_text);
            if (txtSearch != null) {
                // set the color
                txtSearch.setTextColor(color);
                txtSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean setSearchHintTextColor(int color) {
        try {
            EditText txtSearch = searchView.findViewById(R.id.search_src_text);
            if (txtSearch != null) {
                //set the hint color
                txtSearch.setHintTextColor(color);
                txtSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean setCloseButtonIconVisibility(boolean show) {
        boolean isSuccess = true;
        try {
            // Try to get the search close button image view
            Field closeButtonField = SearchView.class.getDeclaredField("mCloseButton");
            closeButtonField.setAccessible(true);
            ImageView closeBtn = (ImageView) closeButtonField.get(searchView);

            // Show or hide the button
            if (show) {
                closeBtn.setVisibility(View.VISIBLE);
            } else {
                closeBtn.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            isSuccess = false;
        }
        return isSuccess;
    }

    public boolean setSearchHintIconText(int icon_res, String hint_text) {
        try {
            // If the text view or the method is not found, the exception returns false.
            View searchTextView = searchView.findViewById(R.id.search_src_text);
            Class<?> classTextView = SearchView.SearchAutoComplete.class;
            // Three leading spaces are used so that the span over index 1 to 2 replaces the middle
            // one with the icon, leaving a space on either side. A null hint_text falls back to
            // the current query hint.
            SpannableStringBuilder hintWithIcon = new SpannableStringBuilder("   ");
            if(hint_text!=null)
                hintWithIcon.append(hint_text);
            else
                hintWithIcon.append(searchView.getQueryHint());

            Drawable searchIcon = ContextCompat.getDrawable(searchView.getContext(), icon_res);
            // getTextSize and setHint are called by reflection on SearchAutoComplete. If the view
            // isn't that type, or icon_res gives no drawable, the exception makes the method
            // return false.
            float textSize = (Float) classTextView.getMethod("getTextSize").invoke(searchTextView);
            // The icon is a square 1.25 times the text size; for example, a 40px text size gives
            // 50 by 50 bounds.
            searchIcon.setBounds(0, 0, (int) (textSize * (1.25)), (int) (textSize * (1.25)));
            hintWithIcon.setSpan(new ImageSpan(searchIcon), 1, 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            classTextView.getMethod("setHint", CharSequence.class).invoke(searchTextView, hintWithIcon);
        } catch (Exception ex) {
            return false;
        }
        return true;
    }
}
