/*
 * Shows the shopping cart as one flat list in which each shop header row is followed by that
 * shop's goods rows, keeps the user's selection, totals its price, and either checks it out or, in
 * edit mode, deletes it. loadCartList fetches the cart and rebuilds items in place; checkIDs holds
 * the selected cart ids, and cartPriceCount recomputes the bottom bar from items and checkIDs. A
 * local broadcast named CART.REFRESH ties the actions together: a successful delete or quantity
 * update sends it, and the receiver registered in initViews reloads the list. onCreateView must
 * bind the views before initViews runs, because initViews and every callback use the bound fields.
 */
package com.alneren.android.pynoo.controllers.cart;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.alneren.android.pynoo.Constants;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragment;
import com.alneren.android.pynoo.controllers.base.view.decoration.DividerItemDecoration;
import com.alneren.android.pynoo.controllers.base.view.loadmore.ICRecyclerAdapter;
import com.alneren.android.pynoo.controllers.base.view.loadmore.ICRecyclerView;
import com.alneren.android.pynoo.models.CartItem;
import com.alneren.android.pynoo.models.ListItemModel;
import com.alneren.android.pynoo.models.base.ICGson;
import com.alneren.android.pynoo.service.ApiCartRequest;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.StringUtil;
import com.alneren.android.pynoo.utils.SystemUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CartFragment extends YCBaseFragment
{
    /**
     * view type
     */
    enum CartViewType
    {
        /**
         * view type shop
         */
        VIEW_TYPE_SHOP,
        /**
         * view type goods
         */
        VIEW_TYPE_GOODS
    }

    @Bind(R.id.recycler_view)
    ICRecyclerView                  recyclerView;
    @Bind(R.id.swipe_refresh_layout)
    SwipeRefreshLayout              swipeRefreshLayout;
    @Bind(R.id.tvAllPrice)
    TextView                        tvAllPrice;
    @Bind(R.id.cbxAll)
    public AppCompatCheckBox        cbxAll;
    @Bind(R.id.tvStatement)
    TextView                        tvStatement;
    @Bind(R.id.tvDelete)
    TextView                        tvDelete;

    /**
     * Mixes shop rows, whose data is the shop's JSON object, with goods rows, whose data is a
     * CartItem; the view type tells them apart. The list is handed to CartAdapter once and is only
     * ever cleared and refilled, never reassigned.
     */
    private List<ListItemModel>     items      = new ArrayList<>();

    /**
     * Used as a set of selected cart ids, each mapped to itself. When it is empty, delete and
     * checkout show a toast instead of acting and the total reads ¥0.00.
     */
    public HashMap<String, String>  checkIDs   = new HashMap<>();
    /**
     * Number of goods rows from the last successful load; shop rows are not counted.
     */
    public int                      totalCount;
    /**
     * True while edit mode is on: the delete button replaces checkout and the menu offers finish
     * instead of edit.
     */
    public boolean                  isEdit;

    /**
     * Reloads the list on CART.REFRESH. Registered when the view is created and unregistered
     * when it is destroyed.
     */
    private BroadcastReceiver       cartRefreshReceiver;

    /**
     * Called once per created view, so the receiver registered at the end pairs with the single
     * unregister in onDestroyView.
     */
    private void initViews()
    {
        // adapter
        ICRecyclerAdapter adapter = new CartAdapter(items, this);
        // The blank footer state, entered through showBlank when the server returns an empty cart,
        // shows the empty-cart text.
        adapter.setHintForState(R.string.emptyCart,
                ICRecyclerAdapter.FooterState.FOOTER_STATE_BLANK);

        // recycler view.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setVerticalScrollBarEnabled(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setSwipeRefreshLayout(swipeRefreshLayout);
        recyclerView.addItemDecoration(new DividerItemDecoration(mContext,
                1, false, true));
        // The dimension is truncated to whole pixels and used as the top gap above each shop row.
        recyclerView.addItemDecoration(new SpaceItemDecoration(
                (int) getResources()
                        .getDimension(R.dimen.space_component)));
        recyclerView.setAdapter(adapter);
        recyclerView.setActionHandler(new ICRecyclerView.RecyclerActionHandler()
        {
            @Override
            public void onRefresh()
            {
                super.onRefresh();
                // After a 500 ms delay the selection is reset before reloading, so ids from the
                // old list never count toward the new totals; cartPriceCount then shows ¥0.00
                // because checkIDs is already empty.
                recyclerView.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        cbxAll.setChecked(false);
                        checkIDs.clear();
                        recyclerView.getAdapter().notifyDataSetChanged();
                        cartPriceCount();
                        loadCartList();
                    }
                }, 500);
            }
        });
        tvDelete.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (checkIDs.size() == 0)
                {
                    SystemUtil.showToast(mContext,
                            R.string.toast_choice_product_cart);
                    return;
                }
                final MaterialDialog dialog = SystemUtil
                        .showMtrlProgress(mContext);
                // On success the list is emptied locally and the broadcast makes this fragment's
                // own receiver fetch the remaining cart; the price text is set directly because
                // the cleared list has nothing to sum.
                ApiCartRequest.delete(mContext, checkIDs,
                        new ICHttpManager.HttpServiceRequestCallBack()
                        {
                            @Override
                            public void onFailure(Object code, Object err)
                            {
                                SystemUtil.dismissDialog(getActivity(), dialog);
                                SystemUtil.showFailureDialog(mContext, err);
                            }

                            @Override
                            public void onSuccess(Object code, Object result)
                            {
                                tvAllPrice.setText("¥0.00");
                                SystemUtil.dismissDialog(getActivity(), dialog);
                                checkIDs.clear();
                                items.clear();
                                recyclerView.getAdapter().notifyDataSetChanged();
                                LocalBroadcastManager.getInstance(mContext)
                                        .sendBroadcast(
                                                new Intent("CART.REFRESH"));
                            }
                        });
            }
        });
        tvStatement.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (checkIDs.size() == 0)
                {
                    SystemUtil.showToast(mContext,
                            R.string.toast_choice_product_cart);
                    return;
                }
                // Walks items instead of the map so ids come out in display order and only ids
                // still in the list are sent; for goods A, B, C with C and A selected the result
                // is "A,C".
                List<String> cartIds = new ArrayList<>();
                CartItem cartItem;
                for (ListItemModel itemModel : items)
                {
                    if (itemModel.getViewType() == CartViewType.VIEW_TYPE_SHOP
                            .ordinal())
                    {
                        continue;
                    }
                    cartItem = (CartItem) itemModel.getData();
                    if (checkIDs.containsKey(cartItem.getCart_id()))
                    {
                        cartIds.add(cartItem.getCart_id());
                    }
                }
                String cart_ids = TextUtils.join(",", cartIds);
                // The request code is the ORDER_PREVIEW ordinal, which is what onActivityResult
                // checks for before resetting the cart.
                OrderPreviewActivity.startInstance(mContext,
                        Constants.RequestCodes.ORDER_PREVIEW.ordinal(), cart_ids);
            }
        });
        cbxAll.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // By the time the click listener runs the box already shows its new state, so
                // checked means select every goods row. Shop rows are skipped because their data
                // is not a CartItem.
                if (cbxAll.isChecked())
                {
                    for (ListItemModel itemModel : items)
                    {
                        if (itemModel.getViewType() == CartViewType.VIEW_TYPE_SHOP
                                .ordinal())
                        {
                            continue;
                        }
                        CartItem cartItem = (CartItem) itemModel.getData();
                        checkIDs.put(cartItem.getCart_id(),
                                cartItem.getCart_id());
                    }
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
                else
                {
                    checkIDs.clear();
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
                cartPriceCount();
            }
        });

        // Any CART.REFRESH broadcast, from this fragment or elsewhere, triggers a full reload.
        cartRefreshReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                loadCartList();
            }
        };
        LocalBroadcastManager.getInstance(mContext).registerReceiver(cartRefreshReceiver,
                new IntentFilter("CART.REFRESH"));
    }

    /**
     * 更新购物车
     */
    private void updateCart()
    {
        // Sends the whole items list, including quantities changed through goodsNumChange, and on
        // success broadcasts a refresh so the list is reloaded with the server's values. On
        // failure the local edits stay on screen.
        ApiCartRequest.update(mContext, items, new ICHttpManager.HttpServiceRequestCallBack()
        {
            @Override
            public void onFailure(Object code, Object err)
            {
                SystemUtil.showFailureDialog(mContext, err);
            }

            @Override
            public void onSuccess(Object code, Object result)
            {
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(
                        new Intent("CART.REFRESH"));
            }
        });
    }

    /**
     * Sums price times num over goods rows whose cart id is selected. For example, a selected 12.5
     * item with num 2 and a selected 3.0 item with num 1 give 28.0, and the checkout label shows a
     * count of 2. Shop rows are skipped by the instanceof check.
     */
    public void cartPriceCount()
    {
        // With nothing selected the label drops the count and the total is fixed text instead of a
        // computed sum.
        if (checkIDs.size() == 0)
        {
            tvAllPrice.setText("¥0.00");
            tvStatement.setText(getString(R.string.text_jiesuan));
            return;
        }
        double totalPrice = 0;
        for (ListItemModel itemModel : this.items)
        {
            if (itemModel.getData() instanceof CartItem)
            {
                CartItem cartItem = (CartItem) itemModel.getData();
                if (!checkIDs.containsKey(cartItem.getCart_id()))
                {
                    continue;
                }
                double price = cartItem.getPrice();
                double itemPrice = (double) price * cartItem.getNum();
                totalPrice += itemPrice;
            }
        }
        tvAllPrice.setText(String.format("¥%s",
                StringUtil.getDoubleNum(totalPrice)));
        // The number in brackets is the count of selected cart ids, not the sum of their
        // quantities: two selected goods with num 3 each show 2.
        String text = MessageFormat.format("{0}({1})",
                getString(R.string.text_jiesuan), checkIDs.size());
        tvStatement.setText(text);
    }

    /**
     * Reads the count currently shown, steps it by one and never goes below 1, so decreasing from
     * 1 stays at 1 and increasing from 3 gives 4. The TextView must hold a plain integer or
     * parseInt throws NumberFormatException.
     */
    public void goodsNumChange(CartItem cartItem, TextView nums, boolean increase)
    {
        int value = Integer.parseInt(nums.getText().toString());
        if (increase)
        {
            ++value;
        }
        else if (value != 1)
        {
            --value;
        }
        // Writing into the CartItem is what lets updateCart later send the new quantity.
        cartItem.setNum(value);
        nums.setText(String.valueOf(value));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for the order preview request resets the selection and reloads; any other
        // result is ignored.
        switch (resultCode)
        {
        case android.app.Activity.RESULT_OK:
            if (requestCode == Constants.RequestCodes.ORDER_PREVIEW.ordinal())
            {
                cbxAll.setChecked(false);
                checkIDs.clear();
                cartPriceCount();
                loadCartList();
            }
            break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Clearing first means exactly one of the finish and edit menus is present after each
        // rebuild, which invalidateOptionsMenu triggers whenever isEdit changes.
        menu.clear();
        if (isEdit)
        {
            inflater.inflate(R.menu.finish, menu);
        }
        else
        {
            inflater.inflate(R.menu.edit, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // The order matters: views are bound before initViews uses them, and loadCartList runs
        // after the adapter exists because its callback notifies it.
        View view = inflater.inflate(R.layout.fragment_cart2, container, false);
        ButterKnife.bind(this, view);
        initViews();
        loadCartList();
        return view;
    }

    @Override
    public void onDestroyView()
    {
        // Pairs with the registration in initViews; without it each recreated view would leave one
        // more receiver reloading on every refresh.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(cartRefreshReceiver);
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        // Hiding the fragment while editing leaves edit mode the same way the finish item does,
        // which also sends the quantities to the server.
        if (isEdit && hidden)
        {
            exitEditMode();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
        case R.id.finish:
            exitEditMode();
            break;
        case R.id.edit:
            tvDelete.setVisibility(View.VISIBLE);
            tvStatement.setVisibility(View.GONE);
            isEdit = true;
            // Rebinds every row after isEdit changes; the menu is then rebuilt so finish replaces
            // edit.
            recyclerView.getAdapter().notifyDataSetChanged();
            getActivity().invalidateOptionsMenu();
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears the selection and restores the checkout button before recomputing the total, so the
     * bar shows ¥0.00, and only then sends the edited quantities with updateCart.
     */
    private void exitEditMode()
    {
        checkIDs.clear();
        cbxAll.setChecked(false);
        tvDelete.setVisibility(View.GONE);
        tvStatement.setVisibility(View.VISIBLE);
        isEdit = false;
        recyclerView.getAdapter().notifyDataSetChanged();
        getActivity().invalidateOptionsMenu();
        cartPriceCount();
        updateCart();
    }

    /**
     * 获取购物车中的商品信息
     */
    private void loadCartList()
    {
        // Each load shows its own progress dialog; both callbacks dismiss it and stop the swipe
        // spinner, success or failure.
        final MaterialDialog dialog = SystemUtil.showMtrlProgress(mContext);
        ApiCartRequest.fetchCartList(mContext,
                new ICHttpManager.HttpServiceRequestCallBack()
                {
                    @Override
                    public void onFailure(Object code, Object err)
                    {
                        SystemUtil.dismissDialog(getActivity(), dialog);
                        swipeRefreshLayout.setRefreshing(false);
                        SystemUtil.showFailureDialog(mContext, err);
                    }

                    @Override
                    public void onSuccess(Object code, Object result)
                    {
                        SystemUtil.dismissDialog(getActivity(), dialog);
                        // The count and list are reset before the empty check, so an empty
                        // response leaves an empty list with the blank footer.
                        totalCount = 0;
                        items.clear();
                        swipeRefreshLayout.setRefreshing(false);
                        if (StringUtil.responseIsEmpty(result))
                        {
                            recyclerView.showBlank();
                            recyclerView.getAdapter()
                                    .notifyDataSetChanged();
                            return;
                        }
                        JSONObject jsonObject = (JSONObject) result;
                        JSONArray itemJSONArray = jsonObject
                                .optJSONArray("stores");
                        // Each store adds one shop row holding its raw JSON object, followed by
                        // one goods row for each entry of its items array parsed by Gson. Two
                        // stores holding 2 and 1 goods give five rows and totalCount 3.
                        for (int i = 0; i < itemJSONArray.length(); i++)
                        {
                            JSONObject itemJSONObj = itemJSONArray
                                    .optJSONObject(i);
                            items.add(new ListItemModel(
                                    CartViewType.VIEW_TYPE_SHOP.ordinal(),
                                    itemJSONObj));

                            List<CartItem> cartItemList = ICGson
                                    .getInstance()
                                    .fromJson(
                                            itemJSONObj
                                                    .optJSONArray("items")
                                                    .toString(),
                                            new TypeToken<List<CartItem>>()
                                            {
                                            }.getType());
                            for (CartItem cartItem : cartItemList)
                            {
                                items.add(new ListItemModel(
                                        CartViewType.VIEW_TYPE_GOODS.ordinal(),
                                        cartItem));
                                totalCount++;
                            }
                        }
                        recyclerView.getAdapter().notifyDataSetChanged();
                        recyclerView.showNoMoreData();
                        // The options menu is turned on only on this non-empty success path;
                        // nothing here turns it off again.
                        CartFragment.this.setHasOptionsMenu(true);
                    }
                });
    }

    /**
     * 元素之间的间隔
     */
    private class SpaceItemDecoration extends RecyclerView.ItemDecoration
    {
        /**
         * Gap in pixels applied above shop rows.
         */
        private int spacing;

        /**
         * @param gap top spacing above each shop row
         */
        public SpaceItemDecoration(int gap)
        {
            this.spacing = gap;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                RecyclerView parent, RecyclerView.State state)
        {
            super.getItemOffsets(outRect, view, parent, state);
            // The rect is zeroed on every call so goods rows get no offset.
            outRect.top = outRect.left = outRect.right = outRect.bottom = 0;
            // The layout position is used directly as an index into items, and positions past the
            // end of items get no offset. For rows shop, goods, goods, shop, positions 0 and 3 get
            // the top gap.
            int position = parent.getChildLayoutPosition(view);
            if (items.size() == 0 || position >= items.size())
                return;
            if (items.get(position).getViewType() == CartViewType.VIEW_TYPE_SHOP
                    .ordinal())
            {
                outRect.top = spacing;
            }
        }
    }

}
