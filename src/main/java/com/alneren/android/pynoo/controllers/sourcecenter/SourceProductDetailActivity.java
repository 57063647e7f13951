/*
 * Shows one source-center product. It takes a goods id, an optional chain-store flag and a store
 * from the launch data, fetches the product, and fills the picture pager, price rows, favorite
 * toggle, sales count, description web page and store row from the reply. onCreate binds the
 * views, attaches the click listeners and then starts the load. After that, productDetail,
 * isImport and isChainStore decide what onPrepareOptionsMenu inflates, which is why each change to
 * them calls invalidateOptionsMenu. favoriteId is shared by the load, favorite and unfavorite
 * handlers, and the share items build ShareParams from productDetail and store.
 */
package com.alneren.android.pynoo.controllers.sourcecenter;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alneren.android.pynoo.Constants;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.autoscrollviewpager.AutoScrollViewPager;
import com.alneren.android.pynoo.components.share.CartPopupWindow;
import com.alneren.android.pynoo.components.share.ShareParams;
import com.alneren.android.pynoo.components.share.SharePopupWindow;
import com.alneren.android.pynoo.components.share.ShareToWeiboActivity;
import com.alneren.android.pynoo.controllers.MainActivity;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.controllers.workbench.stores.StoresDetailActivity;
import com.alneren.android.pynoo.custommodule.AdsManage;
import com.alneren.android.pynoo.models.SourceCenterProductDetail;
import com.alneren.android.pynoo.models.Stores;
import com.alneren.android.pynoo.models.base.ICGson;
import com.alneren.android.pynoo.service.ApiImportProductsRequest;
import com.alneren.android.pynoo.service.ApiProductCenterRequest;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.ShareUtil;
import com.alneren.android.pynoo.utils.SystemUtil;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SourceProductDetailActivity extends YCBaseFragmentActivity implements SharePopupWindow.ShareCallback, AdsManage.OnAdsListener {
    private MaterialDialog progressDialog;

    @Bind(R.id.adViewPager)
    AutoScrollViewPager mViewpager;
    @Bind(R.id.indicator)
    CirclePageIndicator mIndicator;
    @Bind(R.id.lyStore)
    View mLyStore;
    private AdsManage adsManage;
    private Stores store;
    @Bind(R.id.tvNameForHotDetail)
    TextView tvProductName;
    @Bind(R.id.tvCollection)
    TextView tvCollection;
    @Bind(R.id.tvPriceDaiFa)
    TextView tvPriceDaiFa;
    @Bind(R.id.tvPriceMkt)
    TextView tvPriceMkt;
    @Bind(R.id.tvIsCollection)
    TextView tvIsCollection;
    @Bind(R.id.webViewForGoodsInfo)
    WebView webView;
    @Bind(R.id.tvGoodsSalesForHotDetail)
    TextView tvGoodsSales;
    @Bind(R.id.btnAddCart)
    TextView tvAddCart;
    @Bind(R.id.linearLayoutCart)
    LinearLayout linearCart;
    @Bind(R.id.productViewForProductDetail1)
    View view;
    @Bind(R.id.lyPrice)
    LinearLayout lyPrice;
    @Bind(R.id.btnBuy)
    TextView tvBuy;
    @Bind(R.id.ivCart)
    ImageView ivCart;
    @Bind(R.id.ivStoreProductDetail)
    ImageView ivStoreLogo;
    @Bind(R.id.tvStoreNameProductDetail)
    TextView mTvStoreName;
    @Bind(R.id.lyPriceNoSale)
    View lyPriceNoSale;

    /**
     * An empty or null id makes bindData skip the load entirely.
     */
    private String goodsId = "";
    /**
     * isImport starts true so the store import menu stays hidden until a loaded product reports
     * that it is not yet imported.
     */
    private boolean isImport = true, isChainStore;
    /**
     * Holds the id that the unfavorite call deletes. It is set by a load that finds the product
     * already favorited, or by a successful favorite call.
     */
    private String favoriteId = "";
    /**
     * Starts as an empty instance so that menu preparation and the listeners have an object to
     * read before the load completes.
     */
    private SourceCenterProductDetail productDetail = new SourceCenterProductDetail();

    @Override
    protected void bindParam(Bundle bundle) {
        // A goods_id query parameter from a link URI is read first, and an "id" extra in the
        // bundle replaces it when present. If the URI lacks the parameter, goodsId can become
        // null, and bindData checks for that.
        Uri data = getIntent().getData();
        if (data != null) {
            goodsId = data.getQueryParameter("goods_id");
        }
        if (bundle != null) {
            if (bundle.containsKey("id"))
                goodsId = bundle.getString("id");
            if (bundle.containsKey("isChainStore"))
                isChainStore = bundle.getBoolean("isChainStore");
            if (bundle.containsKey("store"))
                store = (Stores) bundle.getSerializable("store");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result code of 1052 from any child screen is passed straight on to this screen's
        // caller, and this screen closes.
        if (resultCode == 1052) {
            setResult(1052, new Intent());
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_source_product_detail1);
        ButterKnife.bind(this);
        // The no-sale price row starts hidden. loadProduct shows it in place of lyPrice when the
        // wholesale price is missing or equal to the price.
        lyPriceNoSale.setVisibility(View.GONE);
        linearCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.title_activity_source_product_detail));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Listeners are attached before the data loads, so until the load succeeds their handlers
        // see the empty productDetail.
        bindListener();
        bindData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Nothing is inflated here. The real items are built in onPrepareOptionsMenu every time
        // the menu is invalidated.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Import first asks for confirmation, then imports goodsId. On success, isImport becomes
        // true and the menu is rebuilt, so the import item disappears because it needs isImport to
        // be false.
        if (id == R.id.importForSourceProductDetail) {
            SystemUtil.showMtrlDialogEvent(mContext, true, getString(R.string.text_import_product), getString(R.string.text_sure_import_this_product), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SystemUtil.hideKeyboard(mContext);
                    final MaterialDialog progress = SystemUtil.showMtrlProgress(mContext);
                    ApiImportProductsRequest.importProductByID(mContext, goodsId, "", new ICHttpManager.HttpServiceRequestCallBack() {
                        @Override
                        public void onFailure(Object httpCode, Object response) {
                            if (progress != null)
                                progress.dismiss();
                            // Failures set result code 1 before the server's "message" text, if
                            // any, is shown.
                            setResult(1);
                            String message = null;
                            if (response != null) {
                                message = ((JSONObject) response).optString("message");
                            }
                            SystemUtil.showMtrlDialog(mContext, getString(R.string.error_get_message_failed), message);
                        }

                        @Override
                        public void onSuccess(Object httpCode, Object response) {
                            if (progress != null)
                                progress.dismiss();
                            isImport = true;
                            invalidateOptionsMenu();
                        }
                    });
                }
            });
        }
        // Home sets result 1050 and then falls through to super like every other branch.
        if (id == android.R.id.home) {
            setResult(1050);
        }

        if (id == R.id.share_store_goods) {
            // The popup gets a freshly inflated root of this layout as its anchor, and its item
            // list comes from the chain_store_share_items int array. The chosen item comes back
            // through onSelectedShareItem.
            View rootView = getLayoutInflater().inflate(R.layout.activity_source_product_detail1, null);
            SharePopupWindow window = new SharePopupWindow(mContext, getString(R.string.share_product_window_title),
                    getResources().getIntArray(R.array.chain_store_share_items), null, this);
            window.show(rootView);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Clearing first means repeated invalidations never add duplicate items. For chain stores,
        // the share menu appears once a share URL is known. Otherwise the import menu appears only
        // when isImport is false and the product allows import; for example, is_import false with
        // is_allow_import true shows it.
        menu.clear();
        if (isChainStore) {
            if (productDetail.getShare_goods_url() != null) {
                getMenuInflater().inflate(R.menu.source_product_detail, menu);
            }
        } else {
            if (!isImport && productDetail.is_allow_import()) {
                getMenuInflater().inflate(R.menu.source_product_detail_store, menu);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes the progress dialog that a share through ShareUtil left open, once the user comes
        // back to this screen.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onSelectedShareItem(SharePopupWindow window, int position) {
        window.dismiss();
        // Positions 1, 2, 4 and 5 go through ShareUtil, and the dialog it returns is kept so
        // onResume can close it. Position 3 opens ShareToWeiboActivity with request 1105. Any
        // other position does nothing. The position also becomes shareTo in the built params.
        switch (position) {
            case 1:
            case 2:
                progressDialog = ShareUtil.shareToSocial(mContext, buildShareParams(position), window, position);
                break;
            case 4:
            case 5:
                progressDialog = ShareUtil.shareToSocial(mContext, buildShareParams(position), window, position);
                break;
            case 3: {
                Intent intent = new Intent(mContext, ShareToWeiboActivity.class);
                intent.putExtra("shareParams", buildShareParams(position));
                startActivityForResult(intent, 1105);
                window.dismiss();
                break;
            }
            default:
                break;
        }
    }

    private void bindData() {
        // Null and empty ids are both filtered here, so loadProduct always has a non-empty
        // goodsId.
        if (goodsId != null && goodsId.length() > 0) {
            loadProduct();
        }
    }


    private void loadProduct() {
        // The progress dialog is closed in both callbacks, and only if it is still showing.
        final MaterialDialog progress = SystemUtil.showMtrlProgress(mContext);
        ApiProductCenterRequest.getProductByID(mContext, goodsId, new ICHttpManager.HttpServiceRequestCallBack() {

            @Override
            public void onFailure(Object httpCode, Object response) {
                // After a failed load productDetail stays empty, so the buy, add-to-cart and cart
                // controls are made unclickable instead of opening popups for a product that has
                // no goods.
                tvAddCart.setClickable(false);
                tvBuy.setClickable(false);
                ivCart.setClickable(false);
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
                setResult(1);
                String message = null;
                if (response != null) {
                    message = ((JSONObject) response).optString("message");
                }
                AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(mContext);
                builder.setTitle(getString(R.string.error_get_message_failed));
                builder.setMessage(message);
                final String errorMessage = message;
                // Pressing confirm restarts MainActivity in a new, cleared task when the message
                // contains the again_login text. Any other message, including a null one, just
                // closes this screen.
                builder.setPositiveButton(R.string.button_confirm,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (errorMessage != null && errorMessage.contains(getString(R.string.again_login))) {
                            Intent i = new Intent(mContext, MainActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);
                        } else {
                            finish();
                        }
                    }
                });
                builder.show();
            }

            @Override
            public void onSuccess(Object httpCode, Object response) {
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
                // The reply is read as a JSON array whose first element is the product. If that
                // element is missing, the method returns with the progress already closed and
                // every view left as it was.
                JSONObject jsonObject = ((JSONArray) response).optJSONObject(0);
                if (jsonObject == null)
                    return;
                // One AdsManage is created on the first successful load and reused after that. It
                // fills the pager from product_pic and calls adGetView for each page.
                if (adsManage == null) {
                    adsManage = new AdsManage();
                }
                JSONArray jArrs = jsonObject.optJSONArray("product_pic");
                adsManage.initAd(SourceProductDetailActivity.this, jArrs, mIndicator, mViewpager, mContext);
                fitViewPagerHeight(mViewpager);
                // productDetail is replaced by the parsed product, and the menu is invalidated so
                // its items can reflect the share URL and import flags.
                productDetail = ICGson.getInstance().fromJson(jsonObject.toString(), SourceCenterProductDetail.class);
                invalidateOptionsMenu();
                tvProductName.setText(productDetail.getName());
                // All three prices come from the first goods entry, so the reply needs at least
                // one element in goods.
                String price_mk = productDetail.getGoods().get(0).getMktprice();
                String price_dai_fa = productDetail.getGoods().get(0).getWholesale_price();
                String price = productDetail.getGoods().get(0).getPrice();
                String str = getString(R.string.price_detail) + price;
                String str2 = getString(R.string.mkt_price_detail) + price_mk;
                // When there is no wholesale price, or it equals the price, the no-sale row is
                // shown and the tvPriceDaiFa and tvPriceMkt fields are re-pointed at that row's
                // text views. The setText calls below then fill that row, and the fields keep
                // pointing there afterwards.
                if (price_dai_fa == null || price_dai_fa.equals(price)) {
                    lyPrice.setVisibility(View.GONE);
                    lyPriceNoSale.setVisibility(View.VISIBLE);
                    tvPriceDaiFa = (TextView) findViewById(R.id.tvPriceDaiFaNoSale);
                    tvPriceMkt = (TextView) findViewById(R.id.tvPriceMktNoSale);
                }
                // The styled range runs from 0 to str.length() - price.length() - 2. For example,
                // a 10-character str whose price "12.50" has 5 characters gives a range ending at
                // 3. That range is passed with the secondary text color and the 12sp dimension.
                tvPriceDaiFa.setText(SystemUtil.getCustomText(str, 0, (str.length() - price.length() - 2), true, ContextCompat.getColor(mContext, R.color.text_color_secondary), true, (int) getResources().getDimension(R.dimen.text_big_size12sp), false, 0));
                // The market price line is hidden when the goods entry has no market price, and it
                // is only formatted when one exists.
                tvPriceMkt.setVisibility(price_mk != null ? View.VISIBLE : View.GONE);
                if (price_mk != null)
                    tvPriceMkt.setText(SystemUtil.getCustomText(str2, 0, (str2.length() - price_mk.length() - 2), true, ContextCompat.getColor(mContext, R.color.text_color_secondary), true, (int) getResources().getDimension(R.dimen.text_big_size12sp), false, 0));
                // collectListener reads this tag as the id to favorite, so that tag exists only
                // after a successful load.
                tvCollection.setTag(goodsId);
                tvIsCollection.setTag(productDetail.getFavorite_id());
                // isImport is updated from the reply, and onPrepareOptionsMenu reads it the next
                // time the menu is rebuilt.
                isImport = productDetail.is_import();
                if (productDetail.is_import()) {
                    invalidateOptionsMenu();
                }
                // The favorited flag decides which of the two toggle views is shown. When it is
                // set, favoriteId is captured so that unfavorite can target it.
                if (productDetail.is_favorited()) {
                    favoriteId = productDetail.getFavorite_id();
                    tvCollection.setVisibility(View.GONE);
                    tvIsCollection.setVisibility(View.VISIBLE);
                } else {
                    tvCollection.setVisibility(View.VISIBLE);
                    tvIsCollection.setVisibility(View.GONE);
                }
                tvGoodsSales.setText(String.format("销量%s", productDetail.getBuy_count()));
                // JavaScript is turned on before the description page at BaseUrl + "/goodsapp/" +
                // goodsId is loaded.
                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                String url = Constants.URL.BaseUrl + "/goodsapp/" + goodsId;
                webView.loadUrl(url);

                // The cart bar and the view bound to productViewForProductDetail1 are shown or
                // hidden together, based on allow_purchase.
                if (productDetail.isAllow_purchase()) {
                    linearCart.setVisibility(View.VISIBLE);
                    view.setVisibility(View.VISIBLE);
                } else {
                    linearCart.setVisibility(View.GONE);
                    view.setVisibility(View.GONE);

                }
                // chain_store is optional. Without it the store row is hidden. With it, a tap
                // opens StoresDetailActivity with chain_store_id under request 1064, and the logo
                // and name are filled from its pic and name.
                final JSONObject chainStore = jsonObject.optJSONObject("chain_store");
                mLyStore.setVisibility(chainStore == null ? View.GONE : View.VISIBLE);

                if (chainStore != null) {
                    mLyStore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(mContext, StoresDetailActivity.class);
                            intent.putExtra("store_id", chainStore.optString("chain_store_id"));
                            startActivityForResult(intent, 1064);
                        }
                    });
                    ImageLoader.getInstance().displayImage(chainStore.optString("pic"), ivStoreLogo);
                    mTvStoreName.setText(chainStore.optString("name"));
                }
            }
        });

    }

    /**
     * Sends a one-item list containing the current favoriteId. On success the favorite button
     * comes back and the favorited label is hidden.
     */
    private View.OnClickListener cancelCollectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ArrayList<String> favoriteIds = new ArrayList<>();
            favoriteIds.add(favoriteId);
            final MaterialDialog progress = SystemUtil.showMtrlProgress(mContext);
            ApiProductCenterRequest.doDeleteFavoriteById(mContext, favoriteIds, new ICHttpManager.HttpServiceRequestCallBack() {
                @Override
                public void onFailure(Object httpCode, Object response) {
                    if (progress != null)
                        progress.dismiss();
                    setResult(1);
                    String message = null;
                    if (response != null) {
                        message = ((JSONObject) response).optString("message");
                    }
                    SystemUtil.showMtrlDialog(mContext, getString(R.string.error_get_message_failed), message);
                }

                @Override
                public void onSuccess(Object httpCode, Object response) {
                    if (progress != null)
                        progress.dismiss();
                    SystemUtil.showToast(mContext, getString(R.string.text_collect_cancel));
                    tvCollection.setVisibility(View.VISIBLE);
                    tvIsCollection.setVisibility(View.GONE);
                }
            });
        }
    };

    /**
     * The id to favorite is the clicked view's tag, which is the goodsId set during the load.
     */
    private View.OnClickListener collectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final MaterialDialog progress = SystemUtil.showMtrlProgress(mContext);
            ApiProductCenterRequest.doFavorite(mContext, v.getTag().toString(), new ICHttpManager.HttpServiceRequestCallBack() {
                @Override
                public void onFailure(Object httpCode, Object response) {
                    if (progress != null)
                        progress.dismiss();
                    setResult(1);
                    String message = null;
                    if (response != null) {
                        message = ((JSONObject) response).optString("message");
                    }
                    SystemUtil.showMtrlDialog(mContext, getString(R.string.error_get_message_failed), message);
                }

                @Override
                public void onSuccess(Object httpCode, Object response) {
                    if (progress != null)
                        progress.dismiss();
                    SystemUtil.showToast(mContext, getString(R.string.text_collect_success));
                    tvCollection.setVisibility(View.GONE);
                    tvIsCollection.setVisibility(View.VISIBLE);
                    // The first element of the reply supplies the new favorite_id, so a later
                    // unfavorite deletes the right record.
                    JSONObject jObjs = ((JSONArray) response).optJSONObject(0);
                    if (jObjs != null) {
                        favoriteId = jObjs.optString("favorite_id");
                    }
                }
            });
        }
    };

    /**
     * Buy and add-to-cart both open CartPopupWindow with the loaded product and its goods count.
     * Only the boolean differs: true here and false for add-to-cart. The popup is anchored on the
     * currently focused view.
     */
    private View.OnClickListener buyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CartPopupWindow window = new CartPopupWindow(mContext, 2, true, productDetail, productDetail.getGoods().size());
            window.show(getCurrentFocus());
        }
    };

    private View.OnClickListener addCartListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CartPopupWindow window = new CartPopupWindow(mContext, 2, false, productDetail, productDetail.getGoods().size());
            window.show(getCurrentFocus());
        }
    };

    /**
     * Opens CartActivity with IsRead set to false, under request code 0.
     */
    private View.OnClickListener openCartListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent intent = new Intent();
            intent.setClass(mContext, CartActivity.class);
            intent.putExtra("IsRead", false);
            startActivityForResult(intent, 0);
        }
    };

    /**
     * Favorite and unfavorite sit on separate views, and the load and toggle handlers show only
     * one of them at a time.
     */
    private void bindListener() {
        tvAddCart.setOnClickListener(addCartListener);
        tvBuy.setOnClickListener(buyListener);
        ivCart.setOnClickListener(openCartListener);
        tvCollection.setOnClickListener(collectListener);
        tvIsCollection.setOnClickListener(cancelCollectListener);
    }

    /**
     * Makes the pager square. Once it is laid out, its height is set to its width, so a width of
     * 1080 gives a height of 1080. The tag acts as a done flag: it stops a second listener from
     * being added, and inside the listener it stops the layout params from being replaced more
     * than once.
     */
    private void fitViewPagerHeight(final AutoScrollViewPager viewPager) {
        if (viewPager.getTag() != null) {
            return;
        }
        viewPager.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (viewPager.getTag() == null) {
                    int measuredWidth = viewPager.getWidth();
                    // Width is read inside onPreDraw because by then the view has been measured.
                    // The new RelativeLayout params replace the pager's previous ones.
                    viewPager.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, measuredWidth));
                    viewPager.setTag(true);
                }
                return true;
            }
        });
    }

    /**
     * store comes only from the "store" extra in bindParam, and it supplies the share title. The
     * image is the first product picture, or an empty string when there is none.
     */
    private ShareParams buildShareParams(int position) {
        ShareParams shareParams = new ShareParams();
        shareParams.shareURL = productDetail.getShare_goods_url();
        shareParams.title = store.getStore_name();
        shareParams.content = productDetail.getName();
        if (productDetail.getProduct_pic().size() > 0) {
            shareParams.imageURL = productDetail.getProduct_pic().get(0).getPic();
        } else {
            shareParams.imageURL = "";
        }
        // shareType is fixed at 2, shareTo is the popup position, shareInfo carries the product
        // id, and no QR code is requested.
        shareParams.shareType = 2;
        shareParams.shareTo = position;
        shareParams.shareInfo = productDetail.getProduct_id();
        shareParams.isQRCode = false;
        return shareParams;
    }


    @Override
    public void onAdsClick(Object data, int position) {
    }

    /**
     * Renders each pager page. JSONObject items load their "pic" URL into the given image view,
     * and items of any other type leave the view unchanged.
     */
    @Override
    public void adGetView(Object data, ImageView imageView, int position) {
        if (data instanceof JSONObject) {
            JSONObject tmpObject = ((JSONObject) data);
            ImageLoader.getInstance().displayImage(tmpObject.optString("pic"), imageView);
        }
    }

}
