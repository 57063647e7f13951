/*
 * Shows the tracking history of one shipment. bindParam supplies the courier name and tracking
 * number, and onCreate builds the copy-menu labels. initViews then finds the widgets and attaches
 * the list adapter, and bindData fills the header and requests the log. The success callback
 * either adds the returned entries, in reverse order, to logisticsItems or installs a "no data"
 * empty view; the inner adapter reads logisticsItems for its count and rows. The action-bar copy
 * item opens a dialog, and the chosen header text is put on the clipboard.
 */
package com.alneren.android.pynoo.controllers.workbench.orders;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.models.LogisticsItem;
import com.alneren.android.pynoo.models.base.ICGson;
import com.alneren.android.pynoo.service.ApiExpressRequest;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.SystemUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectLogisticsDetailActivity extends YCBaseFragmentActivity {
    private TextView expressNameView;
    private TextView expressNumberView;
    ListView logisticsList;
    AddressListAdapter adapter;
    /**
     * Both default to empty strings, which bindData shows in the header and sends with the request
     * when bindParam finds no matching key.
     */
    public String express_name = "";
    public String express_number = "";

    /**
     * Filled only by the success callback. The adapter reads its size and rows directly, so a
     * change shows only after notifyDataSetChanged.
     */
    List<LogisticsItem> logisticsItems = new ArrayList<>();

    /**
     * Labels for the copy dialog. Each label's index is the which value that copyListener switches
     * on (0 both, 1 company, 2 number), so this order must match that listener.
     */
    private String[] copyOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_logistics_detail);
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setTitle(this.getString(R.string.title_activity_resend_info));

            // 导航返回按钮
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        this.copyOptions = new String[]{
                this.getString(R.string.text_logistics_company_and_logistics_number),
                this.getString(R.string.text_copy_logistics_company),
                this.getString(R.string.text_copy_logistics_number)
        };

        // initViews must run first: bindData writes into the header views that initViews looks up,
        // and the success callback expects the adapter to be attached already.
        initViews();
        this.bindData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.getMenuInflater().inflate(R.menu.resend_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // 复制物流信息
        if (id == R.id.tvLogisticsMessageCopy) {
            // Tapping an item calls copyListener with that item's index from copyOptions, and
            // AlertDialog then dismisses the list dialog.
            AlertDialog dialog = new AlertDialog.Builder(this.mContext)
                    .setTitle("复制物流信息")
                    .setIcon(R.drawable.logo_small)
                    .setItems(this.copyOptions, this.copyListener)
                    .setNegativeButton("取消", this.cancelListener)
                    .create();
            dialog.show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void bindParam(Bundle parameters) {
        // 初始化相关数据
        if (parameters != null) {
            // Each key is read only when present, so a missing key keeps the empty-string default.
            if (parameters.containsKey("express_name"))
                this.express_name = parameters.getString("express_name");
            if (parameters.containsKey("express_number"))
                this.express_number = parameters.getString("express_number");
        }
    }

    private void initViews() {
        this.expressNameView = (TextView) this.findViewById(R.id.tvExpressNameForSelectLogisticsDetail);
        this.expressNumberView = (TextView) this.findViewById(R.id.tvExpressNumberForSelectLogisticsDetail);
        this.logisticsList = (ListView) this.findViewById(R.id.lvExpressForSelectLogisticsDetail);

        // On the first call adapter is null, so it is created and attached to the ListView; a
        // later call only refreshes the adapter already attached.
        if (this.adapter == null) {
            this.adapter = new AddressListAdapter();
            this.logisticsList.setAdapter(adapter);
        } else
            adapter.notifyDataSetChanged();
    }

    private void bindData() {
        this.expressNameView.setText(this.express_name);
        this.expressNumberView.setText(this.express_number);

        // The progress dialog is dismissed at the start of both the success and the failure
        // callback.
        final MaterialDialog progress = SystemUtil.showMtrlProgress(this.mContext);

        // 获取物流信息
        ApiExpressRequest.getExpressLog(this.mContext, this.express_name, this.express_number, new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onSuccess(Object tag, Object data) {
                if (progress != null) progress.dismiss();

                JSONArray jsonArray = (JSONArray)data;

                // optJSONObject(0) is null for an empty array and also when the first element is
                // not an object. In either case a centred "no data" text view is added to the
                // list's parent and set as its empty view. The return skips logisticsItems, so
                // getCount stays 0 and only the empty view shows.
                if (jsonArray.optJSONObject(0) == null) {
                    /* 设置无数据空视图 */
                    TextView empty_tvw = new TextView(mContext);
                    empty_tvw.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
                    empty_tvw.setGravity(Gravity.CENTER);
                    empty_tvw.setText(getString(R.string.null_data));
                    empty_tvw.setTextSize(20);
                    empty_tvw.setBackgroundColor(Color.WHITE);
                    empty_tvw.setTextColor(ContextCompat.getColor(mContext, R.color.self_text_gray_layout_deep));
                    ((ViewGroup) logisticsList.getParent()).addView(empty_tvw);
                    logisticsList.setEmptyView(empty_tvw);
                    return;
                }

                Type type = new TypeToken<List<LogisticsItem>>(){}.getType();
                // The array is parsed again from its JSON text into LogisticsItem objects through
                // the shared ICGson instance and a TypeToken for the generic list type.
                List<LogisticsItem> logisticsItems_bak = ICGson.getInstance().fromJson(data.toString(), type);

                // Entries are appended from last to first. A response [A, B, C] gives [C, B, A],
                // so row 0 shows C, the entry the response lists last.
                for (int index = logisticsItems_bak.size() - 1; index >= 0; index --)
                {
                    logisticsItems.add(logisticsItems_bak.get(index));
                }

                // initViews has normally attached the adapter already, so this branch usually just
                // refreshes the ListView with the new rows.
                if (adapter == null) {
                    adapter = new AddressListAdapter();
                    logisticsList.setAdapter(adapter);
                } else
                    adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Object tag, Object data) {
                if (progress != null) progress.dismiss();
                // Result code 1 is set for the caller. The dialog shows the "message" field when
                // the failure payload is a JSONObject, and null otherwise.
                setResult(1);
                JSONObject jsonRet = data instanceof JSONObject ? (JSONObject) data : null;
                String beforeInfo = null;
                beforeInfo = jsonRet != null?jsonRet.optString("message"):null;
                SystemUtil.showMtrlDialog(mContext, getString(R.string.error_get_message_failed), beforeInfo);
            }
        });
    }

    private class AddressListAdapter extends BaseAdapter
    {
        @Override
        public int getCount() {
            return logisticsItems.size();
        }

        /**
         * getItem and getItemId return fixed placeholders; getView reads logisticsItems by
         * position itself.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolder holder;

            // Both branches inflate a fresh row from the layout, so convertView is never reused
            // and each row starts with the layout's default colours and visibility.
            if (convertView == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.self_ac_select_logistics_detail_item, null);
                holder = new ViewHolder(view);

            } else {
                view = LayoutInflater.from(mContext).inflate(R.layout.self_ac_select_logistics_detail_item, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            }
            // Row 0 hides vwLine1, uses the point2 marker and sets both texts to
            // express_context_other. Every other row shows both lines with the point marker and
            // keeps the layout's text colours.
            if (position == 0) {
                holder.vwLine1.setVisibility(View.INVISIBLE);
                holder.vwLine2.setVisibility(View.VISIBLE);
                holder.ivPic.setImageResource(R.drawable.point2);
                holder.tvAddress.setTextColor(ContextCompat.getColor(mContext, R.color.express_context_other));
                holder.tvTime.setTextColor(ContextCompat.getColor(mContext, R.color.express_context_other));
            } else {
                holder.vwLine2.setVisibility(View.VISIBLE);
                holder.vwLine1.setVisibility(View.VISIBLE);
                holder.ivPic.setImageResource(R.drawable.point);
            }

            LogisticsItem logisticsItem = logisticsItems.get(position);

            holder.tvAddress.setText(logisticsItem.getContext());
            holder.tvTime.setText(logisticsItem.getTime());

            return view;
        }

        /**
         * Caches the marker image, the content and time text views, and the two line views of one
         * inflated row.
         */
        public class ViewHolder {

            public ImageView ivPic;
            public TextView tvAddress;
            public TextView tvTime;
            public View vwLine1, vwLine2;

            public ViewHolder(View view) {

                this.ivPic = (ImageView) view.findViewById(R.id.tvpicForLogisticsDetail);
                this.tvAddress = (TextView) view.findViewById(R.id.tvcontextForLogisticsDetail);
                this.tvTime = (TextView) view.findViewById(R.id.tvtimeForLogisticsDetail);
                this.vwLine1 = view.findViewById(R.id.vwLine1ForSelectLogistics);
                this.vwLine2 = view.findViewById(R.id.vwLine2ForSelectLogistics);
            }

        }
    }

    /**
     * Dismisses the copy dialog from its negative button, guarding against a null dialog.
     */
    private DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (dialog != null)
                dialog.dismiss();
        }
    };

    /**
     * Shows the chosen label as a toast, then builds the text from the header views. Option 0
     * joins company and number with no separator: "X" and "123" give "X123". The clip's label
     * comes from the text_about_version_code string.
     */
    private DialogInterface.OnClickListener copyListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            SystemUtil.showToast(mContext, copyOptions[which]);
            String copyStr = "";

            if (which == 0) {
                copyStr += expressNameView.getText().toString().trim();
                copyStr += expressNumberView.getText().toString().trim();
            } else if (which == 1) {
                copyStr += expressNameView.getText().toString().trim();
            } else if (which == 2) {
                copyStr += expressNumberView.getText().toString().trim();
            }

            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText(getString(R.string.text_about_version_code), copyStr);
            clipboardManager.setPrimaryClip(clipData);
        }
    };
}
