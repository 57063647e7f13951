/*
 * Shows the details of one refund or return request, identified by an id taken from the launch
 * bundle. On creation it binds all views first, then asks the refund API for the record while a
 * progress dialog is shown. The success callback parses the first array element into a
 * RefundOrderDetail and fills the header texts, up to three pictures and a goods list. That list
 * is drawn by an inner BaseAdapter reading the activity's refundItems list, which the callback
 * fills before creating or refreshing the adapter. A failure closes the dialog, sets result code 1
 * and shows the server's message.
 */
package com.alneren.android.pynoo.controllers.usercenter;

import android.os.Bundle;
import android.view.LayoutInflater;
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
import com.alneren.android.pynoo.models.RefundOrderDetail;
import com.alneren.android.pynoo.models.base.ICGson;
import com.alneren.android.pynoo.service.ApiRefund;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.SystemUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description 源点-退款详情
 */
public class SourceCenterOrderRefundInfoActivity extends YCBaseFragmentActivity {
    //Views
    private TextView tvRefundStatus;//退款状态
    private TextView tvRefundReason;//退款理由
    private TextView tvRefundExplain;//退款说明
    private TextView tvRefundTotalPrice;//已退款
    private LinearLayout refundPicContainer;//退款图片容器
    private ImageView ivRefundPic1;//退款图片1
    private ImageView ivRefundPic2;//退款图片2
    private ImageView ivRefundPic3;//退款图片3
    private ListView lvRefundGoods;//退款商品列表
    //Labels
    private TextView tvRefundStatusLabel;//退款状态label
    private TextView tvRefundReasonLabel;//退款理由label
    private TextView tvRefundExplainLabel;//退款说明label
    private TextView tvRefundPriceLabel;//退款label

    //Arguments
    private String refundId = "";//退款申请Id
    //Data
    RefundGoodsAdapter goodsAdapter;
    /**
     * Shared with RefundGoodsAdapter, which reads it on every getCount and getView; the success
     * callback appends to it and then attaches or refreshes the adapter.
     */
    List<RefundOrderDetail.Refund_Item> refundItems = new ArrayList<>();
    /**
     * Starts as an empty instance and is replaced by the object parsed in the success callback.
     */
    RefundOrderDetail refundOrder = new RefundOrderDetail();

    @Override
    protected void bindParam(Bundle bundle) {
        // When the bundle is null or lacks "refund_id", refundId keeps its empty default and the
        // request in bindData is sent with an empty id.
        if (bundle!=null&&bundle.containsKey("refund_id"))
            refundId=bundle.getString("refund_id");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_source_center_order_refund_info);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.title_activity_source_center_order_refund_info));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // initViews must run before bindData, because the request callback writes straight into
        // the fields that initViews assigns.
        initViews();
        bindData();
    }

    private void bindData() {
        // Kept final so both callbacks can dismiss it on success as well as on failure.
        final MaterialDialog pDialog= SystemUtil.showMtrlProgress(mContext);
        ApiRefund.getRefundInfoByID(mContext, refundId, new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onSuccess(Object request, Object result) {
                if(pDialog!=null){
                    pDialog.dismiss();
                }
                // The success result is expected to be a JSONArray; only its first object is used,
                // and an empty array yields null and stops here.
                JSONArray responseArray= (JSONArray) result;
                JSONObject refundInfo=responseArray.optJSONObject(0);
                if(refundInfo==null)return;
                refundOrder= ICGson.getInstance().fromJson(refundInfo.toString(),RefundOrderDetail.class);
                if(refundOrder==null)return;
                List<RefundOrderDetail.Refund_Item> list=refundOrder.getRefund_item();
                // A non-empty item list means goods are being returned, so the title becomes
                // "return details"; otherwise it stays "refund details", replacing the title set
                // in onCreate.
                if (list!=null&&list.size()>0&&getSupportActionBar()!=null){
                    getSupportActionBar().setTitle("退货详情");
                }else if(getSupportActionBar()!=null){
                    getSupportActionBar().setTitle("退款详情");
                }
                // Type "2" swaps the four label texts for the return-goods wording; any other type
                // leaves the labels with the texts they already have.
                if(refundOrder.getRefund_type().equals("2")){
                    tvRefundStatusLabel.setText(getString(R.string.text_return_goods_status));
                    tvRefundReasonLabel.setText(getString(R.string.text_return_goods_reason));
                    tvRefundExplainLabel.setText(getString(R.string.text_return_goods_explain));
                    tvRefundPriceLabel.setText(getString(R.string.text_return_goods_money));
                }
                //初始化头,每次更换数据都需要初始化
                tvRefundStatus.setText(refundOrder.getStatus_desc());
                tvRefundReason.setText(refundOrder.getRefund_info());
                tvRefundExplain.setText(refundOrder.getMemo());
                tvRefundTotalPrice.setText(refundOrder.getTotal_price());
                // Each branch shows one image view per picture, in list order, and hides the rest.
                // For example, two pictures make pic1 and pic2 visible with images 0 and 1, and
                // hide pic3. With zero pictures the whole container is hidden too.
                if(refundOrder.getRefund_pic().size()==0){
                    refundPicContainer.setVisibility(View.GONE);
                    ivRefundPic1.setVisibility(View.GONE);
                    ivRefundPic2.setVisibility(View.GONE);
                    ivRefundPic3.setVisibility(View.GONE);
                }else if(refundOrder.getRefund_pic().size()==1){
                    refundPicContainer.setVisibility(View.VISIBLE);
                    ivRefundPic1.setVisibility(View.VISIBLE);
                    ivRefundPic2.setVisibility(View.GONE);
                    ivRefundPic3.setVisibility(View.GONE);
                    ImageLoader.getInstance().displayImage(refundOrder.getRefund_pic().get(0).getPic(),ivRefundPic1);
                }else if(refundOrder.getRefund_pic().size()==2){
                    refundPicContainer.setVisibility(View.VISIBLE);
                    ivRefundPic1.setVisibility(View.VISIBLE);
                    ivRefundPic2.setVisibility(View.VISIBLE);
                    ivRefundPic3.setVisibility(View.GONE);
                    ImageLoader.getInstance().displayImage(refundOrder.getRefund_pic().get(0).getPic(),ivRefundPic1);
                    ImageLoader.getInstance().displayImage(refundOrder.getRefund_pic().get(1).getPic(),ivRefundPic2);
                }else if(refundOrder.getRefund_pic().size()==3){
                    refundPicContainer.setVisibility(View.VISIBLE);
                    ivRefundPic1.setVisibility(View.VISIBLE);
                    ivRefundPic2.setVisibility(View.VISIBLE);
                    ivRefundPic3.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(refundOrder.getRefund_pic().get(0).getPic(),ivRefundPic1);
                    ImageLoader.getInstance().displayImage(refundOrder.getRefund_pic().get(1).getPic(),ivRefundPic2);
                    ImageLoader.getInstance().displayImage(refundOrder.getRefund_pic().get(2).getPic(),ivRefundPic3);
                }
                //初始化列表
                if(list!=null){
                    // Items are appended, not replacing what is already there.
                    refundItems.addAll(list);
                }
                // The first successful load creates the adapter and attaches it, which draws the
                // list at once; a later load only asks the existing adapter to redraw from
                // refundItems.
                if(goodsAdapter==null){
                    goodsAdapter=new RefundGoodsAdapter();
                    lvRefundGoods.setAdapter(goodsAdapter);
                }else{
                    goodsAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onFailure(Object request, Object result) {
                if(pDialog!=null){
                    pDialog.dismiss();
                }
                // Result code 1 tells the launching screen that the details could not be loaded.
                setResult(1);
                String message = null;
                if (result != null) {
                    // The failure result is read as a JSONObject; when it is null the dialog is
                    // shown with a null message.
                    message = ((JSONObject) result).optString("message");
                }
                SystemUtil.showMtrlDialog(mContext,
                        getString(R.string.error_get_message_failed),
                        message);
            }
        });

    }


    /**
     * Draws one row per entry of the activity's refundItems list, which it reads directly rather
     * than keeping a copy.
     */
    private class RefundGoodsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return refundItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are bound in getView straight from refundItems, so no item or id is supplied
            // here.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            //使用viewHolder的步骤
            if (convertView == null) {//步骤1:第一次初始化的时候
                // A new row is inflated without a parent, so it is attached to the ListView only
                // when the list adds the returned view.
                convertView = LayoutInflater.from(mContext).inflate (R.layout.self_ac_sourcingcenter_refund_goods_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(position);
            } else {
                // A recycled row gets a fresh ViewHolder, so its five views are looked up again on
                // every bind.
                holder = new ViewHolder(convertView);
            }
            RefundOrderDetail.Refund_Item item=refundItems.get(position);
            //商品图片
            ImageLoader.getInstance().displayImage(item.getPic(),holder.goodsPic);
            //商品名称
            holder.tvGoodsName.setText( item.getName() );
            //商品规格
            if(item.getSpec()!=null){
                // A null spec shows the "no spec" text instead; an empty string is still shown as
                // it is.
                holder.tvGoodsSpec.setText( item.getSpec() );
            }else{
                holder.tvGoodsSpec.setText( getString(R.string.text_not_spec));
            }
            //商品单价
            holder.tvGoodsPrice.setText( "￥"+ item.getPrice() );
            //商品数量
            holder.tvGoodsCount.setText( getString(R.string.text_ride)+ item.getNums());
            return convertView;
        }

        /**
         * Holds the five row views found in one inflated row layout.
         */
        public class ViewHolder {
            private ImageView goodsPic;//商品图片
            private TextView tvGoodsName;//商品名称
            private TextView tvGoodsSpec;//商品规格
            private TextView tvGoodsPrice;//商品单价
            private TextView tvGoodsCount;//商品数量

            public ViewHolder(View view) {
                // Each lookup uses an id from self_ac_sourcingcenter_refund_goods_item, so the
                // holder only fits views inflated from that layout.
                goodsPic = (ImageView) view.findViewById(R.id.ivRefundGoodsPicForRefundGoodsInfo);
                tvGoodsName = (TextView) view.findViewById(R.id.tvRefundNameForRefundGoodsInfo);
                tvGoodsSpec = (TextView) view.findViewById(R.id.tvGoodsSnForRefundGoodsInfo);
                tvGoodsPrice = (TextView) view.findViewById(R.id.tvProductPriceForRefundGoodsInfo);
                tvGoodsCount = (TextView) view.findViewById(R.id.tvProductCountForRefundGoodsInfo);
            }
        }
    }

    /**
     * Finds the header texts, the picture container, the three image views, the goods list and the
     * four labels.
     */
    private void initViews() {
        //第一部分
        tvRefundStatus = (TextView) findViewById(R.id.tvShowRefundStateForRefundGoodsInfo);//退款状态
        tvRefundReason = (TextView) findViewById(R.id.tvRefundSeasonForRefundGoodsInfo);//退款理由
        tvRefundExplain = (TextView) findViewById(R.id.tvRefundExplainForRefundGoodsInfo);//退款说明
        tvRefundTotalPrice = (TextView) findViewById(R.id.tvRefundAllPriceForRefundGoodsInfo);//退款金额
        refundPicContainer = (LinearLayout) findViewById(R.id.linearRefundPicForRefundGoodsInf);//图片整体框架
        ivRefundPic1=(ImageView) findViewById(R.id.tvRefundShowPic01ForRefundGoodsInfo);
        ivRefundPic2=(ImageView) findViewById(R.id.tvRefundShowPic02ForRefundGoodsInfo);
        ivRefundPic3= (ImageView) findViewById(R.id.tvRefundShowPic03ForRefundGoodsInfo);
        lvRefundGoods= (ListView) findViewById(R.id.lvRefundGoodsForRefundGoodsInfo);//商品列表

        // These label views are separate from the value views above; bindData rewrites only the
        // labels, and only for type "2".
        tvRefundStatusLabel = (TextView) findViewById(R.id.tvShowRefundStateDescForRefundGoodsInfo);//退款状态
        tvRefundReasonLabel = (TextView) findViewById(R.id.tvRefundSeasonDescForRefundGoodsInfo);//退款理由
        tvRefundExplainLabel = (TextView) findViewById(R.id.tvRefundExplainDescForRefundGoodsInfo);//退款说明
        tvRefundPriceLabel = (TextView) findViewById(R.id.tvRefundAllPriceDescForRefundGoodsInfo);//退款金额
        //去掉滑动阴影
        lvRefundGoods.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

}
