/*
 * Shows one purchase order fetched by its order id: recipient name, phone and address, memo, order
 * number, order and pay times, a set of money rows, the shipping company and tracking number, and
 * the ordered goods. onCreate sets up the action bar and label arrays, looks up the views, then
 * calls bindData, whose async success callback fills purchaseInfo and orderItems, writes the views
 * and wires the click listeners. The options menu is inflated only once purchaseInfo is set, and
 * the callback asks for a menu refresh when a shipping company is shown. Both the menu item and
 * the logistics rows open SelectLogisticsDetailActivity with the displayed company name and
 * number, while the phone number and QQ icon open a call or a QQ chat.
 */
package com.alneren.android.pynoo.controllers.usercenter;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.tauth.Tencent;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.controllers.workbench.orders.SelectLogisticsDetailActivity;
import com.alneren.android.pynoo.models.PurchaseInfo;
import com.alneren.android.pynoo.models.base.ICGson;
import com.alneren.android.pynoo.service.ApiPurchase;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.Pref;
import com.alneren.android.pynoo.utils.SystemUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的采购单详情界面
 */
public class PurchaseDetailActivity extends YCBaseFragmentActivity {

    /**
     * Stays empty when the launching bundle lacks "order_id"; bindData sends it to
     * ApiPurchase.getPurchaseByID, so it has to be set before bindData runs.
     */
    private String orderId = "";//当前采购单单号

    private TextView customerNameView;//用户姓名控件
    private TextView customerPhoneView;//用户电话号码控件
    private TextView customerAddressView;//收货地址控件
    private TextView customerMemoView;//备注控件
    private TextView orderCodeView;//订单号
    private TextView orderAppendTimeView;//下单时间
    private TextView orderPayTimeView;//付款时间
    /**
     * Its text, not purchaseInfo, is what the menu item and logistics rows pass on, and what
     * decides whether those rows get a listener and whether the menu is refreshed.
     */
    private TextView logisticsCompanyView;//物流公司信息显示控件
    private TextView logisticsNumberView;//物流单号显示控件
    private ListView goodsListView;

    /**
     * Two tappable rows that open the logistics detail screen; they get their listener only when a
     * shipping company name is shown.
     */
    private LinearLayout logisticsLayout1;
    private LinearLayout logisticsLayout2;
    /**
     * Hidden when the order's shipping value is null, shown otherwise.
     */
    private LinearLayout logisticsLayout;
    /**
     * Rebuilt on each successful load with one inflated row per entry of the response's
     * money_items array.
     */
    private LinearLayout moneyLayout;

    private PurchaseGoodsAdapter goodsAdapter;
    private PurchaseInfo purchaseInfo;//订单信息
    /**
     * Filled from purchaseInfo by bindData and read directly by the adapter; each successful load
     * appends to it.
     */
    List<PurchaseInfo.Order_Item> orderItems = new ArrayList<>();//订单中产品集合
    protected String[] strItem;//菜单数组
    protected String[] strCopyItem;

    /**
     * Static, so one client is shared by every instance of this screen; created on the first QQ
     * tap and reused afterwards.
     */
    public static Tencent tencent;
    /**
     * Stays as the layout defines it unless the order has a non-empty contact QQ, in which case it
     * is made visible and clickable.
     */
    private ImageView qqImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_detail);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.title_activity_purchase_detail));
        }

        strItem = new String[]{getResources().getString(R.string.text_select_express), getResources().getString(R.string.text_copy_message)};
        strCopyItem = new String[]{getResources().getString(R.string.text_logistics_company_and_logistics_number), getResources().getString(R.string.text_copy_logistics_company),
                getResources().getString(R.string.text_copy_logistics_number)};

        // Views are looked up before bindData because its callback writes into them.
        initViews();
        bindData();
    }

    @Override
    protected void bindParam(Bundle bundle) {
        if (bundle != null) {
            // A missing key leaves orderId as the empty string.
            if(bundle.containsKey("order_id"))
                orderId = bundle.getString("order_id");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Nothing is inflated here; returning true lets the menu exist so onPrepareOptionsMenu can
        // fill it once the order has loaded.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Before the load succeeds purchaseInfo is null and the menu stays empty;
        // invalidateOptionsMenu in the load callback makes Android call this method again.
        if (purchaseInfo != null) {
            getMenuInflater().inflate(R.menu.purchase_detail, menu);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Same navigation as logisticsClickListener: the displayed company name and tracking
        // number go along as extras.
        if (id == R.id.tvSelectLogisticsForPurchaseDetail) {
            Intent intent = new Intent(mContext, SelectLogisticsDetailActivity.class);
            intent.putExtra("express_name", logisticsCompanyView.getText().toString());
            intent.putExtra("express_number", logisticsNumberView.getText().toString());
            startActivity(intent);
            return true;
        } else if (id == android.R.id.home) {
            // Reports result code 1054 to the caller, then falls through to the superclass for the
            // up action itself.
            setResult(1054);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * 控件初始化
     */
    private void initViews() {
        customerNameView = (TextView) findViewById(R.id.tvCustomerNameForPurchaseOrderDetail);
        customerPhoneView = (TextView) findViewById(R.id.tvCustomerPhoneForPurchaseOrderDetail);
        customerAddressView = (TextView) findViewById(R.id.tvCustomerAddressForPurchaseOrderDetail);
        customerMemoView = (TextView) findViewById(R.id.tvCustomerMemoForPurchaseOrderDetail);
        orderCodeView = (TextView) findViewById(R.id.tvOrderCodeForPurchaseOrderDetail);
        orderAppendTimeView = (TextView) findViewById(R.id.tvOrderAppendTimeForPurchaseOrderDetail);
        orderPayTimeView = (TextView) findViewById(R.id.tvOrderPayTimeForPurchaseOrderDetail);
        logisticsCompanyView = (TextView) findViewById(R.id.tvLogisticsCompanyForPurchaseOrderDetail);
        logisticsNumberView = (TextView) findViewById(R.id.tvLogisticsNumberForPurchaseOrderDetail);
        logisticsLayout1 = (LinearLayout) findViewById(R.id.llSelectLogisticsForPurchaseOrderDetail1);
        logisticsLayout2 = (LinearLayout)findViewById(R.id.llSelectLogisticsForPurchaseOrderDetail2);
        logisticsLayout = (LinearLayout)findViewById(R.id.llSelectLogisticsForPurchaseOrderDetail);
        moneyLayout = (LinearLayout)findViewById(R.id.llMoney);
        goodsListView = (ListView) findViewById(R.id.lvGoodsForPurchaseOrderDetail);
        qqImageView = (ImageView)findViewById(R.id.ivQQForPurchaseDetail);

    }

    /**
     * ListView适配器
     */
    private class PurchaseGoodsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Sized by the shared orderItems list, so notifyDataSetChanged after appending shows
            // the new rows.
            return orderItems.size();
        }

        @Override
        public Object getItem(int position) {
            // getView reads orderItems directly, so this and getItemId are not used for rendering.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A row is inflated only when none is recycled; in both branches a new ViewHolder
            // looks up the child views, and the tag stores the row position rather than the
            // holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.self_ac_purchaseorder_detail_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(position);
            } else {
                holder = new ViewHolder(convertView);
            }

            PurchaseInfo.Order_Item order_item = orderItems.get(position);
            ImageLoader.getInstance().displayImage(order_item.getPic(), holder.picView);
            holder.nameView.setText(order_item.getName());
            // Only a null spec gets the no-spec string; an empty spec is shown as is.
            if (order_item.getSpec() != null) {
                holder.specView.setText(order_item.getSpec());
            }else{
                holder.specView.setText(getString(R.string.text_not_spec));
            }

            // Cost and count are shown exactly as the model returns them, with no formatting.
            holder.priceView.setText(order_item.getCost());
            holder.countView.setText(order_item.getNums());

            return convertView;
        }

        /**
         * Holds the five child views of one goods row.
         */
        public class ViewHolder {
            private ImageView picView;//产品图片显示
            private TextView nameView;//产品名称显示
            private TextView specView;//产品型号显示
            private TextView priceView;//产品价格显示
            private TextView countView;//产品数量显示

            public ViewHolder(View view) {
                picView = (ImageView) view.findViewById(R.id.ivProductPicForPurchaseOrderDetail);
                nameView = (TextView) view.findViewById(R.id.tvProductNameForPurchaseOrderDetail);
                specView = (TextView) view.findViewById(R.id.tvProductModelForPurchaseOrderDetail);
                priceView = (TextView) view.findViewById(R.id.tvProductPriceForPurchaseOrderDetail);
                countView = (TextView) view.findViewById(R.id.tvOrderCountForPurchaseOrderDetail);
            }
        }
    }

    /**
     * 生成视图数据
     */
    private void bindData() {
        // The progress dialog is dismissed at the start of both callbacks.
        final MaterialDialog dialog = SystemUtil.showMtrlProgress(mContext);
        ApiPurchase.getPurchaseByID(mContext, orderId, new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onSuccess(Object model, Object successResult) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // The order is taken from the first element of the result array; an empty array or
                // a non-object first element ends the callback after the dialog is dismissed,
                // leaving the views unfilled.
                JSONArray jsonArray = (JSONArray)successResult;
                JSONObject obj = jsonArray.optJSONObject(0);
                if (obj == null) {
                    return;
                }
                // The whole object is mapped to PurchaseInfo with Gson, while money_items is read
                // from the raw JSON below.
                purchaseInfo = ICGson.getInstance().fromJson(obj.toString(), PurchaseInfo.class);

                JSONArray moneyArray = obj.optJSONArray("money_items");
                // Clearing first keeps rows from piling up if a load runs again.
                moneyLayout.removeAllViews();
                // For example, two entries with title and money fields produce two rows showing
                // those texts, in array order.
                for (int i = 0; i <moneyArray.length(); i++) {
                    JSONObject json = moneyArray.optJSONObject(i);
                    View view = getLayoutInflater().inflate(R.layout.list_item_order_money, null);
                    moneyLayout.addView(view);
                    TextView title = (TextView)view.findViewById(R.id.tvTitle);
                    TextView valueView = (TextView)view.findViewById(R.id.tvPrice);
                    title.setText(json.optString("title"));
                    valueView.setText(json.optString("money"));
                }

                customerNameView.setText(purchaseInfo.getShip_name());
                // The number is wrapped in u tags so it shows underlined; toString on the
                // resulting text drops the markup, so phoneClickListener reads back plain digits,
                // e.g. "123" displays underlined and becomes "tel:123".
                customerPhoneView.setText(Html.fromHtml("<u>" + purchaseInfo.getShip_mobile() + "</u>"));
                // Area and street address are joined with no separator, e.g. "Area" and "Street 5"
                // give "AreaStreet 5".
                customerAddressView.setText(String.format("%s%s", purchaseInfo.getShip_area(), purchaseInfo.getShip_addr()));
                // Only an empty memo gets the no-memo string; a null memo is passed to setText
                // unchanged.
                if(purchaseInfo.getMemo() != null && purchaseInfo.getMemo().equals("")){
                    customerMemoView.setText(getString(R.string.text_not_have));
                }else{
                    customerMemoView.setText(purchaseInfo.getMemo());
                }
                logisticsCompanyView.setText(purchaseInfo.getShipping());
                logisticsNumberView.setText(purchaseInfo.getExpress_id());
                // Visibility follows null only: an empty shipping string still shows the section,
                // but then the check below attaches no listeners and no menu refresh is requested.
                if (purchaseInfo.getShipping() == null) {
                    logisticsLayout.setVisibility(View.GONE);
                } else{
                    logisticsLayout.setVisibility(View.VISIBLE);
                }
                // Tested on the view's text, so a null or empty shipping value both skip the
                // listeners.
                if (logisticsCompanyView.getText().toString().length() > 0) {
                    logisticsLayout1.setOnClickListener(logisticsClickListener);
                    logisticsLayout2.setOnClickListener(logisticsClickListener);
                }

                orderCodeView.setText(purchaseInfo.getOrder_id());
                orderAppendTimeView.setText(SystemUtil.time(purchaseInfo.getCreatetime()));
                orderPayTimeView.setText(SystemUtil.time(purchaseInfo.getPay_time()));

                // Items are appended, so the list grows with each successful call.
                orderItems.addAll(purchaseInfo.getOrder_item());

                // The first load creates and attaches the adapter; later loads only notify it.
                if (goodsAdapter == null) {
                    goodsAdapter = new PurchaseGoodsAdapter();
                    goodsListView.setAdapter(goodsAdapter);
                } else {
                    goodsAdapter.notifyDataSetChanged();
                }

                //监听拨出电话的点击事件
                customerPhoneView.setOnClickListener(phoneClickListener);

                // Only when a shipping company is shown is the menu rebuilt here; otherwise it
                // fills only when Android next prepares the menu on its own.
                if (logisticsCompanyView.getText().toString().length() > 0) {
                    invalidateOptionsMenu();
                }

                // A null or empty contact QQ leaves the icon untouched and without a listener.
                if (purchaseInfo.getContact_qq() != null && !purchaseInfo.getContact_qq().equals("")) {
                    qqImageView.setVisibility(View.VISIBLE);
                    qqImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The showQQ preference records that the notice dialog has been shown:
                            // the first tap shows it and stores "true", so later taps skip it; on
                            // every tap the conversation is then started directly below, and the
                            // dialog's confirm button starts it as well.
                            if(Pref.getString("showQQ",mContext) == null) {
                                SystemUtil.showMtrlDialogEvent(mContext, true, "", getString(R.string.text_show_qq_context), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (tencent == null) {
                                            tencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext);
                                        }
                                        // mContext is cast to Activity because
                                        // startWPAConversation is called here with an Activity.
                                        tencent.startWPAConversation((Activity) mContext, purchaseInfo.getContact_qq(), "");
                                    }
                                });
                                Pref.saveString("showQQ", "true", mContext);
                            }
                            // Created on demand and kept in the static field for later taps.
                            if (tencent == null) {
                                tencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext);
                            }
                            tencent.startWPAConversation((Activity) mContext, purchaseInfo.getContact_qq(), "");
                        }
                    });
                }
            }

            @Override
            public void onFailure(Object fail, Object failResult) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                String msg = null;
                // failResult is treated as a JSONObject when present; when it is null the error
                // dialog is shown with a null message.
                if (failResult != null) {
                    msg = ((JSONObject) failResult).optString("message");
                }
                SystemUtil.showMtrlDialog(mContext, getString(R.string.upload_error), msg);
            }
        });

    }

    /**
     * Attached to the logistics rows only after a load shows a company name; it reads the views'
     * text at click time.
     */
    private View.OnClickListener logisticsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, SelectLogisticsDetailActivity.class);
            intent.putExtra("express_name", logisticsCompanyView.getText().toString());
            intent.putExtra("express_number", logisticsNumberView.getText().toString());
            startActivity(intent);
        }
    };

    /**
     * 设置手机号的事件监听
     */
    private View.OnClickListener phoneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The confirm action reads the number from the view at tap time rather than from
            // purchaseInfo.
            SystemUtil.showMtrlDialogEvent(mContext, true, getString(R.string.text_is_make_a_phone), null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String telNumber = customerPhoneView.getText().toString();
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telNumber));
                    // Without CALL_PHONE granted the confirmation does nothing: the intent is
                    // built but not started, and no permission request is made here.
                    if (ContextCompat.checkSelfPermission(
                            mContext, Manifest.permission.CALL_PHONE)
                            != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    startActivity(intent);
                }
            });
        }
    };
}
