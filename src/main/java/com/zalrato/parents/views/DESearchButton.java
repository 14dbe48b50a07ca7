/*
 * Compound view that inflates a search field and two buttons into itself. The search button and
 * the keyboard's search action both run doSearch, which sends a trimmed, non-empty term to the
 * listener and hides the keyboard. The close button clears and hides the field and reports the
 * cancel. activateSearch and hideSearchField let the owner show or hide the field, and
 * showKeyboard drives the soft keyboard through InputMethodManager.
 */
package com.zalrato.parents.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrato.parents.R;

/**
 * A search field with a search and a cancel button. The term goes to the listener when the
 * search button or the keyboard's search key is pressed.
 */
public class DESearchButton extends LinearLayout {

    public interface SearchListener {
        void onSearch(String searchTerm);
        void onCancelSearch();
    }

    private SearchListener searchListener;
    private final EditText searchField;

    /**
     * The AttributeSet constructor lets the view be used from XML; the layout is inflated into
     * this view, so the ids are found on it.
     */
    public DESearchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_search_button, this, true);
        searchField = (EditText) findViewById(R.id.search_field);

        findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSearch();
            }
        });
        findViewById(R.id.search_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelSearch();
            }
        });
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    doSearch();
                    // True marks the search action as handled; other actions return false and keep
                    // their default handling.
                    return true;
                }
                return false;
            }
        });
    }

    public void setSearchListener(SearchListener searchListener) {
        this.searchListener = searchListener;
    }

    // An empty term searches nothing
    private void doSearch() {
        // Trimmed, so "  math " is sent as "math".
        String searchTerm = searchField.getText().toString().trim();
        // With no term or no listener, nothing happens and the keyboard stays open.
        if (!searchTerm.isEmpty() && searchListener != null) {
            showKeyboard(false);
            searchListener.onSearch(searchTerm);
        }
    }

    /**
     * Shows the field with the keyboard, ready for a term.
     */
    public void activateSearch() {
        searchField.setVisibility(View.VISIBLE);
        // Focus comes before the keyboard request, so the keyboard opens for this field.
        searchField.requestFocus();
        showKeyboard(true);
    }

    /**
     * Clears and hides the field and tells the listener.
     */
    public void cancelSearch() {
        hideSearchField();
        if (searchListener != null) {
            searchListener.onCancelSearch();
        }
    }

    /**
     * Clears and hides the field.
     */
    public void hideSearchField() {
        // Cleared first, so a later activateSearch starts empty.
        searchField.setText("");
        showKeyboard(false);
        searchField.setVisibility(View.GONE);
    }

    private void showKeyboard(boolean show) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without the input method service the keyboard is left as it is.
        if (imm == null) {
            return;
        }
        if (show) {
            imm.showSoftInput(searchField, InputMethodManager.SHOW_IMPLICIT);
        } else {
            // Hidden through the field's window token, with no flags.
            imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
        }
    }
}
