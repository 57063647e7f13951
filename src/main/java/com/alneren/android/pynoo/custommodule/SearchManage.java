/*
 * Connects a search text field and its clear button to a SearchListener. initSearch casts the
 * activity to the listener, binds both views from the given layout and then attaches the
 * listeners, an order that matters because the listeners use the bound fields. The keyboard's
 * search action passes the current text to the listener. Typing shows the clear button, emptying
 * the field hides it, and tapping the button clears the field.
 */
package com.alneren.android.pynoo.custommodule;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.alneren.android.pynoo.R;

/**
 * SearchManage
 * Use : Binds a search box and its clear button and reports search keys
 */
public class SearchManage {

    // AdapterView, Utility
    @Bind(R.id.edtSearch)     EditText mEdtSearch;
    @Bind(R.id.ivClearSearchKey)     View mBtnClear;

    /**
     * Set only in initSearch, from the activity. A search action before that would find it null.
     */
    protected SearchListener mSearchListener;

    public interface SearchListener {
        void searchListener(String searchKey);
    }

    /**
     * setupListeners
     */
    private void setupListeners() {
        mEdtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is handled. Returning false for other actions leaves them
                // to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String searchKey = v.getText().toString();
                    mSearchListener.searchListener(searchKey);
                    return true;
                }
                return false;
            }
        });

        mEdtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The button hides only when the text becomes empty, and shows again when
                // characters are inserted. Deleting some characters without emptying the field
                // leaves it as it is.
                if (s.toString().equals("") && mBtnClear.getVisibility() == View.VISIBLE) mBtnClear.setVisibility(View.GONE);
                else if (count > 0 && mBtnClear.getVisibility() == View.GONE) mBtnClear.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mBtnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEdtSearch.setText("");
                mBtnClear.setVisibility(View.GONE);
            }
        });
    }


    public void initSearch(Activity delegate, View view) {
        // An activity that does not implement SearchListener throws here, before any view is
        // bound.
        mSearchListener = (SearchListener) delegate;
        ButterKnife.bind(this, view);
        setupListeners();
    }

}
