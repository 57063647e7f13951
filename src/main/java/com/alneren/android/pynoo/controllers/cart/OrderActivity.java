/*
 * Builds the order confirmation screen for the items checked in the shared cart list, then submits
 * the order and hands off to payment. Setup runs as a chain of requests that all share one
 * progress dialog: the address list is loaded, the default address triggers the freight request,
 * and a successful freight response triggers the promo price request. Only a successful promo
 * price response enables the commit button. Picking another address restarts the chain from the
 * freight request. A 1052 result coming back from the payment screen is passed up and closes this
 * screen.
 */
package com.alneren.android.pynoo.controllers.cart;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.controllers.sourcecenter.SourceProductDetailActivity;
import com.alneren.android.pynoo.controllers.usercenter.ManageAddressActivity;
import com.alneren.android.pynoo.models.Address;
import com.alneren.android.pynoo.models.Cart;
import com.alneren.android.pynoo.models.base.ICGson;
import com.alneren.android.pynoo.service.ApiRecharge;
import com.alneren.android.pynoo.service.ApiUserCenter;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.StringUtil;
import com.alneren.android.pynoo.utils.SystemUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderActivity extends YCBaseFragmentActivity {

    private TextView consigneeView, mobileView, addressView, totalPriceView, preferentialView, amountView, commitView, freightView;
    private LinearLayout addressLayout, productListLayout;
    private EditText memoEdit;

    /**
     * The region strings start empty, so loadFreight shows its toast instead of sending a request
     * until an address is known. Freight and promo start at "0", so the payable amount can be
     * worked out before either response arrives; fullRegion and street are the address values sent
     * on commit.
     */
    private String freight = "0", promoPrice = "0", province = "", city = "", area = "", fullRegion = "", street = "";

    /**
     * Used by the request callbacks as a guard before they dismiss the dialog.
     */
    private Activity hostActivity = this;
    /**
     * Shared by every request, built on first use in showProgress and set to null in onPause, so
     * the next showProgress builds a fresh dialog.
     */
    private Dialog progressDialog;

    @Override
    protected void bindParam(Bundle bundle) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before bindViews looks up views, and bindViews has to run
        // before bindData writes into them.
        setContentView(R.layout.activity_order);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.title_activity_order));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        bindViews();
        bindData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The address picker and the payment screen both use request code 0, so the two cases are
        // told apart by result code and the presence of data.
        SystemUtil.hideKeyboard(mContext);

        // The address picker returns RESULT_OK with the chosen Address under the "Address" extra.
        // The on-screen fields and the region state are replaced exactly as for the default
        // address in loadAddress.
        if (resultCode == Activity.RESULT_OK && data != null) {
            Address address = (Address) data.getSerializableExtra("Address");

            addressLayout.setVisibility(View.VISIBLE);
            mobileView.setText(address.getMobile());
            consigneeView.setText(address.getName());
            addressView.setText(address.getProv_name() + "、" + address.getCity_name() + "、" + address.getArea_name() + "、" + address.getAddress());

            province = address.getProv_name();
            city = address.getCity_name();
            area = address.getArea_name();
            street = address.getAddress();
            fullRegion = province + " " + city + " " + area;

            // A new address can change the freight, so the freight and then the promo price are
            // fetched again, and the amount is recomputed.
            loadFreight(province, city, area);
        }

        //向上传递结束结果并关闭
        if (resultCode == 1052) {
            // Passes the payment screen's 1052 result on to whoever opened this screen.
            setResult(1052);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the dialog while the screen is hidden. Callbacks that arrive later see a null
        // field and skip their dismiss.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    private void bindData() {
        // This only starts the address request. The total and product list below are filled in
        // right away, without waiting for the response.
        loadAddress();

        // Sums price times count over checked items only, since isCheck must equal "1". For
        // example, items at 10.5 x 2 and 5 x 1 give 26. The formatted text is later parsed back
        // with Double.parseDouble to work out the amount.
        double totalPrice = 0;
        for (Cart product : Cart.cartproducts) {
            if (product.getIsCheck().equals("1")) {
                totalPrice += product.productprice * (double) product.productcount;
            }
        }
        totalPriceView.setText(StringUtil.getDoubleNum(totalPrice));
        // The discount shows zero until loadPromoPrice replaces it.
        preferentialView.setText(StringUtil.getDoubleNum(0.0));

        //展现产品列表
        bindProductList();
    }

    public void bindProductList() {
        // An empty cart closes the screen at once, since there is nothing to order. A non-empty
        // cart with no checked item leaves the list blank.
        if (Cart.cartproducts.size() == 0) {
            finish();
        } else {
            for (final Cart cart : Cart.cartproducts) {
                if (cart.getIsCheck().equals("1")) {
                    LayoutInflater inflater = LayoutInflater.from(mContext);
                    // Inflated with a null parent; addView at the end attaches the row to
                    // productListLayout.
                    View productView = inflater.inflate(R.layout.self_vw_purchaseorder_order_productlist_item, null);
                    // Every row and its child views are tagged with the product id.
                    productView.setTag(cart.productid);

                    //产品图片
                    ImageView imageSloutImageView = (ImageView) productView.findViewById(R.id.ivProductPicForPurchaseOrderOrderProductListItem);
                    imageSloutImageView.setTag(cart.productid);
                    ImageLoader.getInstance().displayImage(cart.getProductpic(), imageSloutImageView);

                    //产品名称
                    TextView nameView = (TextView) productView.findViewById(R.id.tvProductNameForPurchaseOrderOrderProductListItem);
                    nameView.setText(cart.productname);
                    nameView.setTag(cart.productid);

                    //产品型号
                    TextView modelNameView = (TextView) productView.findViewById(R.id.tvProductModelNameForPurchaseOrderOrderProductListItem);
                    modelNameView.setText(cart.productmodelname);
                    modelNameView.setTag(cart.productid);

                    //产品价格
                    TextView metric = (TextView) productView.findViewById(R.id.tvProductPriceForPurchaseOrderOrderProductListItem);
                    metric.setText("￥" + String.valueOf(cart.productprice));
                    metric.setTag(cart.productid);

                    //购物车产品数量
                    TextView countView = (TextView) productView.findViewById(R.id.tvProductCountForPurchaseOrderOrderProductListItem);
                    countView.setText("*" + String.valueOf(cart.productcount));
                    countView.setTag(cart.productid);

                    //进入产品详情页
                    productView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent();
                            intent.setClass(mContext, SourceProductDetailActivity.class);
                            intent.putExtra("id", cart.productid);
                            startActivity(intent);
                        }
                    });

                    productListLayout.addView(productView);
                }
            }
        }
    }

    /**
     * 获取订单优惠价格
     */
    private void loadPromoPrice() {
        // Runs only from a successful freight response, so freight already holds the server value
        // here.
        showProgress();
        ApiRecharge.getPurchasePromoPrice(mContext, new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onSuccess(Object tag, Object data) {
                if (progressDialog != null && progressDialog.isShowing() && hostActivity != null) {
                    progressDialog.dismiss();
                }
                JSONObject object = (JSONObject) data;
                if (object == null) {
                    return;
                }
                promoPrice = object.optString("promo_price");
                // A zero promo price is shown without a sign, and any other value gets a leading
                // "-". For example, "5" is shown as "-" followed by the formatted 5.
                if (Float.parseFloat(promoPrice) == 0f) {
                    preferentialView.setText(StringUtil.getDoubleNum(Float.parseFloat(promoPrice)));
                } else {
                    preferentialView.setText("-" + StringUtil.getDoubleNum(Float.parseFloat(promoPrice)));
                }
                // Amount is total plus freight minus promo. With total 26, freight "8" and promo
                // "3", it comes to 31.
                double amount = Double.parseDouble(totalPriceView.getText().toString()) + Double.parseDouble(freight) - Double.parseDouble(promoPrice);
                amountView.setText(StringUtil.getDoubleNum(amount));
                // The only place the commit button is enabled, so an order can only be sent after
                // address, freight and promo have all loaded.
                commitView.setEnabled(true);
            }

            @Override
            public void onFailure(Object tag, Object reason) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Result code 1 tells the caller a request on this screen failed. Commit stays
                // disabled.
                setResult(1);
                String message = reason != null ? ((JSONObject) reason).optString("message") : null;
                SystemUtil.showMtrlDialog(mContext, getString(R.string.error_get_message_failed), message);
            }
        });
    }

    private void bindViews() {
        consigneeView = (TextView) findViewById(R.id.tvConsigneeForPurchaseOrderOrder);
        mobileView = (TextView) findViewById(R.id.tvMobileForPurchaseOrderOrder);
        addressView = (TextView) findViewById(R.id.tvAddressForPurchaseOrderOrder);
        addressLayout = (LinearLayout) findViewById(R.id.linearAddressForPurchaseOrderOrder);
        LinearLayout addressLayout1 = (LinearLayout) findViewById(R.id.linear1AddressForPurchaseOrderOrder);
        // The outer address area stays clickable even while the inner address details are hidden,
        // so the user can always open the picker.
        addressLayout1.setOnClickListener(onAddressClickListener);
        productListLayout = (LinearLayout) findViewById(R.id.llProductListForPurchaseOrderOrder);
        totalPriceView = (TextView) findViewById(R.id.tvOrderTotalPriceForPurchaseOrderOrder);
        preferentialView = (TextView) findViewById(R.id.tvOrderPreferentialForPurchaseOrderOrder);
        memoEdit = (EditText) findViewById(R.id.etOrderMemoForPurchaseOrderOrder);
        freightView = (TextView) findViewById(R.id.tvOrderFreightForPurchaseOrderOrder);
        amountView = (TextView) findViewById(R.id.tvOrderAmountForPurchaseOrderOrder);
        commitView = (TextView) findViewById(R.id.tvCommitForPurchaseOrderOrder);
        // Disabled until loadPromoPrice succeeds.
        commitView.setEnabled(false);
        commitView.setOnClickListener(onCommitClickListener);
    }

    private void showProgress() {
        // Reuses the existing dialog if there is one, and builds a new one only after onPause has
        // cleared the field.
        if (progressDialog == null) {
            progressDialog = SystemUtil.showMtrlProgress(mContext, null, getString(R.string.dialog_toast));
        } else {
            progressDialog.show();
        }
    }

    /**
     * 地址
     */
    private void loadAddress() {
        showProgress();
        ApiUserCenter.getMemberAddressList(mContext, new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onSuccess(Object tag, Object data) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                JSONArray array = (JSONArray) data;
                // An empty list, or a first entry that is not an object, is treated as having no
                // address. The address block is hidden and a prompt is shown in its place.
                JSONObject object = array.optJSONObject(0);
                if (object == null) {
                    addressLayout.setVisibility(View.GONE);
                    addressView.setText(getString(R.string.text_set_receive_address));
                } else {
                    // The whole array is converted to Address objects with Gson.
                    List<Address> result = ICGson.getInstance().fromJson(data.toString(), new TypeToken<List<Address>>() {
                    }.getType());
                    boolean hasAddress = false;
                    // The loop does not stop at the first match. If several entries are marked
                    // default, the last one wins for both the display and the region fields.
                    for (int i = 0; i < result.size(); i++) {
                        if (result.get(i).is_default()) {
                            addressLayout.setVisibility(View.VISIBLE);
                            mobileView.setText(result.get(i).getMobile());
                            consigneeView.setText(result.get(i).getName());
                            addressView.setText(result.get(i).getProv_name() + "、" + result.get(i).getCity_name() + "、" + result.get(i).getArea_name() + "、" + result.get(i).getAddress());

                            province = result.get(i).getProv_name();
                            city = result.get(i).getCity_name();
                            area = result.get(i).getArea_name();
                            street = result.get(i).getAddress();
                            fullRegion = province + " " + city + " " + area;
                            hasAddress = true;
                        }
                    }
                    // Without a default address, freight and promo are never requested, so commit
                    // stays disabled until an address is picked through onAddressClickListener.
                    if (!hasAddress) {
                        addressLayout.setVisibility(View.GONE);
                        addressView.setText(getString(R.string.text_set_receive_address));
                    } else {
                        //获取订单邮费
                        loadFreight(province, city, area);
                    }
                }
            }

            @Override
            public void onFailure(Object tag, Object reason) {
                // Unlike the other failure handlers, this one also skips the dismiss while the
                // activity is finishing.
                if (progressDialog != null && progressDialog.isShowing() && hostActivity != null && !hostActivity.isFinishing()) {
                    progressDialog.dismiss();
                }
                String message = reason != null ? ((JSONObject) reason).optString("message") : null;
                SystemUtil.showMtrlDialog(mContext, getString(R.string.upload_error), message);
            }
        });
    }

    /**
     * 邮费
     */
    private void loadFreight(String province, String city, String district) {
        // The request is skipped only when all three parts are empty. If only some are empty, the
        // request is still sent.
        if (province.equals("") && city.equals("") && district.equals("")) {
            SystemUtil.showToast(mContext, getString(R.string.toast_set_address_please));
        } else {
            showProgress();
            ApiRecharge.getPurchaseFreight_V2(mContext, province, city, district, new ICHttpManager.HttpServiceRequestCallBack() {
                @Override
                public void onSuccess(Object tag, Object data) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    JSONArray array = (JSONArray) data;
                    JSONObject object = array.optJSONObject(0);
                    // A missing first object leaves freight unchanged and does not request the
                    // promo price, so commit stays disabled.
                    if (object == null) {
                        return;
                    }
                    freight = object.optString("freight");
                    freightView.setText(StringUtil.getDoubleNum(Float.parseFloat(freight)));
                    // Computed here with the current promoPrice, which may still be the initial
                    // "0". loadPromoPrice then recomputes it with the fetched value.
                    double amount = Double.parseDouble(totalPriceView.getText().toString()) + Double.parseDouble(freight) - Double.parseDouble(promoPrice);
                    amountView.setText(StringUtil.getDoubleNum(amount));

                    //获取产品优惠价
                    loadPromoPrice();
                }

                @Override
                public void onFailure(Object tag, Object reason) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    setResult(1);
                    String message = reason != null ? ((JSONObject) reason).optString("message") : null;
                    SystemUtil.showMtrlDialog(mContext, getString(R.string.error_get_message_failed), message);
                }
            });
        }

    }

    private View.OnClickListener onCommitClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            SystemUtil.hideKeyboard(mContext);
            showProgress();
            // Consignee and mobile are read back from the views that loadAddress or
            // onActivityResult filled in. Region and street come from the fields set alongside
            // them.
            ApiRecharge.createPurchase(mContext, consigneeView.getText().toString(), mobileView.getText().toString(), fullRegion, street, memoEdit.getText().toString(), new ICHttpManager.HttpServiceRequestCallBack() {
                @Override
                public void onSuccess(Object tag, Object data) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    JSONArray array = (JSONArray) data;
                    JSONObject object = array.optJSONObject(0);
                    if (object == null) {
                        return;
                    }
                    // final_amount from the server, not the amount computed on screen, becomes the
                    // sum passed to the payment screen. It must parse as a double before it is
                    // formatted.
                    String orderid = object.optString("order_id");
                    String payMoney = StringUtil.getDoubleNum(Double.parseDouble(object.optString("final_amount")));
                    Intent intent = new Intent(mContext, OrderPayActivity.class);
                    intent.putExtra("OrderID", orderid);
                    intent.putExtra("PayForMoney", payMoney);
                    // Started with request code 0. When payment returns 1052, onActivityResult
                    // passes it on and closes this screen.
                    startActivityForResult(intent, 0);
                }

                @Override
                public void onFailure(Object tag, Object reason) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    setResult(1);
                    String message = reason != null ? ((JSONObject) reason).optString("message") : null;
                    SystemUtil.showMtrlDialog(mContext, getString(R.string.error_get_message_failed), message);
                }
            });
        }
    };

    private View.OnClickListener onAddressClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            SystemUtil.hideKeyboard(mContext);
            Intent intent = new Intent();
            intent.setClass(mContext, ManageAddressActivity.class);
            // The "setAddress" flag is sent to the address manager. The chosen address comes back
            // under the "Address" extra with RESULT_OK and is handled in onActivityResult.
            intent.putExtra("setAddress", true);
            startActivityForResult(intent, 0);
        }
    };
}
