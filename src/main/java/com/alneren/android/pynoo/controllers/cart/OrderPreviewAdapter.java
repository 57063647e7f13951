/*
 * Displays an order preview as one flat RecyclerView list of rows: store headers, goods, freight,
 * a comment box, per-store price summaries, an address row and spacers. The constructor flattens
 * grouped rows into items in order. getBasicItemViewType reports each row's stored view type, and
 * onCreateItemViewHolder maps that type to a layout and holder by ItemType ordinal.
 * onBindItemViewHolder then fills the holder from the row's data, whose Java type depends on the
 * row kind. The comment row writes edits back into its model, and tapping the address row starts
 * an address screen for a result.
 */
package com.alneren.android.pynoo.controllers.cart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.view.loadmore.ICRecyclerAdapter;
import com.alneren.android.pynoo.controllers.usercenter.ManageAddressActivity;
import com.alneren.android.pynoo.models.Address;
import com.alneren.android.pynoo.models.ListItemModel;
import com.alneren.android.pynoo.utils.StringUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OrderPreviewAdapter extends ICRecyclerAdapter {

    /**
     * Every row of every group, in group order then row order; adapter positions index straight
     * into this list.
     */
    List<ListItemModel> items;
    /**
     * Set from the parent view each time a holder is created. It is read when binding goods prices
     * and when the address row is tapped, so it is only used after at least one holder exists.
     */
    Context context;

    /**
     * Only groupData is read: for groups [[a, b], [c]], items becomes [a, b, c]. The context
     * argument is not stored here; the field is filled later in onCreateItemViewHolder.
     */
    public OrderPreviewAdapter(List<List<ListItemModel>> groupData, OrderPreviewActivity context) {

        items = new ArrayList<>();
        items.clear();
        for (int i = 0; i < groupData.size(); i++) {
            List<ListItemModel> classItems = groupData.get(i);
            for (ListItemModel item : classItems) {
                items.add(item);
            }
        }
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Positions at or past the end of items are left untouched.
        if (position >= items.size())
            return;
        final ListItemModel item = items.get(position);

        // The holder class, chosen in onCreateItemViewHolder from the row's view type, decides how
        // the item's data is cast. Goods and store rows hold a JSONObject; freight, comment and
        // price rows hold a String; the address row holds an Address or null.
        if (holder instanceof GoodsViewHolder) {
            GoodsViewHolder h = (GoodsViewHolder) holder;
            // optString yields an empty string and optInt yields 0 when a key is missing, so
            // absent fields show blank text or x0 rather than failing.
            JSONObject data = (JSONObject) item.getData();
            h.img.setImageURI(Uri.parse(data.optString("pic")));
            h.tvTitle.setText(data.optString("name"));
            h.spec.setText(data.optString("spec"));
            h.tvPrice.setText(String.format("%s%s", context.getString(R.string.rmb), StringUtil.getDoubleNum(data.optDouble("price"))));
            // MessageFormat applies the default locale's number grouping, so a num of 3 shows as
            // x3 and 1200 as x1,200 in an English locale.
            h.edtNum.setText(MessageFormat.format("x{0}", data.optInt("num")));
        } else if (holder instanceof StoreViewHolder) {
            StoreViewHolder h = (StoreViewHolder) holder;
            JSONObject data = (JSONObject) item.getData();
            // Prefixes the store name with a fixed label.
            h.tvShopName.setText(String.format("店铺：%s", data.optString("store_name")));
        } else if (holder instanceof FreightViewHolder) {
            FreightViewHolder h = (FreightViewHolder) holder;
            String data = (String) item.getData();
            // The freight string is shown as given after a yuan sign; no number formatting is
            // applied.
            h.tvFreight.setText(String.format("¥%s", data));
        } else if (holder instanceof CommentViewHolder) {
            CommentViewHolder h = (CommentViewHolder) holder;
            String data = (String) item.getData();
            // Detach the watcher left from an earlier bind before calling setText. That watcher
            // still points at the previous row's item, so without this step the new text would be
            // written into that other row's model.
            if (h.watcher != null)
                h.edtComment.removeTextChangedListener(h.watcher);
            h.edtComment.setText(data);
            // A fresh watcher captures this row's item and copies every edit into it, so the typed
            // comment survives recycling and can be read back from the model.
            h.watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    item.setData(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            };
            h.edtComment.addTextChangedListener(h.watcher);
        } else if (holder instanceof PriceViewHolder) {
            PriceViewHolder h = (PriceViewHolder) holder;
            String data = (String) item.getData();
            // The data must hold at least one comma. For "2,120.00" the goods count shows 2 and
            // the store price shows 120.00; with no comma, p[1] throws.
            String[] p = data.split(",");
            h.tvGoodsNum.setText(p[0]);
            h.tvStorePrice.setText(p[1]);
        } else if (holder instanceof AddressViewHolder) {
            AddressViewHolder h = (AddressViewHolder) holder;
            // Null data means no address is chosen yet. In that case the choose prompt shows and
            // the name, phone and address views are not touched.
            h.tvChooseAddress.setVisibility(item.getData() == null ? View.VISIBLE : View.GONE);
            if (item.getData() != null) {
                Address address = (Address) item.getData();
                h.tvName.setText(address.getName());
                h.tvPhone.setText(address.getMobile());
                // Joins province, city, area and street detail with the 、 separator.
                h.tvAddress.setText(String.format("%s、%s、%s、%s", address.getProv_name(),
                        address.getCity_name(), address.getArea_name(), address.getAddress()));
            }
        }
    }

    @Override
    public int getBasicItemCount() {
        return items.size();
    }

    @Override
    public int getBasicItemViewType(int position) {
        // The stored view type must equal the ordinal of one of OrderPreviewActivity.ItemType's
        // constants, because onCreateItemViewHolder compares against those ordinals.
        return items.get(position).getViewType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Captured here because the constructor does not store its context; binding and the
        // address click both rely on it.
        context = parent.getContext();
        if (viewType == OrderPreviewActivity.ItemType.VIEW_TYPE_SHOP.ordinal()) {
            View root = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_cart_store, parent, false);
            return new StoreViewHolder(root);
        } else if (viewType == OrderPreviewActivity.ItemType.VIEW_TYPE_GOODS.ordinal()) {
            View root = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_order_preview_goods, parent, false);
            return new GoodsViewHolder(root);
        } else if (viewType == OrderPreviewActivity.ItemType.VIEW_TYPE_FREIGHT.ordinal()) {
            View root = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_order_preview_freight, parent, false);
            return new FreightViewHolder(root);
        } else if (viewType == OrderPreviewActivity.ItemType.VIEW_TYPE_COMMENT.ordinal()) {
            View root = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_order_preview_comment, parent, false);
            return new CommentViewHolder(root);
        } else if (viewType == OrderPreviewActivity.ItemType.VIEW_TYPE_PRICE_STORE.ordinal()) {
            View root = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_order_preview_store_price, parent, false);
            return new PriceViewHolder(root);
        } else if (viewType == OrderPreviewActivity.ItemType.VIEW_TYPE_ADDRESS.ordinal()) {
            View root = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_order_preview_address, parent, false);
            return new AddressViewHolder(root);
        } else if (viewType == OrderPreviewActivity.ItemType.VIEW_TYPE_SPACE.ordinal()) {
            View root = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_space_8dp, parent, false);
            return new SpaceViewHolder(root);
        }

        // Any view type not matched above yields no holder.
        return null;
    }

    protected class GoodsViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.img)
        SimpleDraweeView img;
        @Bind(R.id.tvTitle)
        TextView tvTitle;
        @Bind(R.id.tvSpec)
        TextView spec;
        @Bind(R.id.tvPrice)
        TextView tvPrice;
        @Bind(R.id.edtNum)
        AppCompatEditText edtNum;

        public GoodsViewHolder(View itemView) {
            super(itemView);
            // Fills the @Bind fields from itemView; each bound id must exist in the inflated
            // layout or binding fails.
            ButterKnife.bind(this, itemView);
        }
    }

    protected class StoreViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.tvShopName)
        TextView tvShopName;

        public StoreViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    protected class FreightViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.tvFreight)
        TextView tvFreight;

        public FreightViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    protected class CommentViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.edtComment)
        AppCompatEditText edtComment;
        /**
         * The listener currently attached to edtComment, kept so the next bind can remove it
         * before reusing the holder.
         */
        TextWatcher watcher;

        public CommentViewHolder(View root) {
            super(root);
            ButterKnife.bind(this, root);
        }
    }

    protected class PriceViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.tvGoodsNum)
        TextView tvGoodsNum;
        @Bind(R.id.tvStorePrice)
        TextView tvStorePrice;

        public PriceViewHolder(View root) {
            super(root);
            ButterKnife.bind(this, root);
        }
    }

    protected class AddressViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.tvChooseAddress)
        View tvChooseAddress;
        @Bind(R.id.tvName)
        TextView tvName;
        @Bind(R.id.tvPhone)
        TextView tvPhone;
        @Bind(R.id.tvAddress)
        TextView tvAddress;

        public AddressViewHolder(View root) {
            super(root);
            ButterKnife.bind(this, root);

            // Tapping anywhere on the row opens ManageAddressActivity with setAddress set to true.
            // The cast requires context to be an Activity, and any result returns to that
            // activity's onActivityResult under request code 1056.
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent();
                    i.setClass(context, ManageAddressActivity.class);
                    i.putExtra("setAddress", true);
                    ((Activity) context).startActivityForResult(i, 1056);
                }
            });
        }
    }

    /**
     * A spacer only: it binds no views, and no branch of onBindItemViewHolder matches it, so it
     * shows the layout as inflated.
     */
    protected class SpaceViewHolder extends RecyclerView.ViewHolder {
        public SpaceViewHolder(View root) {
            super(root);
        }
    }
}
