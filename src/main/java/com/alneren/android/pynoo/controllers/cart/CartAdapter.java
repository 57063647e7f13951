/*
 * Binds the cart's flat list, where each model gives its view type and data. Store rows only show
 * the store name. Goods rows read and write shared state on CartFragment: isEdit picks between the
 * quantity label and the +/- stepper, checkIDs holds the ticked cart ids, and cbxAll, totalCount,
 * cartPriceCount and goodsNumChange are updated or called from the row's listeners. Changes to the
 * list or to isEdit reach visible rows only through the adapter's notify calls.
 */
package com.alneren.android.pynoo.controllers.cart;

import android.net.Uri;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.view.loadmore.ICRecyclerAdapter;
import com.alneren.android.pynoo.models.CartItem;
import com.alneren.android.pynoo.models.ListItemModel;
import com.alneren.android.pynoo.utils.StringUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * 购物车列表: a store row (data = the store JSONObject) before its goods rows (data = CartItem).
 * Ticking a goods row selects its cart_id in the fragment; in edit mode the row shows +/- for the
 * quantity.
 */
public class CartAdapter extends ICRecyclerAdapter {

    /**
     * Held by reference, so changes the fragment makes to this list must be followed by a notify
     * call.
     */
    private List<ListItemModel> items;
    private CartFragment fragment;

    public CartAdapter(List<ListItemModel> items, CartFragment fragment) {
        this.items = items;
        this.fragment = fragment;
    }

    @Override
    public int getBasicItemCount() {
        return items.size();
    }

    @Override
    public int getBasicItemViewType(int position) {
        return items.get(position).getViewType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Compared against the ordinal, so models must report CartViewType ordinals; every other
        // type is inflated as a goods row and its data must be a CartItem.
        if (viewType == CartFragment.CartViewType.VIEW_TYPE_SHOP.ordinal()) {
            return new StoreViewHolder(inflater.inflate(R.layout.list_item_cart_store, parent, false));
        }
        return new GoodsViewHolder(inflater.inflate(R.layout.list_item_cart_goods, parent, false));
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ListItemModel item = items.get(position);
        if (holder instanceof StoreViewHolder) {
            // A missing store_name gives an empty string through optString rather than an
            // exception.
            JSONObject store = (JSONObject) item.getData();
            ((StoreViewHolder) holder).tvShopName.setText(store.optString("store_name"));
            return;
        }
        final GoodsViewHolder h = (GoodsViewHolder) holder;
        final CartItem cartItem = (CartItem) item.getData();
        // A null picture is passed as an empty string so Uri.parse gets a string.
        h.img.setImageURI(Uri.parse(cartItem.getPic() == null ? "" : cartItem.getPic()));
        h.tvTitle.setText(cartItem.getName());
        h.tvSpec.setText(cartItem.getSpec());
        // The currency string from resources comes before the value from StringUtil.getDoubleNum.
        h.tvPrice.setText(String.format("%s%s", h.tvPrice.getContext().getString(R.string.rmb),
                StringUtil.getDoubleNum(cartItem.getPrice())));
        // A quantity of 3 shows "x3" in normal mode and "3" in the edit stepper; both come from
        // the same getNum.
        h.tvNum.setText(String.format("x%d", cartItem.getNum()));
        h.tvCount.setText(String.valueOf(cartItem.getNum()));
        h.tvNum.setVisibility(fragment.isEdit ? View.GONE : View.VISIBLE);
        h.lyEdit.setVisibility(fragment.isEdit ? View.VISIBLE : View.GONE);
        // Recomputed on every bind because holders are reused; the listeners below are replaced
        // for the same reason, so each one refers to this row's cartItem.
        h.cbxCheck.setChecked(fragment.checkIDs.containsKey(cartItem.getCart_id()));
        // A click listener rather than a checked-change listener, so the setChecked call above
        // never alters checkIDs.
        h.cbxCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (h.cbxCheck.isChecked()) {
                    // The cart id is both key and value, so ticking the same row twice keeps a
                    // single entry.
                    fragment.checkIDs.put(cartItem.getCart_id(), cartItem.getCart_id());
                } else {
                    fragment.checkIDs.remove(cartItem.getCart_id());
                }
                // Select-all is ticked only when every counted item is selected, for example 3 of
                // 3 when totalCount is 3.
                fragment.cbxAll.setChecked(fragment.checkIDs.size() == fragment.totalCount);
                fragment.cartPriceCount();
            }
        });
        h.tvMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.goodsNumChange(cartItem, h.tvCount, false);
                // Refreshes the normal-mode label from whatever quantity cartItem holds after
                // goodsNumChange, so switching modes shows the same number.
                h.tvNum.setText(String.format("x%d", cartItem.getNum()));
            }
        });
        h.tvPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.goodsNumChange(cartItem, h.tvCount, true);
                h.tvNum.setText(String.format("x%d", cartItem.getNum()));
            }
        });
    }

    class StoreViewHolder extends RecyclerView.ViewHolder {
        TextView tvShopName;

        StoreViewHolder(View view) {
            super(view);
            tvShopName = (TextView) view.findViewById(R.id.tvShopName);
        }
    }

    class GoodsViewHolder extends RecyclerView.ViewHolder {
        AppCompatCheckBox cbxCheck;
        SimpleDraweeView img;
        TextView tvTitle;
        TextView tvSpec;
        TextView tvPrice;
        TextView tvNum;
        View lyEdit;
        TextView tvMinus;
        TextView tvCount;
        TextView tvPlus;

        GoodsViewHolder(View view) {
            super(view);
            cbxCheck = (AppCompatCheckBox) view.findViewById(R.id.cbxCartGoods);
            img = (SimpleDraweeView) view.findViewById(R.id.img);
            tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            tvSpec = (TextView) view.findViewById(R.id.tvSpec);
            tvPrice = (TextView) view.findViewById(R.id.tvPrice);
            tvNum = (TextView) view.findViewById(R.id.tvCartNum);
            lyEdit = view.findViewById(R.id.lyCartEdit);
            tvMinus = (TextView) view.findViewById(R.id.tvCartMinus);
            tvCount = (TextView) view.findViewById(R.id.tvCartCount);
            tvPlus = (TextView) view.findViewById(R.id.tvCartPlus);
        }
    }
}
