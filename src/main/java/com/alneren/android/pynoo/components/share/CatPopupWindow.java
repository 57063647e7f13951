/*
 * Shows a full-screen bottom popup where the user picks one model of a product and a quantity,
 * then adds that choice to the shared static cart list or buys it straight away. The constructor
 * inflates the layout and wires the buttons. It fills the header from the first goods item of
 * productDetail and installs ModelAdapter, whose radio clicks tag the action buttons with the
 * chosen GoodsItem and refresh the stock and price text. Each action handler reads the count from
 * countEdit and checks it against the number in stockView. It then merges the item into
 * Cart.cartproducts by product id and model id and saves the list with FileUtil.saveFileCart.
 * Finally it either calls the listener or opens OrderActivity. Callers construct the popup and
 * then call show(v) to display it.
 */
package com.alneren.android.pynoo.components.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.cart.OrderActivity;
import com.alneren.android.pynoo.models.Cart;
import com.alneren.android.pynoo.models.SourceCenterProductDetail;
import com.alneren.android.pynoo.utils.FileUtil;
import com.alneren.android.pynoo.utils.SystemUtil;

import java.util.HashMap;
import java.util.List;

/**
 * Keeps the views as fields so the anonymous click handlers and the inner ModelAdapter can read
 * and update them after the constructor has returned.
 */
public class CatPopupWindow extends PopupWindow {
    private ImageView closeButton;
    private ImageView productImage;
    private TextView nameView;
    private TextView stockView;
    private TextView priceView;
    private EditText countEdit;
    private ListView modelListView;
    private TextView addCartButton;
    private TextView subtractButton;
    private TextView plusButton;
    private TextView buyButton;
    /**
     * Set only when show is 1 and the context implements the interface; otherwise it stays null
     * and the add-to-cart handler skips the callback.
     */
    private OnCartCountClickListener listener;
    private TextView sureButton;
    private final RelativeLayout goodsListLayout;
    private LinearLayout actionLayout;
    /**
     * Receives the goods id of the last radio clicked in the model list; the cart handlers take
     * the chosen item from button tags instead.
     */
    private String selectedGoodsId;

    /**
     * show picks the layout mode, flag picks buy-now or add-to-cart behaviour for sureButton, and
     * goodsCount decides whether the model list height is capped.
     */
    public CatPopupWindow(final Context context, int show, final boolean flag, final SourceCenterProductDetail productDetail, int goodsCount){
        View contentView= LayoutInflater.from(context).inflate(R.layout.popup_cat_main,null);
        closeButton=(ImageView)contentView.findViewById(R.id.ivCloseForChooseSN);
        productImage=(ImageView)contentView.findViewById(R.id.ivPicForChooseSN);
        nameView=(TextView)contentView.findViewById(R.id.tvGoodsNameForChooseSN);
        stockView=(TextView)contentView.findViewById(R.id.tvGoodsStockForChooseSN);
        priceView=(TextView)contentView.findViewById(R.id.tvGoodsPriceForChooseSN);
        countEdit=(EditText)contentView.findViewById(R.id.edtNum);
        modelListView=(ListView)contentView.findViewById(R.id.listViewForChooseSN);
        addCartButton=(TextView)contentView.findViewById(R.id.btnAddCartForChooseSN);
        subtractButton=(TextView)contentView.findViewById(R.id.tvSubtract);
        goodsListLayout=(RelativeLayout)contentView.findViewById(R.id.linearGoodsListViewForChooseSN);
        sureButton=(TextView)contentView.findViewById(R.id.btnSureForChooseSN);
        actionLayout=(LinearLayout)contentView.findViewById(R.id.linearActionForChooseSN);
        // With show equal to 1 the goods list area is visible and the action area hidden; any
        // other value reverses this and wires sureButton.
        if (show==1){
            try{
                // If the context does not implement OnCartCountClickListener, the
                // ClassCastException is caught here and listener stays null.
                listener=(OnCartCountClickListener)context;
            }catch (ClassCastException e){
                e.getMessage();
            }
            goodsListLayout.setVisibility(View.VISIBLE);
            actionLayout.setVisibility(View.GONE);
        }else{
            goodsListLayout.setVisibility(View.GONE);
            actionLayout.setVisibility(View.VISIBLE);
            sureButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An empty count field skips all cart work and falls through to the
                    // text_count_length toast at the end of this handler.
                    if (countEdit.getText().length() != 0) {
                        if (Integer.parseInt(countEdit.getText().toString().trim()) <= 0) {
                            SystemUtil.showToast(context, R.string.toast_count_empty);
                            return;
                        } else if (Integer.parseInt(countEdit.getText().toString().trim()) > Integer.parseInt(stockView.getText().toString().trim())) {
                            SystemUtil.showToast(context, R.string.toast_count_big);
                        }
                        // flag true is the buy-now path: it overwrites the count, marks only this
                        // model as checked and opens OrderActivity; flag false adds to the cart
                        // and stays on the current screen.
                        if(flag){
                            Cart cart = new Cart();
                            cart.productid = productDetail.getProduct_id();
                            cart.productpic = productDetail.getProduct_pic().get(0).getPic();
                            cart.productname = productDetail.getName();
                            cart.productcode = productDetail.getProduct_id();
                            // The tag is set by a radio click in ModelAdapter; with no click yet
                            // it is null and the first goods item is used, which is the row
                            // checked initially and whose stock is shown.
                            if (view.getTag() != null) {
                                SourceCenterProductDetail.GoodsItem goodsItem = (SourceCenterProductDetail.GoodsItem) view.getTag();
                                cart.productmodelid = goodsItem.getGoods_id();
                                cart.productmodelname = goodsItem.getSpec();
                                cart.productcount = Integer.valueOf(countEdit.getText().toString().trim());
                                cart.productprice = Double.valueOf(goodsItem.getPrice());
                                cart.freight = 0;
                            }else{
                                SourceCenterProductDetail.GoodsItem goodsItem=productDetail.getGoods().get(0);
                                cart.productmodelid=goodsItem.getGoods_id();
                                cart.productmodelname=goodsItem.getSpec();
                                cart.productcount=Integer.valueOf(countEdit.getText().toString().trim());
                                cart.productprice=Double.valueOf(goodsItem.getPrice());
                                cart.freight=0;
                            }
                            // Rejects a count above the displayed stock before the cart list
                            // changes, e.g. stock 5 and count 7 return here with the cart
                            // untouched.
                            if(Integer.valueOf(stockView.getText().toString())<Integer.valueOf(countEdit.getText().toString().trim())){
                                SystemUtil.showToast(context,context.getString(R.string.toast_buy_count_exceed_store));
                                return;
                            }
                            // An entry matches only when both productid and productmodelid are
                            // equal, so two models of one product are kept as separate cart lines.
                            Boolean noSame = true;
                            for (int i = 0; i < Cart.cartproducts.size(); i++) {
                                if (Cart.cartproducts.get(i).productid.equals(cart.productid) && Cart.cartproducts.get(i).productmodelid.equals(cart.productmodelid)) {
                                    // Replaces the count instead of adding to it: a model already
                                    // at 5 in the cart and bought with count 2 ends at 2.
                                    Cart.cartproducts.get(i).setProductcount(Integer.valueOf(countEdit.getText().toString().trim()));
                                    noSame = false;
                                    break;
                                }

                            }
                            if (noSame) {
                                Cart.cartproducts.add(cart);
                            }
                            // Matching is by model id alone, so every entry with that model id
                            // gets isCheck "1" and all the other entries get "0".
                            for (int i = 0; i < Cart.cartproducts.size(); i++) {
                                if (Cart.cartproducts.get(i).getProductmodelid().equals(cart.getProductmodelid())) {
                                    Cart.cartproducts.get(i).setIsCheck("1");
                                } else {
                                    Cart.cartproducts.get(i).setIsCheck("0");
                                }
                            }
                            // The list is saved before the popup is dismissed and OrderActivity is
                            // started.
                            FileUtil.saveFileCart(Cart.getCartproducts(),context);
                            dismiss();
                            Intent intent=new Intent(context, OrderActivity.class);
                            context.startActivity(intent);
                        }else{
                            // Add-to-cart path for sureButton; it repeats the add button's steps
                            // but does not call the listener.
                            Cart cart = new Cart();
                            cart.productid = productDetail.getProduct_id();
                            cart.productpic = productDetail.getProduct_pic().get(0).getPic();
                            cart.productname = productDetail.getName();
                            cart.productcode = productDetail.getProduct_id();
                            if (view.getTag() != null) {
                                SourceCenterProductDetail.GoodsItem goodsItem = (SourceCenterProductDetail.GoodsItem) view.getTag();
                                cart.productmodelid = goodsItem.getGoods_id();
                                cart.productmodelname = goodsItem.getSpec();
                                cart.productcount = Integer.valueOf(countEdit.getText().toString().trim());
                                cart.productprice = Double.valueOf(goodsItem.getPrice());
                                cart.freight = 0;
                            }else{
                                SourceCenterProductDetail.GoodsItem goodsItem=productDetail.getGoods().get(0);
                                cart.productmodelid=goodsItem.getGoods_id();
                                cart.productmodelname=goodsItem.getSpec();
                                cart.productcount=Integer.valueOf(countEdit.getText().toString().trim());
                                cart.productprice=Double.valueOf(goodsItem.getPrice());
                                cart.freight=0;
                            }
                            if(Integer.valueOf(stockView.getText().toString())<Integer.valueOf(countEdit.getText().toString().trim())){
                                SystemUtil.showToast(context,context.getString(R.string.toast_buy_count_exceed_store));
                                return;
                            }
                            Boolean noSame = true;
                            for (int i = 0; i < Cart.cartproducts.size(); i++) {
                                if (Cart.cartproducts.get(i).productid.equals(cart.productid) && Cart.cartproducts.get(i).productmodelid.equals(cart.productmodelid)) {
                                    // Adds to the existing count, e.g. 3 already in the cart plus
                                    // 2 entered gives 5; only the newly entered 2 was compared
                                    // with the stock above.
                                    Cart.cartproducts.get(i).setProductcount(Cart.cartproducts.get(i).getProductcount() + Integer.valueOf(countEdit.getText().toString().trim()));
                                    noSame = false;
                                    SystemUtil.showToast(context, context.getString(R.string.toast_add_cat));
                                    break;
                                }
                            }
                            if (noSame) {
                                Cart.cartproducts.add(cart);
                                SystemUtil.showToast(context, context.getString(R.string.toast_added_cat));
                            }
                            // Here the popup is dismissed before the save, which is the reverse of
                            // the add button's order.
                            dismiss();
                            FileUtil.saveFileCart(Cart.getCartproducts(),context);
                        }
                    }else{
                        SystemUtil.showToast(context,R.string.text_count_length);
                    }
                }
            });
        }
        // From six models upward the list gets a fixed 600-pixel height with a width of -1, which
        // equals MATCH_PARENT.
        if(goodsCount>=6){
            ViewGroup.LayoutParams params = modelListView.getLayoutParams();
            params.width=-1;
            params.height=600;
            modelListView.setLayoutParams(params);
        }
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        subtractButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field counts as 0; the count never goes below 1, so at 1 or 0 only the
                // minimum toast appears.
                int count = countEdit.getText().length() == 0 ? 0 : Integer.parseInt(countEdit.getText().toString());
                if (count > 1)
                    countEdit.setText(String.valueOf(count - 1));
                else {
                    SystemUtil.showToast(context, context.getString(R.string.toast_count_min));
                }
            }
        });
        plusButton=(TextView)contentView.findViewById(R.id.tvPlus);
        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The upper bound is the number shown in stockView, which changes when another
                // model is picked, e.g. stock 5: count 4 becomes 5, and count 5 shows the maximum
                // toast.
                int stock=Integer.parseInt(stockView.getText().toString());
                int count=countEdit.getText().length() == 0 ? 0 : Integer.parseInt(countEdit.getText().toString());
                if(stock>count){
                    countEdit.setText(String.valueOf(count + 1));
                }else {
                    SystemUtil.showToast(context,context.getString(R.string.toast_count_max));
                }
            }
        });

        // Adds the chosen model to the cart, summing counts for an existing line, then saves,
        // notifies the listener and closes.
        addCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (countEdit.getText().length() != 0) {
                    if (Integer.parseInt(countEdit.getText().toString().trim()) <= 0) {
                        SystemUtil.showToast(context, R.string.toast_count_empty);
                        return;
                    } else if (Integer.parseInt(countEdit.getText().toString().trim()) > Integer.parseInt(stockView.getText().toString().trim())) {
                        SystemUtil.showToast(context, R.string.toast_count_big);
                    }
                    Cart cart = new Cart();
                    cart.productid = productDetail.getProduct_id();
                    cart.productpic = productDetail.getProduct_pic().get(0).getPic();
                    cart.productname = productDetail.getName();
                    cart.productcode = productDetail.getProduct_id();
                    if (view.getTag() != null) {
                        SourceCenterProductDetail.GoodsItem goodsItem = (SourceCenterProductDetail.GoodsItem) view.getTag();
                        cart.productmodelid = goodsItem.getGoods_id();
                        cart.productmodelname = goodsItem.getSpec();
                        cart.productcount = Integer.valueOf(countEdit.getText().toString().trim());
                        cart.productprice = Double.valueOf(goodsItem.getPrice());
                        cart.freight = 0;
                    }else{
                        SourceCenterProductDetail.GoodsItem goodsItem=productDetail.getGoods().get(0);
                        cart.productmodelid=goodsItem.getGoods_id();
                        cart.productmodelname=goodsItem.getSpec();
                        cart.productcount=Integer.valueOf(countEdit.getText().toString().trim());
                        cart.productprice=Double.valueOf(goodsItem.getPrice());
                        cart.freight=0;
                    }
                    if(Integer.valueOf(stockView.getText().toString())<Integer.valueOf(countEdit.getText().toString().trim())){
                        SystemUtil.showToast(context,context.getString(R.string.toast_buy_count_exceed_store));
                        return;
                    }
                    Boolean noSame = true;
                    for (int i = 0; i < Cart.cartproducts.size(); i++) {
                        if (Cart.cartproducts.get(i).productid.equals(cart.productid) && Cart.cartproducts.get(i).productmodelid.equals(cart.productmodelid)) {
                            // Adds the entered count to the existing line's count instead of
                            // replacing it, e.g. 2 in the cart plus 3 entered gives 5.
                            Cart.cartproducts.get(i).setProductcount(Cart.cartproducts.get(i).getProductcount() + Integer.valueOf(countEdit.getText().toString().trim()));
                            noSame = false;
                            SystemUtil.showToast(context, context.getString(R.string.toast_add_cat));
                            break;
                        }
                    }
                    if (noSame) {
                        Cart.cartproducts.add(cart);
                        SystemUtil.showToast(context, context.getString(R.string.toast_added_cat));
                    }
                    // Unlike the sureButton add path, the save happens before the listener call
                    // and before the dismiss.
                    FileUtil.saveFileCart(Cart.getCartproducts(),context);
                    if(listener!=null){
                        // Calls back the context that was cast at construction, after the cart has
                        // been saved.
                        listener.OnCartCountClickListener();
                    }
                    dismiss();
                }else{
                    SystemUtil.showToast(context,R.string.text_count_length);
                }
            }
        });
        buyButton=(TextView)contentView.findViewById(R.id.btnBuyForChooseSN);
        // Buy-now button: the same steps as the flag-true branch of sureButton, ending in
        // OrderActivity.
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (countEdit.getText().length() != 0) {
                    if (Integer.parseInt(countEdit.getText().toString().trim()) <= 0) {
                        SystemUtil.showToast(context, R.string.toast_count_empty);
                        return;
                    } else if (Integer.parseInt(countEdit.getText().toString().trim()) > Integer.parseInt(stockView.getText().toString().trim())) {
                        SystemUtil.showToast(context, R.string.toast_count_big);
                    }
                    Cart cart = new Cart();
                    cart.productid = productDetail.getProduct_id();
                    cart.productpic = productDetail.getProduct_pic().get(0).getPic();
                    cart.productname = productDetail.getName();
                    cart.productcode = productDetail.getProduct_id();
                    // v is buyButton itself, so its tag holds the GoodsItem of the last radio
                    // click, or null if no radio has been clicked.
                    if (v.getTag() != null) {
                        SourceCenterProductDetail.GoodsItem goodsItem = (SourceCenterProductDetail.GoodsItem) v.getTag();
                        cart.productmodelid = goodsItem.getGoods_id();
                        cart.productmodelname = goodsItem.getSpec();
                        cart.productcount = Integer.valueOf(countEdit.getText().toString().trim());
                        cart.productprice = Double.valueOf(goodsItem.getPrice());
                        cart.freight = 0;
                    }else{
                        SourceCenterProductDetail.GoodsItem goodsItem=productDetail.getGoods().get(0);
                        cart.productmodelid=goodsItem.getGoods_id();
                        cart.productmodelname=goodsItem.getSpec();
                        cart.productcount=Integer.valueOf(countEdit.getText().toString().trim());
                        cart.productprice=Double.valueOf(goodsItem.getPrice());
                        cart.freight=0;
                    }
                    if(Integer.valueOf(stockView.getText().toString())<Integer.valueOf(countEdit.getText().toString().trim())){
                        SystemUtil.showToast(context,context.getString(R.string.toast_buy_count_exceed_store));
                        return;
                    }
                    Boolean noSame = true;
                    for (int i = 0; i < Cart.cartproducts.size(); i++) {
                        if (Cart.cartproducts.get(i).productid.equals(cart.productid) && Cart.cartproducts.get(i).productmodelid.equals(cart.productmodelid)) {
                            // Sets the count to the entered value rather than adding, so the order
                            // reflects exactly this quantity.
                            Cart.cartproducts.get(i).setProductcount(Integer.valueOf(countEdit.getText().toString().trim()));
                            noSame = false;
                            break;
                        }
                    }
                    if (noSame) {
                        Cart.cartproducts.add(cart);
                    }
                    // Leaves only entries whose model id equals the bought model marked "1", so
                    // they are the only ones checked in the saved cart.
                    for (int i = 0; i < Cart.cartproducts.size(); i++) {
                        if (Cart.cartproducts.get(i).getProductmodelid().equals(cart.getProductmodelid())) {
                            Cart.cartproducts.get(i).setIsCheck("1");
                        } else {
                            Cart.cartproducts.get(i).setIsCheck("0");
                        }
                    }
                    FileUtil.saveFileCart(Cart.getCartproducts(),context);
                    dismiss();
                    Intent intent=new Intent(context, OrderActivity.class);
                    context.startActivity(intent);
                }else{
                    SystemUtil.showToast(context,R.string.text_count_length);
                }
            }
        });
        // The header starts with the first goods item's store and the product price; the handlers
        // parse stockView as an int, so store must be integer text.
        if(productDetail!=null) {
            ImageLoader.getInstance().displayImage(productDetail.getProduct_pic().get(0).getPic(), productImage);
            nameView.setText(productDetail.getName());
            stockView.setText(productDetail.getGoods().get(0).getStore());
            priceView.setText(productDetail.getPrice());
            // The adapter gets direct access to this popup's buttons and text views to retag and
            // refresh them on selection.
            ModelAdapter adapter = new ModelAdapter(context, productDetail.getGoods());
            modelListView.setAdapter(adapter);
        }
        // Fills the screen and takes focus so countEdit can receive keyboard input.
        this.setContentView(contentView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        // A transparent background drawable is set so that outside touches, together with
        // setOutsideTouchable, can dismiss the popup.
        this.setBackgroundDrawable(new ColorDrawable(0));
        this.setOutsideTouchable(true);

        this.setAnimationStyle(R.style.share_pop_window_animation);
    }

    /**
     * Shows the popup at the bottom of the window containing v, with no offset.
     */
    public void show(View v){
        this.showAtLocation(v, Gravity.BOTTOM,0,0);
    }
    /**
     * Implemented by the hosting context to learn when the add-to-cart button has finished
     * updating and saving the cart.
     */
    public interface OnCartCountClickListener{
         void OnCartCountClickListener();
    }
    /**
     * Lists each GoodsItem as a row with a radio button; checkedStates maps the position, as a
     * string, to its checked flag, and clicks reset all flags to keep a single selection.
     */
    class ModelAdapter extends BaseAdapter {
        private List<SourceCenterProductDetail.GoodsItem> goodsItems;
        HashMap<String, Boolean> checkedStates = new HashMap<>();
        private Context context;
        /**
         * Set to true in the constructor, so the row passed to the first getView call is checked
         * by default.
         */
        private Boolean initialSelect=false;
        public ModelAdapter(Context context,List<SourceCenterProductDetail.GoodsItem> goodsItems){
            this.initialSelect=true;
            this.goodsItems=goodsItems;
            this.context=context;
        }
        @Override
        public int getCount() {
            return goodsItems.size();
        }

        @Override
        public Object getItem(int position) {
            return goodsItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The spec text is shown only when both spec and price are non-null; otherwise the row
            // label is empty.
            String str="";
            if(goodsItems.get(position).getSpec()!=null&&goodsItems.get(position).getPrice()!=null){
                str=goodsItems.get(position).getSpec();
            }
            LayoutInflater layout=LayoutInflater.from(context);
            ViewHolder viewHolder;
            // Inflates a row only when no recycled view is given; recycled rows reuse the holder
            // stored in the view tag.
            if (convertView == null){
                convertView = layout.inflate(R.layout.list_item_model,null);
                viewHolder=new ViewHolder();
                viewHolder.specText=(TextView)convertView.findViewById(R.id.textRadioButtonForListItemModel);
                convertView.setTag(viewHolder);
            }
            else{
                viewHolder=(ViewHolder)convertView.getTag();
            }
            viewHolder.specText.setText(str);
            // Looked up again on every bind because the holder is only ever created with the text
            // view.
            final RadioButton radio=(RadioButton)convertView.findViewById(R.id.radioButtonForListItemModel);
            viewHolder.radioButton=radio;
            // The listener is replaced on each bind so it captures the position the recycled row
            // now shows.
            radio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    outerPopup().selectedGoodsId = goodsItems.get(position).getGoods_id();
                    // Clears every recorded position before the clicked one is set, which keeps
                    // only one selection in the map.
                    for(String key:checkedStates.keySet()){
                        checkedStates.put(key,false);
                    }
                    // These tags are read by the three action handlers through getTag to build the
                    // cart entry for the chosen model.
                    buyButton.setTag(goodsItems.get(position));
                    addCartButton.setTag(goodsItems.get(position));
                    sureButton.setTag(goodsItems.get(position));
                    // After a click on a RadioButton, isChecked is true, so the clicked position
                    // becomes the selected one.
                    checkedStates.put(String.valueOf(position), radio.isChecked());
                    // Refreshing stock and price makes the plus button and the count checks use
                    // this model's store.
                    stockView.setText(goodsItems.get(position).getStore());
                    priceView.setText(goodsItems.get(position).getPrice());
                    // Rebinds the visible rows so the previously checked radio shows as unchecked.
                    ModelAdapter.this.notifyDataSetChanged();
                }
            });
            // Only the very first bind takes this branch; every later bind uses the stored state.
            if(initialSelect){
                initialSelect=false;
                checkedStates.put(String.valueOf(position),true);
                viewHolder.radioButton.setChecked(true);
            }
            else{
                // A position with no entry counts as unchecked, which also resets the radio state
                // carried over from a recycled view.
                viewHolder.radioButton.setChecked(checkedStates.get(String.valueOf(position))!=null
                        &&checkedStates.get(String.valueOf(position)));
                // Records false for a position without a true entry so later reset loops cover it
                // as well.
                if(!(checkedStates.get(String.valueOf(position))!=null
                        &&checkedStates.get(String.valueOf(position)))){
                    checkedStates.put(String.valueOf(position),false);
                }
            }
            return convertView;
        }
        /**
         * Caches the label view of a row; the radio field is filled again on every bind.
         */
        class ViewHolder{
            TextView specText;
            RadioButton radioButton;
        }
        /**
         * Returns the enclosing popup so the radio listener can write selectedGoodsId on it.
         */
        private CatPopupWindow outerPopup(){
            return CatPopupWindow.this;
        }
    }
}
