/*
 * Builds one row per message category from four parallel arrays and fills each row's unread count
 * and latest title from getMessageTotal. The sum of unread counts becomes the tab badge on
 * MainTabActivity. A row opens its list screen through the activity, and the counts reload when
 * the view is created, after "read all", when a list returns 1054, and when the message tab is
 * selected. rows is written in onCreateView and read by loadTotals, so loadTotals needs the view
 * to exist.
 */
package com.alneren.android.pynoo.controllers.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.alneren.android.pynoo.Constants;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.MainTabActivity;
import com.alneren.android.pynoo.controllers.base.YCBaseFragment;
import com.alneren.android.pynoo.service.APIMessageRequest;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.SystemUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息 tab: one row per message category with its unread count and latest title; a row opens that
 * category's list with the extra "type" (Constants.Message). Counts reload when the tab is shown
 * and when a list returns 1054.
 */
public class MessageMainFragment extends YCBaseFragment implements TabHost.OnTabChangeListener {

    /** Category types in display order, with their list screens, titles and icons. */
    private static final int[] TYPES = {Constants.Message.SystemType, Constants.Message.PurchaseType,
            Constants.Message.RefundType, Constants.Message.ProductType};
    /**
     * SCREENS, TITLES and ICONS line up with TYPES by index, so all four arrays must keep the same
     * length and order.
     */
    private static final Class[] SCREENS = {MessageSystemListActivity.class, MessagePurchaseListActivity.class,
            MessageRefundListActivity.class, MessageProductListActivity.class};
    private static final int[] TITLES = {R.string.title_activity_message_system_list, R.string.title_activity_message_purchase_list,
            R.string.title_activity_message_refund_list, R.string.title_activity_message_product_list};
    private static final int[] ICONS = {R.drawable.message_system, R.drawable.message_purchase,
            R.drawable.message_refund, R.drawable.message_product};

    /**
     * Sized from TYPES; rows[0] stays null until onCreateView runs.
     */
    private View[] rows = new View[TYPES.length];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_main, container, false);
        LinearLayout list = (LinearLayout) view.findViewById(R.id.llMessageCategories);
        for (int i = 0; i < TYPES.length; i++) {
            // A final copy of the loop index for the click listener, since listeners can only
            // capture effectively final locals.
            final int index = i;
            View row = inflater.inflate(R.layout.list_item_message_category, list, false);
            ((ImageView) row.findViewById(R.id.ivMessageCategory)).setImageResource(ICONS[i]);
            ((TextView) row.findViewById(R.id.tvMessageCategoryTitle)).setText(TITLES[i]);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, SCREENS[index]);
                    // The type is sent as a string.
                    intent.putExtra("type", String.valueOf(TYPES[index]));
                    // Started from the activity: MainTabActivity hands the lists' 1054 back here.
                    getActivity().startActivityForResult(intent, 0);
                }
            });
            list.addView(row);
            rows[i] = row;
        }
        loadTotals();
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes items added by the host or other tabs, so only this tab's menu
        // shows.
        menu.clear();
        inflater.inflate(R.menu.message_main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.message_read_all) {
            APIMessageRequest.readAllMessage(mContext, "", new ICHttpManager.HttpServiceRequestCallBack() {
                @Override
                public void onSuccess(Object request, Object response) {
                    // Reloads rather than zeroing the counts locally, so rows and badge match the
                    // server.
                    loadTotals();
                }

                @Override
                public void onFailure(Object request, Object response) {
                    SystemUtil.showFailureDialog(mContext, response);
                }
            });
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked; any request code returning 1054 reloads the counts.
        if (resultCode == 1054) {
            loadTotals();
        }
    }

    @Override
    public void onTabChanged(String tabId) {
        // The null check skips tab changes that happen before the rows exist. Only selecting the
        // tab whose id is the message label triggers a reload.
        if (rows[0] != null && tabId.equals(mContext.getString(R.string.message))) {
            loadTotals();
        }
    }

    /**
     * 获取各类消息的未读数: [{type, unread, title}], shown on the rows and as the tab badge.
     */
    private void loadTotals() {
        APIMessageRequest.getMessageTotal(mContext, new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onSuccess(Object request, Object response) {
                // The response may arrive after the fragment is detached; getString and the
                // activity cast below need an attached fragment.
                if (getActivity() == null) {
                    return;
                }
                JSONArray array = (JSONArray) response;
                int total = 0;
                for (int i = 0; i < TYPES.length; i++) {
                    JSONObject category = null;
                    // Each type scans the whole array, and if a type appears twice the later entry
                    // wins. A missing type counts 0 unread and shows the "none" text.
                    for (int j = 0; j < array.length(); j++) {
                        if (array.optJSONObject(j).optInt("type") == TYPES[i]) {
                            category = array.optJSONObject(j);
                        }
                    }
                    int unread = category == null ? 0 : category.optInt("unread");
                    // With unread counts 2, 0, 5 and 0, the total is 7; only the first and third
                    // rows show a count, and the badge reads "7".
                    total += unread;
                    TextView count = (TextView) rows[i].findViewById(R.id.tvMessageCategoryCount);
                    count.setText(String.valueOf(unread));
                    count.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
                    ((TextView) rows[i].findViewById(R.id.tvMessageCategoryDesc)).setText(
                            category == null || category.optString("title").isEmpty()
                                    ? getString(R.string.text_message_none) : category.optString("title"));
                }
                if (getActivity() instanceof MainTabActivity) {
                    HashMap<String, String> badge = new HashMap<>();
                    // Keyed by the tab's label, the same string onTabChanged compares against.
                    badge.put(getString(R.string.message), String.valueOf(total));
                    ((MainTabActivity) getActivity()).setTabBadge(badge);
                }
            }

            @Override
            public void onFailure(Object request, Object response) {
                if (getActivity() != null) {
                    SystemUtil.showFailureDialog(mContext, response);
                }
            }
        });
    }
}
