/*
 * Search screen that keeps a keyword history. Queries typed in the search view arrive through
 * searchListener, are moved to the end of searchHistory, saved as one pipe-joined string under the
 * "search_key" preference, and then open SourceProductListActivity with the keyword.
 * loadSearchHistory reads that preference back, merges new keys into searchHistory and adds one
 * row per key to historyLayout; each row can rerun or delete its keyword. The click listeners and
 * search share searchHistory and historyLayout, and each rewrites the preference after changing
 * the list. initViews must run before loadSearchHistory, which uses clearHistoryView and
 * historyLayout.
 */
package com.alneren.android.pynoo.controllers.sourcecenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.custommodule.SearchManage;
import com.alneren.android.pynoo.utils.Pref;
import com.alneren.android.pynoo.utils.SystemUtil;

import java.util.ArrayList;

public class SearchActivity extends YCBaseFragmentActivity implements SearchManage.SearchListener {

    /**
     * Keywords oldest first, without duplicates; the last entry is the most recent search.
     */
    private ArrayList<String> searchHistory = new ArrayList<>();
    @Bind(R.id.tool_bar)
    Toolbar mToolbar;
    @Bind(R.id.lySearchView)
    View mSearchView;
    private TextView clearHistoryView;
    private LinearLayout historyLayout;
    /**
     * Empties the stored string, the list and the on-screen rows together, then hides the clear
     * link.
     */
    private View.OnClickListener clearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SystemUtil.hideKeyboard(mContext);
            // 清空搜索历史记录
            Pref.saveString("search_key", "", mContext);
            searchHistory.clear();
            historyLayout.removeAllViews();
            clearHistoryView.setVisibility(View.GONE);
        }
    };
    private View.OnClickListener historyItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SystemUtil.hideKeyboard(mContext);
            String queryStr = v.getTag().toString().trim();
            Intent intent;

            // Removing and then re-adding moves a repeated keyword to the end, so it becomes the
            // newest entry instead of appearing twice.
            if (searchHistory.contains(queryStr)) {
                searchHistory.remove(queryStr);
            }
            searchHistory.add(queryStr);
            // Puts '|' between entries, so [a, b, c] becomes a|b|c, the format loadSearchHistory
            // splits.
            StringBuilder str = new StringBuilder();
            for (String item : searchHistory) {
                try {
                    if (!str.toString().equals("")) {
                        str.append("|");
                    }
                    str.append(item);
                } catch (Exception e) {
                }
            }
            // Only the saved order changes here; historyLayout keeps its current rows.
            Pref.saveString("search_key", str.toString(), mContext);

            intent = new Intent();
            intent.setClass(mContext, SourceProductListActivity.class);
            intent.putExtra(
                    "keyword",
                    v.getTag().toString()
                            .trim());
            startActivityForResult(intent, 0);
        }
    };
    private View.OnClickListener deleteItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SystemUtil.hideKeyboard(mContext);
            // The tag holds the keyword set in loadSearchHistory, so it matches both the list
            // entry and the row's tag.
            String key = v.getTag().toString().trim();

            if (searchHistory.contains(key)) {
                searchHistory.remove(key);
            }

            StringBuilder str = new StringBuilder();
            for (String item : searchHistory) {
                try {
                    if (!str.toString().equals("")) {
                        str.append("|");
                    }
                    str.append(item);
                } catch (Exception e) {
                }
            }

            Pref.saveString(
                    "search_key", str.toString(),
                    mContext);

            // Removes only the first row whose tag equals the key; a row without a tag throws
            // inside the try and is skipped.
            for (int i = 0; i < historyLayout.getChildCount(); i++) {
                try {
                    if (historyLayout.getChildAt(i).getTag().toString()
                            .equals(key)) {
                        historyLayout.removeView(historyLayout
                                .getChildAt(i));
                        break;
                    }
                } catch (Exception e) {
                }
            }

            // When no rows are left, the clear link is hidden.
            if (historyLayout.getChildCount() == 0) {
                clearHistoryView.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void bindParam(Bundle extras) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Binds mToolbar and mSearchView before setSupportActionBar uses the toolbar.
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.title_activity_search));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        initViews();
        loadSearchHistory();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Receives the text entered in the search view.
     */
    @Override
    public void searchListener(String mSearchKey) {
        search(mSearchKey);
    }

    private void search(String key) {
        SystemUtil.hideKeyboard(mContext);
        String queryStr = key;
        // An empty key only shows a toast; the history and the preference are left untouched.
        if (queryStr.equals("")) {
            SystemUtil.showToast(mContext, getString(R.string.toast_search_context_null));
        } else {
            Intent intent;

            if (searchHistory.contains(queryStr)) {
                searchHistory.remove(queryStr);
            }
            searchHistory.add(queryStr);
            StringBuilder str = new StringBuilder();
            for (String item : searchHistory) {
                try {
                    if (!str.toString().equals("")) {
                        str.append("|");
                    }
                    str.append(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            Pref.saveString("search_key", str.toString(), mContext);

            // Rows are cleared before reloading; otherwise loadSearchHistory would add a second
            // row for each key.
            historyLayout.removeAllViews();

            loadSearchHistory();

            intent = new Intent();
            intent.setClass(mContext, SourceProductListActivity.class);
            intent.putExtra("keyword", queryStr);
            startActivityForResult(intent, 1047);
        }
    }

    private void loadSearchHistory() {
        String searchKey = Pref.getString("search_key", mContext);
        // split takes a regular expression, so the pipe is escaped; "a|b" yields [a, b].
        String[] keys = searchKey.split("\\|");
        // The clear link shows only when the first stored key is non-empty.
        clearHistoryView.setVisibility(keys[0].equals("") ? View.GONE
                : View.VISIBLE);

        // Only stored keys not already in searchHistory are appended, so reloading after a search
        // adds no duplicates.
        for (String key : keys) {
            if (key != null && !key.equals("") && !searchHistory.contains(key)) {
                searchHistory.add(key);
            }
        }

        for (String key : searchHistory) {
            View listItem = LayoutInflater.from(mContext).inflate(R.layout
                    .self_vw_sourcingcenter_search_historylist_item, null);
            listItem.setTag(key);
            listItem.setOnClickListener(historyItemClickListener);

            TextView keyName = (TextView) listItem.findViewById(R.id.tvKeyWordForSourcingCenterSearchHistoryListItem);

            keyName.setText(key);
            keyName.setTag(key);
            keyName.setOnClickListener(historyItemClickListener);

            ImageView delView = (ImageView) listItem.findViewById(R.id.ivClearForSourcingCenterSearchHistoryListItem);
            delView.setTag(key);
            delView.setOnClickListener(deleteItemClickListener);
            // Each row is inserted at index 0, so the list shows newest first: [a, b, c] displays
            // c, b, a.
            historyLayout.addView(listItem, 0);
        }
    }

    // 初始化View
    private void initViews() {
        // SearchManage receives this activity, which implements its SearchListener, together with
        // the bound search view.
        new SearchManage().initSearch(this, mSearchView);
        clearHistoryView = (TextView) findViewById(R.id.tvClearHistoryForSourcingCenterSearch);
        historyLayout = (LinearLayout) findViewById(R.id.llHistoryListForSourcingCenterSearch);
        clearHistoryView.setOnClickListener(clearClickListener);
    }
}
