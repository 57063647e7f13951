/*
 * Shows one refund or return-goods request, fetched from the server by its refund id, with status,
 * amounts, buyer contact, up to three proof pictures and the list of returned items. bindParam
 * stores the id, and onCreate then finds the views in initViews and calls bindData. bindData
 * requests the record, parses the first array element into refundDetail and fills every view from
 * it. RefundItemAdapter renders refundItems, the list that bindData fills. Tapping the phone
 * number starts a call, and tapping a proof picture opens PicViewActivity with every proof picture
 * URL.
 */
package com.alneren.android.pynoo.controllers.workbench.refund;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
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
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.controllers.workbench.products.PicViewActivity;
import com.alneren.android.pynoo.models.RefundOrderDetail;
import com.alneren.android.pynoo.models.base.ICGson;
import com.alneren.android.pynoo.service.ApiShopRefundRequest;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.StringUtil;
import com.alneren.android.pynoo.utils.SystemUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderWorkRefundInfoActivity extends YCBaseFragmentActivity {

    // region data members.

    String refundTypeName=null;

    // Stores a reference to layout components.
    private TextView refundNumberView;
    private TextView statusView;
    private TextView applyTimeView;
    private TextView applyMoneyView;
    private TextView applyReasonView;
    private TextView applyExplainView;
    private TextView refundNumberDesc;
    private TextView buyerNameView;
    private TextView buyPhoneView;
    private TextView sentTimeView;
    private TextView reasonView;
    private ImageView picView1;
    private ImageView picView2;
    private ImageView picView3;
    private ListView goodsListView;

    private LinearLayout proofLayout;
    private LinearLayout actionLayout;
    private LinearLayout sentGoodsLayout;

    /**
     * Created lazily on the first successful load, so the adapter is attached to goodsListView
     * only once.
     */
    RefundItemAdapter adapter;
    public String id = "";
    /**
     * Shared by bindData, which appends to it, and RefundItemAdapter, which reads from it; it
     * starts empty.
     */
    List<RefundOrderDetail.Refund_Item> refundItems = new ArrayList<>();

    /**
     * Starts as an empty object, so picClickListener has something to read before the server
     * answers; bindData replaces it with the parsed record.
     */
    RefundOrderDetail refundDetail = new RefundOrderDetail();

    /**
     * Dials whatever text buyPhoneView currently shows, so the number set by bindData is used; an
     * empty text does nothing.
     */
    private View.OnClickListener callClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String number = buyPhoneView.getText().toString();
            if (number.length() > 0) {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
                // ACTION_CALL needs the CALL_PHONE runtime permission; when it is not granted the
                // click returns without calling or asking.
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                startActivity(intent);
            }
        }
    };

    /**
     * Collects every proof picture URL from refundDetail in server order, so the viewer can page
     * through all of them, not only the three thumbnails.
     */
    private View.OnClickListener picClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SystemUtil.hideKeyboard(mContext);
            List<String> newList = new ArrayList<>();
            if (refundDetail.getRefund_pic() != null) {
                for (int j = 0; j < refundDetail.getRefund_pic().size(); j++) {
                    String picStr = refundDetail.getRefund_pic().get(j).getPic();
                    newList.add(picStr);
                }
            }

            // The viewer always opens at index 0, whichever of the three thumbnails was tapped.
            int position = 0;

            Intent intent = new Intent(mContext, PicViewActivity.class);
            intent.putExtra("position", position);
            // The list is put into the intent as a Serializable; a List cannot be passed as an
            // extra without this cast.
            intent.putExtra("pics", (Serializable) newList);
            intent.putExtra("isProductSource", "true");
            startActivityForResult(intent, 0);
        }
    };

    /**
     * Shows a progress dialog, requests the refund record for id and fills the screen in the
     * callback; it runs once, from onCreate.
     */
    private void bindData() {

        // Both callbacks dismiss this dialog first, so it closes whether the request succeeds or
        // fails.
        final MaterialDialog pDialog = SystemUtil.showMtrlProgress(mContext);

        ApiShopRefundRequest.getRefundByID(mContext, this.id, new ICHttpManager.HttpServiceRequestCallBack() {

            @Override
            public void onFailure(Object tag, Object response) {
                if (pDialog != null) {
                    pDialog.dismiss();
                }

                // Result code 1 tells the calling screen that loading the record failed.
                setResult(1);

                String errorMessage = null;
                if (response != null) {
                    // A non-null failure response is read as a JSON object, and its "message"
                    // field becomes the dialog body; with a null response the body stays null.
                    errorMessage = ((JSONObject) response).optString("message");
                }

                SystemUtil.showMtrlDialog(mContext, getString(R.string.error_get_message_failed), errorMessage);
            }

            @Override
            public void onSuccess(Object tag, Object response) {

                if (pDialog != null) {
                    pDialog.dismiss();
                }

                // A success response is expected as a JSON array holding the record at index 0; an
                // empty array, or a first element that isn't an object, leaves the screen
                // unfilled, with the dialog already closed.
                JSONArray jsonArray = (JSONArray) response;
                JSONObject jsonObject = jsonArray.optJSONObject(0);
                if (jsonObject == null)
                    return;

                // 转换数据对象
                refundDetail = ICGson.getInstance().fromJson(jsonObject.toString(), RefundOrderDetail.class);
                // If parsing yields null, the fields keep their layout defaults.
                if (refundDetail == null)
                    return;

                statusView.setText(refundDetail.getStatus_desc());
                // Type "1" is treated as a money-only refund, which sets the refund title and
                // number label; any other type value, for example "2", gets the return-goods title
                // and label.
                if (refundDetail.getRefund_type().equals("1")) {
                    if (getSupportActionBar() != null)
                        getSupportActionBar().setTitle(getString(R.string.text_refund_detail));
                    refundTypeName = "退款";
                    refundNumberDesc.setText(getString(R.string.text_refund_number));
                }
                else {
                    if (getSupportActionBar() != null)
                        getSupportActionBar().setTitle(getString(R.string.text_back_goods_detail));
                    refundNumberDesc.setText(getString(R.string.text_return_goods_number));
                    refundTypeName = "退货";
                }

                // Only "cancel" shows actionLayout, which holds reasonView, so the cancel info is
                // visible only then; "sent" also reveals the buyer's send time. An unlisted status
                // sets the status text again and leaves actionLayout's visibility as the layout
                // defines it.
                switch (refundDetail.getStatus()) {
                    case "ready": {
                        actionLayout.setVisibility(View.GONE);
                    }
                    break;
                    case "cancel": {
                        actionLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                    case "agree": {
                        actionLayout.setVisibility(View.GONE);
                    }
                    break;
                    case "backrece": {
                        actionLayout.setVisibility(View.GONE);
                    }
                    break;
                    case "finish": {
                        actionLayout.setVisibility(View.GONE);
                    }
                    break;
                    case "userrece": {
                        actionLayout.setVisibility(View.GONE);
                    }
                    break;
                    case "backagree": {
                        actionLayout.setVisibility(View.GONE);
                    }
                    break;
                    case "sent": {
                        actionLayout.setVisibility(View.GONE);
                        // 已退货显示用户退货时间
                        sentGoodsLayout.setVisibility(View.VISIBLE);
                        // The sent time goes through the same SystemUtil.time formatting as the
                        // apply time below.
                        sentTimeView.setText(SystemUtil.time(refundDetail.getSent_time()));
                    }
                    break;
                    default: {
                        statusView.setText(refundDetail.getStatus_desc());
                    }
                    break;
                }
                reasonView.setText(refundDetail.getCancel_info());
                refundNumberView.setText(refundDetail.getRefund_id());
                applyTimeView.setText(SystemUtil.time(refundDetail.getReady_time()));
                applyMoneyView.setText(refundDetail.getRefund_amount());
                applyReasonView.setText(refundDetail.getRefund_info());
                // A null or empty memo shows the "not have" string instead of a blank field.
                if (refundDetail.getRefund_memo() == null || refundDetail.getRefund_memo().equals(""))
                    applyExplainView.setText(getString(R.string.text_not_have));
                else
                    applyExplainView.setText(refundDetail.getRefund_memo());

                // An empty name writes "" explicitly, so no layout placeholder text remains.
                if (!StringUtil.isEmpty(refundDetail.getRefund_name())) {
                    buyerNameView.setText(refundDetail.getRefund_name());
                } else {
                    buyerNameView.setText("");
                }

                buyPhoneView.setText(refundDetail.getRefund_mobile());
                // Shows one thumbnail per picture, up to three. A null list hides the whole proof
                // section. A non-null empty list matches no branch and leaves the views as the
                // layout defines them.
                if (refundDetail.getRefund_pic() == null) {
                    proofLayout.setVisibility(View.GONE);
                    picView1.setVisibility(View.GONE);
                    picView2.setVisibility(View.GONE);
                    picView3.setVisibility(View.GONE);
                }
                else if (refundDetail.getRefund_pic().size() == 1) {
                    picView1.setVisibility(View.VISIBLE);
                    picView2.setVisibility(View.GONE);
                    picView3.setVisibility(View.GONE);
                    // The gray logo is shown while ImageLoader fetches the URL asynchronously, so
                    // the slot is never blank during the load.
                    picView1.setImageResource(R.drawable.logo_gray);
                    ImageLoader.getInstance().displayImage(refundDetail.getRefund_pic().get(0).getPic(), picView1);
                }
                else if (refundDetail.getRefund_pic().size() == 2) {
                    picView1.setVisibility(View.VISIBLE);
                    picView2.setVisibility(View.VISIBLE);
                    picView3.setVisibility(View.GONE);
                    picView1.setImageResource(R.drawable.logo_gray);
                    picView2.setImageResource(R.drawable.logo_gray);
                    ImageLoader.getInstance().displayImage(refundDetail.getRefund_pic().get(0).getPic(), picView1);
                    ImageLoader.getInstance().displayImage(refundDetail.getRefund_pic().get(1).getPic(), picView2);
                }
                else if (refundDetail.getRefund_pic().size() >= 3) {
                    picView1.setVisibility(View.VISIBLE);
                    picView2.setVisibility(View.VISIBLE);
                    picView3.setVisibility(View.VISIBLE);
                    picView1.setImageResource(R.drawable.logo_gray);
                    picView2.setImageResource(R.drawable.logo_gray);
                    picView3.setImageResource(R.drawable.logo_gray);
                    ImageLoader.getInstance().displayImage(refundDetail.getRefund_pic().get(0).getPic(), picView1);
                    ImageLoader.getInstance().displayImage(refundDetail.getRefund_pic().get(1).getPic(), picView2);
                    ImageLoader.getInstance().displayImage(refundDetail.getRefund_pic().get(2).getPic(), picView3);
                }

                /* Here we set the adapter for goods list view */
                refundItems.addAll(refundDetail.getRefund_item());
                // With the adapter already attached, notifyDataSetChanged makes the list pick up
                // the items just appended.
                if (adapter == null) {
                    adapter = new RefundItemAdapter();
                    goodsListView.setAdapter(adapter);
                }
                else {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void bindParam(Bundle params) {
        // Without a "refund_id" key the id stays "", and that empty id is what bindData sends.
        if (params != null && params.containsKey("refund_id")) {
            this.id = params.getString("refund_id");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_work_refund_info);
        /* Set the activity title. */
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(this.getString(R.string.title_activity_order_work_refund_info));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        /* Init layout and bind data. */
        initViews();
        // bindData writes to the views found in initViews, so initViews must run first.
        bindData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Result code 1054 marks a return through the action bar's up button; the item is
            // still passed to the base class afterwards.
            setResult(1054);
        }

        return super.onOptionsItemSelected(item);
    }

    // endregion

    // region private methods.

    private void initViews() {
        refundNumberView = (TextView) findViewById(R.id.tvRefundNumberForWorkRefundGoodsInfo);
        statusView = (TextView) findViewById(R.id.tvRefundStatusForWorkRefundGoodsInfo);
        actionLayout = (LinearLayout) findViewById(R.id.linearSeasonForWorkRefundGoodsInfo);
        reasonView = (TextView) findViewById(R.id.tvRefundReasonForWorkRefundGoodsInfo);
        sentGoodsLayout =(LinearLayout)  findViewById(R.id.linearBuySentGoodsForWorkRefundGoodsInfo);
        refundNumberDesc = (TextView) findViewById(R.id.tvRefundNumberDescForWorkRefundGoodsInfo);
        sentTimeView = (TextView) findViewById(R.id.tvRefundBuyerSentGoodsTimeForWorkRefundGoodsInfo);
        applyTimeView = (TextView) findViewById(R.id.tvRefundApplyTimeForWorkRefundGoodsInfo);
        applyMoneyView = (TextView) findViewById(R.id.tvRefundApplyMoneyForWorkRefundGoodsInfo);
        applyReasonView = (TextView) findViewById(R.id.tvRefundApplyReasonForWorkRefundGoodsInfo);
        applyExplainView = (TextView) findViewById(R.id.tvRefundApplyExplainForWorkRefundGoodsInfo);
        buyerNameView = (TextView) findViewById(R.id.tvBuyerName);
        buyPhoneView = (TextView) findViewById(R.id.tvRefundBuyPhoneForWorkRefundGoodsInfo);
        proofLayout = (LinearLayout)  findViewById(R.id.linearRefundProofForWorkRefundGoodsInfo);
        picView1 = (ImageView) findViewById(R.id.ivRefundShowPic01ForWorkRefundGoodsInfo);
        picView2 = (ImageView) findViewById(R.id.ivRefundShowPic02ForWorkRefundGoodsInfo);
        picView3 = (ImageView) findViewById(R.id.ivRefundShowPic03ForWorkRefundGoodsInfo);

        goodsListView = (ListView) findViewById(R.id.lvRefundGoodsForWorkRefundGoodsInfo);
        // Disables the overscroll glow and bounce at the list edges.
        goodsListView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);

        buyPhoneView.setOnClickListener(callClickListener);
        picView1.setOnClickListener(picClickListener);
        picView2.setOnClickListener(picClickListener);
        picView3.setOnClickListener(picClickListener);

        // Making the top field focusable in touch mode lets it take focus when the screen opens,
        // instead of the list or another view.
        refundNumberView.setFocusable(true);
        refundNumberView.setFocusableInTouchMode(true);
    }
    // endregion

    // region RefundItemAdapter and item View holder. ( Adapter 和 item VH)

    private class RefundItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The count follows refundItems directly, so the adapter shows exactly the items
            // appended by bindData.
            return refundItems.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ItemViewHolder itemViewHolder;

            // A recycled row already holds the inflated item layout; only a null convertView needs
            // inflating.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.self_vw_salesorder_detail_productlist_item, null);
                itemViewHolder = new ItemViewHolder(convertView);
                // The row is tagged with its first position, not with the holder, so the else
                // branch builds a new holder by looking the child views up again.
                convertView.setTag(position);
            }
            else {
                itemViewHolder = new ItemViewHolder(convertView);
            }

            // position comes from ListView within 0..getCount()-1, so the get stays inside
            // refundItems.
            RefundOrderDetail.Refund_Item tempItem = refundItems.get(position);
            ImageLoader.getInstance().displayImage(tempItem.getPic(), itemViewHolder.picView);
            itemViewHolder.nameView.setText(tempItem.getName());
            itemViewHolder.modelView.setText(tempItem.getSpec());
            itemViewHolder.priceView.setText(tempItem.getPrice());
            // The item count is set as the string the model returns; a value of another type would
            // pick a different TextView.setText overload.
            itemViewHolder.countView.setText(tempItem.getItemnum());

            return convertView;
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId return fixed values; getView reads refundItems directly and
            // never calls them.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }


        /**
         * Holds the five child views of one product row, found by id in the row passed in.
         */
        class ItemViewHolder {

            private ImageView picView;
            private TextView nameView;
            private TextView modelView;
            private TextView priceView;
            private TextView countView;

            public ItemViewHolder(View convertView) {
                this.picView = (ImageView) convertView.findViewById(R.id.ivProductPicForSalesOrderDetailProductListItem);
                this.nameView = (TextView) convertView.findViewById(R.id.tvProductNameForSalesOrderDetailProductListItem);
                this.modelView = (TextView) convertView.findViewById(R.id.tvProductModelForSalesOrderDetailProductListItem);
                this.priceView = (TextView) convertView.findViewById(R.id.tvProductPriceForSalesOrderDetailProductListItem);
                this.countView = (TextView) convertView.findViewById(R.id.tvOrderCountForSalesOrderDetailProductListItem);
            }
        }
    }

    // endregion
}
