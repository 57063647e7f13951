/*
 * Shows a preview of the orders built from the given cart ids and submits them as a purchase. On
 * create it loads the member's address list and picks the default address, or the last one if none
 * is marked default. It then requests the purchase preview with the cart ids and that address id,
 * and flattens the response into grouped list items for the adapter. Choosing another address
 * through request code 1056 updates the address item and reloads the preview. The commit button
 * requires an address, sends the address and the grouped items to create the purchase, then opens
 * the pay screen and finishes with RESULT_OK.
 */
package com.alneren.android.pynoo.controllers.cart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.controllers.base.view.decoration.DividerItemDecoration;
import com.alneren.android.pynoo.controllers.base.view.loadmore.ICRecyclerView;
import com.alneren.android.pynoo.models.Address;
import com.alneren.android.pynoo.models.ListItemModel;
import com.alneren.android.pynoo.models.base.ICGson;
import com.alneren.android.pynoo.service.ApiOrderRequest;
import com.alneren.android.pynoo.service.ApiUserCenter;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.StringUtil;
import com.alneren.android.pynoo.utils.SystemUtil;

import java.lang.reflect.Type;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单预览页面
 */
public class OrderPreviewActivity extends YCBaseFragmentActivity {
    /**
     * Sent unchanged with every preview request.
     */
    private String cartIds;
    /**
     * Stays null until an address is loaded or chosen, and the preview request is then sent
     * without one.
     */
    private String addressId;
    @Bind(R.id.recycler_view)
    ICRecyclerView recyclerView;
    @Bind(R.id.tvAllPrice)
    TextView tvAllPrice;
    @Bind(R.id.tvCommit)
    TextView tvCommit;
    /**
     * Groups of list items: group 0 holds the single address item, and each later group holds one
     * order's items; the commit request sends this whole structure.
     */
    private List<List<ListItemModel>> orderList = new ArrayList<>();
    /**
     * Null until an address is loaded or chosen; commit refuses to proceed while it is null.
     */
    private Address address;
    /**
     * Shared by the address load, the preview load and the commit, each of which shows or
     * dismisses this one dialog.
     */
    private MaterialDialog progressDialog;

    /**
     * 启动此页面的全局入口
     * @param activity 启动页面的对象
     * @param requestCode 启动Activity时的回调码
     * @param cartIds 所要提交的订单的ID,包含完整的信息，不需要传递更多的参数
     */
    public static void startInstance(Context activity, Integer requestCode, String cartIds) {
        Intent intent = new Intent(activity, OrderPreviewActivity.class);
        intent.putExtra("cartIds", cartIds);
        // With a request code the context is cast to Activity so the caller gets a result, which
        // requires passing an Activity rather than any Context.
        if(requestCode != null){
            ((Activity)activity).startActivityForResult(intent, requestCode);
        }else {
            activity.startActivity(intent);
        }
    }

    @Override
    protected void bindParam(Bundle savedInstanceState) {
        // Only restores cartIds from saved state.
        if (savedInstanceState != null){
            this.cartIds = savedInstanceState.getString("cartIds");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled address selection leaves the current address and preview untouched.
        if (resultCode != RESULT_OK){
            return;
        }
        // 1056: 选择地址的请求码
        if (requestCode == 1056 && data != null){
            // The chosen address replaces the loaded one, and its id is what the following preview
            // request sends.
            address = (Address) data.getSerializableExtra("Address");
            addressId = address.getAddr_id();
            // 更新数据
            // After a reload without orders the list stays empty until the next reload fills it.
            if (!orderList.isEmpty()) orderList.get(0).get(0).setData(address);
            // The existing adapter shares orderList, so the refresh shows the new address before
            // the reload replaces the adapter.
            recyclerView.getAdapter().notifyDataSetChanged();
            loadOrderPreview();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_preview);
        ButterKnife.bind(this);
        initViews();
        // 加载地址数据
        loadDefaultAddress();
    }

    /**
     * 加载订单预览数据
     */
    private void loadOrderPreview() {
        // Both onFailure and onSuccess dismiss the progress dialog shown by loadDefaultAddress.
        ApiOrderRequest.fetchPurchasePreview(mContext, cartIds, addressId, new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onFailure(Object code, Object error) {
                SystemUtil.dismissDialog(OrderPreviewActivity.this, progressDialog);
                SystemUtil.showFailureDialog(mContext, error);
            }

            @Override
            public void onSuccess(Object code, Object data) {
                // Cleared first so a reload never appends to the previous groups.
                orderList.clear();
                SystemUtil.dismissDialog(OrderPreviewActivity.this, progressDialog);
                JSONObject JsonOrder = (JSONObject) data;
                if (data == null) return;
                JSONArray JsonCartList = JsonOrder.optJSONArray("orders");
                if (JsonCartList == null || JsonCartList.length() == 0) {
                    SystemUtil.showToast(mContext, "数据出错，请重试");
                    return;
                }
                // optDouble yields NaN when pay_amount is absent.
                double pay_amount = JsonOrder.optDouble("pay_amount");
                //总计
                tvAllPrice.setText(String.format("合计：¥%s", StringUtil.getDoubleNum(pay_amount)));
                // The address group is added before any order group, which is why onActivityResult
                // can find the address item at index 0 of group 0.
                List<ListItemModel> list_address = new ArrayList<>();
                list_address.add(new ListItemModel(ItemType.VIEW_TYPE_ADDRESS.ordinal(), address));
                orderList.add(list_address);
                // Each order becomes one group: space, shop, one item per goods entry, freight,
                // comment, then store total; an order with 2 goods gives 2 + 5 = 7 items.
                for (int position = 0; position < JsonCartList.length(); position++) {
                    List<ListItemModel> list_order = new ArrayList<>();
                    JSONObject JsonCart_one = JsonCartList.optJSONObject(position);
                    // view type定值表明这个item是用来做间隔的
                    list_order.add(new ListItemModel(ItemType.VIEW_TYPE_SPACE.ordinal(), ""));
                    // view type定值表明这个item是用来显示商铺信息的
                    list_order.add(new ListItemModel(ItemType.VIEW_TYPE_SHOP.ordinal(), JsonCart_one.optJSONObject("store")));
                    JSONArray JsonCartGoodsList = JsonCart_one.optJSONArray("items");
                    for (int position2 = 0; position2 < JsonCartGoodsList.length(); position2++) {
                        JSONObject JsonCartGoods_one = JsonCartGoodsList.optJSONObject(position2);
                        // view type定值表明这个item是用来显示商品信息的
                        list_order.add(new ListItemModel(ItemType.VIEW_TYPE_GOODS.ordinal(), JsonCartGoods_one));
                    }
                    // view type定值表明这个item是用来显示运费的
                    list_order.add(new ListItemModel(ItemType.VIEW_TYPE_FREIGHT.ordinal(), StringUtil.getDoubleNum(JsonCart_one.optDouble("freight"))));
                    //view type定值表明这个item是用来显示留言的
                    list_order.add(new ListItemModel(ItemType.VIEW_TYPE_COMMENT.ordinal(), ""));
                    //view type定值表明这个item是用来显示本店合计的
                    String amount = StringUtil.getDoubleNum(JsonCart_one.optDouble("order_amount"));
                    // {0} is the number of goods entries in this order, so an order with 3 items
                    // gives text starting 共3件商品; MessageFormat applies number formatting to {0}.
                    String priceStoreMsg = MessageFormat.format("共{0}件商品 合计：,¥{1}", JsonCartGoodsList.length(), amount);
                    list_order.add(new ListItemModel(ItemType.VIEW_TYPE_PRICE_STORE.ordinal(), priceStoreMsg));
                    orderList.add(list_order);
                }
                // 全部配置好之后，设定数据源
                OrderPreviewAdapter orderAdapter = new OrderPreviewAdapter(orderList, OrderPreviewActivity.this);
                // A new adapter is set on each successful load, replacing the previous one.
                recyclerView.setAdapter(orderAdapter);
            }
        });
    }

    /**
     * 预览的item布局类型
     */
    public static enum ItemType {
        VIEW_TYPE_SHOP,// 商铺名称
        VIEW_TYPE_GOODS,// 商品信息
        VIEW_TYPE_FREIGHT, // 运费
        VIEW_TYPE_COMMENT, // 留言
        VIEW_TYPE_PRICE_STORE, // 本店总价
        VIEW_TYPE_ADDRESS, // 地址
        VIEW_TYPE_SPACE, // 间隔
    }

    /**
     * 初始化UI
     */
    private void initViews() {
        // The action bar may be absent, so the up button is only enabled when it exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setVerticalScrollBarEnabled(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(mContext, LinearLayoutManager.VERTICAL, false, true));
        // The dimension is read as a float and truncated to whole pixels.
        recyclerView.addItemDecoration(new SpaceDecoration((int) getResources().getDimension(R.dimen.space_component)));
        tvCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 未选择地址无法创建订单
                if (address == null) {
                    SystemUtil.showToast(mContext, R.string.chooseAddress);
                    return;
                }
                // The dialog is stored in the shared field so the commit callbacks can dismiss it.
                progressDialog = SystemUtil.showMtrlProgress(mContext);
                // Disabled while the request is pending so repeated taps do not create duplicate
                // orders; only onFailure enables it again.
                tvCommit.setEnabled(false);
                // The whole orderList is sent, including the address group, alongside the chosen
                // address.
                ApiOrderRequest.createPurchaseV2(mContext, address, orderList, new ICHttpManager.HttpServiceRequestCallBack() {
                    @Override
                    public void onFailure(Object code, Object error) {
                        tvCommit.setEnabled(true);
                        SystemUtil.dismissDialog(OrderPreviewActivity.this, progressDialog);
                        SystemUtil.showFailureDialog(mContext, error);
                    }

                    @Override
                    public void onSuccess(Object code, Object data) {
                        SystemUtil.dismissDialog(OrderPreviewActivity.this, progressDialog);
                        JSONObject JsonOrder = ((JSONArray) data).optJSONObject(0);
                        // An empty response returns here without a toast or navigation.
                        if (StringUtil.responseIsEmpty(JsonOrder)) return;
                        SystemUtil.showToast(mContext, R.string.createOrderSuccess);
                        //通知刷新购物车
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("CART.REFRESH"));
                        String orderID = JsonOrder.optString("order_id");
                        String amount = JsonOrder.optString("final_amount");
                        amount = StringUtil.getDoubleNum(Double.parseDouble(amount));
                        Intent intent = new Intent(mContext, OrderPayActivity.class);
                        intent.putExtra("OrderID", orderID);
                        intent.putExtra("PayForMoney", amount);
                        // The pay screen gets the order id and the amount string; this page then
                        // reports RESULT_OK to its caller and closes.
                        startActivityForResult(intent, 0);
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }
        });
    }

    private class SpaceDecoration extends RecyclerView.ItemDecoration {
        public SpaceDecoration(int space) {

        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.top = 0;
            outRect.left = 0;
            outRect.right = 0;
            outRect.bottom = 0;
            parent.getChildLayoutPosition(view);
        }
    }

    /**
     * 获取地址信息，然后调用下单预览
     */
    private void loadDefaultAddress() {
        // Shown here and dismissed only by loadOrderPreview's callbacks, so every branch below
        // ends in loadOrderPreview.
        progressDialog = SystemUtil.showMtrlProgress(mContext);
        ApiUserCenter.getMemberAddressList(mContext, new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onFailure(Object code, Object error) {
                // A failed address load still shows the preview, with addressId left as it was.
                SystemUtil.showFailureDialog(mContext, error);
                // 加载订单预览数据
                loadOrderPreview();
            }

            @Override
            public void onSuccess(Object code, Object data) {
                JSONArray JsonAddress = (JSONArray) data;
                // optJSONObject(0) is null for an empty array, so a member without addresses gets
                // a preview without an address.
                if (JsonAddress.optJSONObject(0) == null) {
                    // 加载订单预览数据
                    loadOrderPreview();
                    return;
                }
                String strAddress = data.toString();
                Type listType = new TypeToken<List<Address>>() {
                }.getType();
                List<Address> listAddress = ICGson.getInstance().fromJson(strAddress, listType);
                // Each address is assigned in turn and the loop stops at the default one, so [A,
                // B(default), C] picks B and [A, B] with no default picks B.
                for (Address addr : listAddress) {
                    address = addr;
                    if (addr.is_default()) {
                        address = addr;
                        break;
                    }
                }
                // The chosen address's id is what loadOrderPreview then sends with the cart ids.
                addressId = address.getAddr_id();
                // 加载订单预览数据
                loadOrderPreview();
            }
        });

    }
}
