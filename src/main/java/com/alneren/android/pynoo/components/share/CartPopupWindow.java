/*
 * Shows a bottom popup where the user picks a goods spec and a quantity, then adds the chosen
 * goods to the cart or buys it right away. The constructor inflates the layout, fills it from the
 * product's first goods item, and wires the buttons. The SpecAdapter radio rows rewrite the shared
 * goodsId and the stock and price views. The plus button and checkCount read that stock view as
 * the quantity ceiling. Each purchase button validates with checkCount and then calls addToCart,
 * whose async callback reads the buyNow field to choose between opening order preview and showing
 * a toast.
 */
package com.alneren.android.pynoo.components.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alneren.android.pynoo.Constants;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.cart.OrderPreviewActivity;
import com.alneren.android.pynoo.models.SourceCenterProductDetail;
import com.alneren.android.pynoo.service.ApiCartRequest;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.StringUtil;
import com.alneren.android.pynoo.utils.SystemUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class CartPopupWindow extends PopupWindow {

    private Context context;
    /**
     * Starts as the constructor argument, which the sure button uses. The buy and add-cart buttons
     * overwrite it before sending, because addToCart's success callback reads this field, not its
     * int argument, to decide what to do next.
     */
    private boolean buyNow;
    /**
     * Its text holds the stock of the selected spec as a plain integer. The plus button and
     * checkCount parse it as the upper bound for the quantity.
     */
    private TextView stockView;
    private TextView priceView;
    private EditText countEdit;
    private TextView buyButton;
    private TextView addCartButton;
    private TextView sureButton;
    /**
     * Goods id sent with every cart request. It starts as the first goods item's id and is
     * replaced whenever a spec radio button is clicked.
     */
    private String goodsId;

    /**
     * The product must have at least one goods item and one picture, since index 0 of both lists
     * is read unconditionally. specCount only decides whether the spec list height is capped.
     */
    public CartPopupWindow(final Context context, final int groupMethod, final boolean buyNow
            , final SourceCenterProductDetail product, final int specCount) {
        super();
        this.buyNow = buyNow;
        this.goodsId = product.getGoods().get(0).getGoods_id();
        this.context = context;
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_cat_main, null);

        ImageView closeButton = (ImageView) contentView.findViewById(R.id.ivCloseForChooseSN);
        ImageView goodsImage = (ImageView) contentView.findViewById(R.id.ivPicForChooseSN);
        TextView goodsNameView = (TextView) contentView.findViewById(R.id.tvGoodsNameForChooseSN);
        stockView = (TextView) contentView.findViewById(R.id.tvGoodsStockForChooseSN);
        priceView = (TextView) contentView.findViewById(R.id.tvGoodsPriceForChooseSN);
        countEdit = (EditText) contentView.findViewById(R.id.edtNum);
        ListView specListView = (ListView) contentView.findViewById(R.id.listViewForChooseSN);
        addCartButton = (TextView) contentView.findViewById(R.id.btnAddCartForChooseSN);
        TextView sub = (TextView) contentView.findViewById(R.id.tvSubtract);
        RelativeLayout linear = (RelativeLayout) contentView.findViewById(R.id.linearGoodsListViewForChooseSN);
        sureButton = (TextView) contentView.findViewById(R.id.btnSureForChooseSN);

        // With groupMethod 1 the layout section holding the buy and add-cart buttons is shown and
        // the single sure button is hidden. Any other value shows only the sure button, whose
        // action follows the constructor's buyNow.
        if (groupMethod == 1) {
            linear.setVisibility(View.VISIBLE);
            sureButton.setVisibility(View.GONE);
        } else {
            linear.setVisibility(View.GONE);
            sureButton.setVisibility(View.VISIBLE);

            sureButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The int flag passed to addToCart here agrees with the buyNow field (1 when
                    // true, 0 when false), so the server request and the success handling stay
                    // consistent.
                    if (buyNow) {
                        if (!checkCount()) {
                            return;
                        }
                        addToCart(product.getProduct_id(), goodsId
                                , Integer.parseInt(countEdit.getText().toString())
                                , 1);
                        CartPopupWindow.this.dismiss();

                    } else {
                        if (!checkCount()) {
                            return;
                        }
                        addToCart(product.getProduct_id(), goodsId
                                , Integer.parseInt(countEdit.getText().toString())
                                , 0);
                        CartPopupWindow.this.dismiss();

                    }
                }
            });

        }

        // Cap the spec list height when there are many specs
        if (specCount >= 6) {
            // With six or more specs the list gets a fixed height of 600 pixels, so the popup does
            // not grow past the screen. Fewer specs keep the layout's own height.
            ViewGroup.LayoutParams lp = specListView.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = 600;
            specListView.setLayoutParams(lp);
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CartPopupWindow.this.dismiss();
            }
        });

        sub.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The count never goes below 1. For example, 2 becomes 1, while a count of 1 only
                // shows the minimum toast.
                int count = Integer.parseInt(countEdit.getText().toString());
                if (count > 1) {
                    countEdit.setText(String.valueOf(--count));
                } else {
                    SystemUtil.showToast(context, context.getString(R.string.toast_count_min));
                }
            }
        });
        TextView add = (TextView) contentView.findViewById(R.id.tvPlus);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The increment is allowed only while the count is strictly below the currently
                // displayed stock. With stock 5, a count of 4 becomes 5, and a count of 5 shows
                // the maximum toast.
                int stock = Integer.parseInt(stockView.getText().toString());
                int count = Integer.parseInt(countEdit.getText().toString());
                if (stock > count) {
                    countEdit.setText(String.valueOf(++count));
                } else {
                    SystemUtil.showToast(context, context.getString(R.string.toast_count_max));
                }
            }
        });

        addCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkCount()) {
                    return;
                }
                // The field is set before the request because the callback runs later and reads
                // it. This also overrides a true value passed to the constructor.
                CartPopupWindow.this.buyNow = false;
                addToCart(product.getProduct_id(), goodsId
                        , Integer.parseInt(countEdit.getText().toString())
                        , 0);
                CartPopupWindow.this.dismiss();

            }
        });
        buyButton = (TextView) contentView.findViewById(R.id.btnBuyForChooseSN);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkCount()) {
                    return;
                }
                CartPopupWindow.this.buyNow = true;
                addToCart(product.getProduct_id(), goodsId
                        , Integer.parseInt(countEdit.getText().toString())
                        , 1);
                CartPopupWindow.this.dismiss();
            }
        });

        // Initial image, name, stock and price come from goods item 0, which matches the row the
        // adapter marks as selected on its first bind.
        ImageLoader.getInstance().displayImage(product.getProduct_pic().get(0).getPic(), goodsImage);
        goodsNameView.setText(product.getName());
        stockView.setText(product.getGoods().get(0).getStore());
        priceView.setText(String.format("%s%s", context.getString(R.string.rmb)
                , product.getGoods().get(0).getWholesale_price()));
        specListView.setAdapter(new SpecAdapter(context, product.getGoods()));

        this.setContentView(contentView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        // Fully transparent background, so only the inflated layout is visible over the
        // full-screen popup.
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
        this.setOutsideTouchable(true);
        this.setAnimationStyle(R.style.share_pop_window_animation);
    }

    /**
     * The context given to the constructor must be an Activity when parentView is null, because
     * the decor view is taken from its window.
     */
    public void show(View parentView) {
        // Callers pass getCurrentFocus(), which is null when no view has focus.
        if (parentView == null) parentView = ((Activity) context).getWindow().getDecorView();
        this.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Sends the add request asynchronously and returns at once; the window is usually already
     * dismissed when the callback runs. On failure a dialog built from the error object is shown.
     */
    private void addToCart(String productId, String goodsId, int count, int buyNow) {
        ApiCartRequest.add(context, goodsId, productId, count, buyNow, new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onFailure(Object tag, Object obj) {
                SystemUtil.showFailureDialog(CartPopupWindow.this.context, obj);
            }

            @Override
            public void onSuccess(Object tag, Object obj) {
                if (StringUtil.responseIsEmpty(obj)) {
                    return;
                }
                JSONObject jsonObject = (JSONObject) obj;
                String cartId = jsonObject.optString("cart_id");
                // On success, buy-now mode opens order preview for the returned cart_id; otherwise
                // only an added-to-cart toast appears.
                if (CartPopupWindow.this.buyNow) {
                    OrderPreviewActivity.startInstance(CartPopupWindow.this.context
                            , Constants.RequestCodes.ORDER_PREVIEW.ordinal()
                            , cartId);
                } else {
                    SystemUtil.showToast(CartPopupWindow.this.context, R.string.toast_add_cat);
                }

                // After any non-empty success, a local broadcast with action CART.REFRESH is sent
                // so that registered receivers can reload the cart.
                Intent i = new Intent("CART.REFRESH");
                LocalBroadcastManager.getInstance(context).sendBroadcast(i);
            }
        });
    }

    /**
     * Validates the quantity against the displayed stock, showing a toast and returning false at
     * the first failing rule. Callers rely on this before parsing the count themselves.
     */
    private boolean checkCount() {
        if (this.countEdit.getText().length() == 0) {
            SystemUtil.showToast(context, R.string.text_count_length);
            return false;
        }

        // Zero or negative counts are rejected; for example, a typed "0" shows the empty-count
        // toast.
        if (Integer.parseInt(this.countEdit.getText().toString().trim()) <= 0) {
            SystemUtil.showToast(context, R.string.toast_count_empty);
            return false;
        }

        // A count above stock is rejected; for example, count 7 with stock 5 fails here.
        if (Integer.parseInt(this.countEdit.getText().toString().trim()) > Integer.parseInt(this.stockView.getText().toString().trim())) {

            SystemUtil.showToast(context, R.string.toast_count_big);
            return false;
        }

        if (Integer.valueOf(stockView.getText().toString())
                < Integer.valueOf(countEdit.getText().toString().trim())) {
            SystemUtil.showToast(context, context.getString(R.string.toast_buy_count_exceed_store));
            return false;
        }
        return true;
    }

    /**
     * Lists every goods item of the product as a radio row and keeps the selection in selectedMap,
     * so that exactly one row is shown checked after each rebind.
     */
    class SpecAdapter extends BaseAdapter {

        private Context context;
        private List<SourceCenterProductDetail.GoodsItem> goodsList;
        /**
         * Keys are row positions as strings and values are checked states. A click resets all keys
         * to false and then records the clicked row.
         */
        HashMap<String, Boolean> selectedMap = new HashMap<>();
        /**
         * True until the first getView call, which marks whatever row it binds as selected.
         */
        private Boolean firstBind = false;

        public SpecAdapter(Context context, List<SourceCenterProductDetail.GoodsItem> goodsList) {
            super();
            firstBind = true;
            this.goodsList = goodsList;
            this.context = context;
        }

        @Override
        public int getCount() {
            return this.goodsList.size();
        }

        @Override
        public Object getItem(int position) {
            return this.goodsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            String specStr;
            // The spec text is shown only when both spec and price are present; otherwise the row
            // label is blank.
            if (this.goodsList.get(position).getSpec() == null || this.goodsList.get(position).getPrice() == null) {
                specStr = "";
            } else {
                specStr = this.goodsList.get(position).getSpec();
            }

            LayoutInflater inflater = LayoutInflater.from(context);
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_model, null);
                holder = new ViewHolder();
                holder.specText = (TextView) convertView.findViewById(R.id.textRadioButtonForListItemModel);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.specText.setText(specStr);
            // The radio button is looked up on every bind, not only when the view is inflated, so
            // recycled rows get a fresh listener bound to their current position.
            final RadioButton radioBtn = (RadioButton) convertView.findViewById(R.id.radioButtonForListItemModel);
            holder.radioButton = radioBtn;

            radioBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selecting a spec updates the goods id to order, tags all three purchase
                    // buttons with the item, and refreshes the stock and price shown. This moves
                    // the limits used by the plus button and checkCount.
                    goodsId = goodsList.get(position).getGoods_id();
                    Iterator<String> iter = selectedMap.keySet().iterator();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        selectedMap.put(key, false);
                    }
                    CartPopupWindow.this.buyButton.setTag(goodsList.get(position));
                    CartPopupWindow.this.addCartButton.setTag(goodsList.get(position));
                    CartPopupWindow.this.sureButton.setTag(goodsList.get(position));

                    selectedMap.put(String.valueOf(position), radioBtn.isChecked());
                    stockView.setText(goodsList.get(position).getStore());
                    priceView.setText(String.format("%s%s", CartPopupWindow.this.context.getString(R.string.rmb)
                            , goodsList.get(position).getWholesale_price()));
                    // Rebinding every row applies the cleared map, so previously checked rows are
                    // unchecked.
                    notifyDataSetChanged();

                }
            });
            if (firstBind) {
                firstBind = false;
                selectedMap.put(String.valueOf(position), true);
                holder.radioButton.setChecked(true);

            } else {
                // A position missing from the map, or set to false, is stored as false and shown
                // unchecked. This keeps recycled views from carrying over another row's checked
                // state.
                if (selectedMap.get(String.valueOf(position)) != null && selectedMap.get(String.valueOf(position))) {
                    holder.radioButton.setChecked(true);

                } else {
                    selectedMap.put(String.valueOf(position), false);
                    holder.radioButton.setChecked(false);

                }
            }

            return convertView;
        }

        /**
         * Caches the label view per inflated row. The radio field is reassigned on every bind.
         */
        class ViewHolder {
            TextView specText;
            RadioButton radioButton;
        }

    }

}
