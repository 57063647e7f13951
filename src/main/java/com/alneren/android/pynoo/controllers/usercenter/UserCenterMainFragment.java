/*
 * Runs the user-center screen inside a tab host: it inflates the layout, wires each row to the
 * activity it opens, and shows the shop profile and purchase-order counts fetched from the server.
 * The profile fills the head image and the name, and a blurred copy of the head image becomes the
 * header background. The counts show as badges that are hidden at zero. Logout clears the static
 * cart fields, the stored shop and member preferences and the in-memory Member singleton, then
 * returns to MainActivity. The data is fetched again whenever the user-center tab is selected or
 * an order or refund screen started with request code 1059 returns.
 */
package com.alneren.android.pynoo.controllers.usercenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.qihoo.appstore.common.updatesdk.lib.UpdateHelper;
import com.alneren.android.pynoo.Constants;
import com.alneren.android.pynoo.PynooApplication;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.MainActivity;
import com.alneren.android.pynoo.controllers.base.YCBaseFragment;
import com.alneren.android.pynoo.controllers.forget.VerifyCodeActivity;
import com.alneren.android.pynoo.controllers.usercenter.discount.DiscountActivity;
import com.alneren.android.pynoo.controllers.welcome.AgreeActivity;
import com.alneren.android.pynoo.controllers.workbench.friend.InviteRegisterActivity;
import com.alneren.android.pynoo.controllers.workbench.rechargephone.PhoneOrderActivity;
import com.alneren.android.pynoo.models.Cart;
import com.alneren.android.pynoo.models.Member;
import com.alneren.android.pynoo.models.PurchaseOrderCount;
import com.alneren.android.pynoo.models.SaveEditShop;
import com.alneren.android.pynoo.models.base.ICGson;
import com.alneren.android.pynoo.service.ApiPurchase;
import com.alneren.android.pynoo.service.ApiShopBaseRequest;
import com.alneren.android.pynoo.service.ApiUserCenter;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.Pref;
import com.alneren.android.pynoo.utils.SystemUtil;

import jp.wasabeef.blurry.Blurry;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the tab-change listener, but onTabChanged ignores every tab except the one titled with
 * the user-center string.
 */
public class UserCenterMainFragment extends YCBaseFragment implements TabHost.OnTabChangeListener {

    private ImageView backgroundView;
    private SimpleDraweeView headView;
    private TextView shopNameView;
    private View unLoginView;

    /**
     * Starts as an empty SaveEditShop and is replaced either by the first object of the shop-base
     * response or by the shop returned for request code 1079.
     */
    SaveEditShop shopInfo = new SaveEditShop();

    /**
     * Assigned in initViews; its mNew_coupon_count string drives the new-discount red dot, where
     * "0" means hidden and any other value means shown.
     */
    private PynooApplication application;
    /**
     * The four count badges and the discount dot are looked up in initViews and updated later from
     * network callbacks, so initViews must run before bindData.
     */
    private TextView waitPayCountView;
    private TextView waitShipCountView;
    private TextView waitDeliveryCountView;
    private TextView refundCountView;
    private TextView newDiscountView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_user_center_main, container, false);
        // initViews has to come first because bindData's callbacks write into the badge fields it
        // assigns.
        initViews(contentView);
        bindData();
        // Without this call the host never asks the fragment for menu items, so
        // onPrepareOptionsMenu would not add the logout entry.
        setHasOptionsMenu(true);
        return contentView;
    }

    // bindData
    private void bindData() {
        // The shop-base response is expected to be a JSONArray whose first element is the shop. An
        // empty array or a non-object first element ends the callback with nothing changed, and a
        // failure is ignored.
        ApiShopBaseRequest.doViewShopBase(mContext, new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onSuccess(Object sender, Object result) {
                JSONArray resultArray = (JSONArray) result;
                JSONObject obj = resultArray.optJSONObject(0);
                if (obj == null) {
                    return;
                }
                // The anonymous TypeToken subclass supplies the target Type to Gson; the parsed
                // shop replaces the field before it is shown.
                shopInfo = ICGson.getInstance().fromJson(obj.toString(), new TypeToken<SaveEditShop>() {
                }.getType());
                bindShopInfo(shopInfo);
            }

            @Override
            public void onFailure(Object sender, Object idObj) {
            }
        });

        // Fetches the number of purchase orders in each state and shows or hides one badge per
        // state.
        ApiPurchase.getPurchaseCount(mContext, new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onFailure(Object sender, Object idObj) {
                // 错误提示
                String message = null;
                // The failure object is read as a JSONObject carrying "message"; when it is null
                // the dialog is shown with a null message.
                if (idObj != null) {
                    JSONObject json = (JSONObject) idObj;
                    message = json.optString("message");
                }
                // The response can arrive after the fragment has left its activity, and getString
                // on a detached fragment throws, so the dialog is skipped then.
                if (getActivity() != null) {
                    SystemUtil.showMtrlDialog(mContext, getString(R.string.error_get_message_failed), message);
                }
            }

            @Override
            public void onSuccess(Object sender, Object result) {
                JSONArray resultArray = (JSONArray) result;
                JSONObject obj = resultArray.optJSONObject(0);
                if (obj == null) {
                    return;
                }
                PurchaseOrderCount purchaseOrderCount = ICGson.getInstance().fromJson(obj.toString(),
                        PurchaseOrderCount.class);

                // Each count arrives as a string and is parsed with Integer.parseInt, so it must
                // hold only digits; null or other text throws NumberFormatException inside the
                // callback.
                int waitPayCount = Integer.parseInt(purchaseOrderCount.getWait_pay());
                if (waitPayCount > 0) {
                    waitPayCountView.setVisibility(View.VISIBLE);
                    waitPayCountView.setText(purchaseOrderCount.getWait_pay());
                    // Only counts of three or more digits are restyled. For example "100" gets
                    // styleBadge's small padding and top-end placement, while "99" keeps the
                    // layout's own badge style.
                    if (purchaseOrderCount.getWait_pay().length() >= 3) {
                        styleBadge(waitPayCountView);
                    }
                } else {
                    waitPayCountView.setVisibility(View.GONE);
                }

                int waitShipCount = Integer.parseInt(purchaseOrderCount.getWait_ship());
                if (waitShipCount > 0) {
                    waitShipCountView.setVisibility(View.VISIBLE);
                    waitShipCountView.setText(purchaseOrderCount.getWait_ship());
                    if (purchaseOrderCount.getWait_ship().length() >= 3) {
                        styleBadge(waitShipCountView);
                    }
                } else {
                    waitShipCountView.setVisibility(View.GONE);
                }

                int waitDeliveryCount = Integer.parseInt(purchaseOrderCount.getWait_delivery());
                if (waitDeliveryCount > 0) {
                    waitDeliveryCountView.setVisibility(View.VISIBLE);
                    waitDeliveryCountView.setText(purchaseOrderCount.getWait_delivery());
                    if (purchaseOrderCount.getWait_delivery().length() >= 3) {
                        styleBadge(waitDeliveryCountView);
                    }
                } else {
                    waitDeliveryCountView.setVisibility(View.GONE);
                }

                // The refund badge follows the same rule as the other three badges: zero hides it
                // and three or more digits restyles it.
                int refundCount = Integer.parseInt(purchaseOrderCount.getIs_refund());
                if (refundCount > 0) {
                    refundCountView.setText(purchaseOrderCount.getIs_refund());
                    refundCountView.setVisibility(View.VISIBLE);
                    if (purchaseOrderCount.getIs_refund().length() >= 3) {
                        styleBadge(refundCountView);
                    }
                } else {
                    refundCountView.setVisibility(View.GONE);
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // The cancel item asks for confirmation first; logout only runs from the dialog's click
        // listener.
        if (i == R.id.user_center_cancel) {
            SystemUtil.showMtrlDialogEvent(mContext, true, "", getString(R.string.text_sure_cancel_login),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            logout();
                        }
                    });
        } else if (i == android.R.id.home) {
            // Returning false leaves the up/home press unconsumed, so the activity or other
            // handlers can process it.
            return false;
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The menu is cleared before inflating so that repeated prepare calls do not stack
        // duplicate logout items.
        menu.clear();
        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.user_center, menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    private View.OnClickListener discountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The view registered in Constants.tabTag under the user-center title is cast and
            // hidden before the discount screen opens.
            View userCenter = (View)Constants.tabTag.get(getString(R.string.user_center));
            userCenter.setVisibility(View.GONE);
            // Resetting the shared count to "0" keeps the dot hidden when initViews or
            // onTabChanged check it again later.
            application.mNew_coupon_count = "0";    // 清空红点数量
            newDiscountView.setVisibility(View.GONE);
            Intent intent = new Intent();
            intent.setClass(mContext, DiscountActivity.class);
            startActivity(intent);
        }
    };

    private View.OnClickListener refundListClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 退款列表
            Intent intent = new Intent();
            intent.setClass(mContext, SourceCenterRefundListActivity.class);
            // Request code 1059 makes onActivityResult call bindData on return, whatever the
            // result code, so the refund badge is refreshed.
            startActivityForResult(intent, 1059);
        }
    };


    private View.OnClickListener purchaseListClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 按标签类型打开订单列表
            Intent intent = new Intent();
            intent.setClass(mContext, SourceCenterPurchaseActivity.class);
            // The "type" extra is the tag set in initViews: "2" waiting payment, "1" waiting
            // shipment, "4" waiting receipt, "3" closed, "0" all orders. A view without a tag
            // would throw here.
            intent.putExtra("type", v.getTag().toString());
            startActivityForResult(intent, 1059);
        }
    };

    /**
     * 点击收藏夹
     */
    private View.OnClickListener collectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(mContext, CollectListActivity.class);
            startActivity(intent);
        }
    };

    /**
     * 关于无操作页面跳转
     */
    private View.OnClickListener aboutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent resultIntent = new Intent(mContext, AboutActivity.class);
            startActivity(resultIntent);
        }
    };

    /**
     * 点击意见反馈
     */
    private View.OnClickListener feedbackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, FeedbackActivity.class);
            startActivity(intent);
        }
    };

    private View.OnClickListener updateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 检查更新
            UpdateHelper.getInstance().manualUpdate(getActivity().getPackageName());
        }
    };

    private void initViews(View rootView) {
        backgroundView = (ImageView) rootView.findViewById(R.id.ivBackground);
        headView = (SimpleDraweeView) rootView.findViewById(R.id.ivHead);
        shopNameView = (TextView) rootView.findViewById(R.id.tvShopName);

        unLoginView = rootView.findViewById(R.id.tvUnLogin);
        // The not-logged-in label shows the same confirmation dialog as the menu's cancel item and
        // leads to the same logout.
        unLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemUtil.showMtrlDialogEvent(mContext, true, "", getString(R.string.text_sure_cancel_login),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                logout();
                            }
                        });
            }
        });

        rootView.findViewById(R.id.tv_yinsi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent resultIntent = new Intent(mContext, AgreeActivity.class);
                startActivity(resultIntent);
            }
        });


        // Must be assigned before the discount dot's visibility is set below, because that check
        // reads mNew_coupon_count.
        application = (PynooApplication) getActivity().getApplication();
        LinearLayout llWaitingPayment = (LinearLayout) rootView.findViewById(R.id.llOrderWaitPayForUserCenter);// 等待付款LinearLayout
        llWaitingPayment.setTag("2");
        LinearLayout llWaitingSend = (LinearLayout) rootView.findViewById(R.id.llWaitOrderSendForUserCenter);// 等待发货
        llWaitingSend.setTag("1");
        LinearLayout llWaitingCollect = (LinearLayout) rootView.findViewById(R.id.llWaitOrderCollectForUserCenter);// 等待收货
        llWaitingCollect.setTag("4");
        // The refund row gets no tag because it uses refundListClickListener, which does not read
        // a tag.
        LinearLayout llRefund = (LinearLayout) rootView.findViewById(R.id.llRefundForUserCenter); // 退款LinearLayout
        LinearLayout llClose = (LinearLayout) rootView.findViewById(R.id.llCloseForUserCenter); // 关闭
        llClose.setTag("3");
        TextView tvAllOrder = (TextView) rootView.findViewById(R.id.tvAllForUserCenter);// 所有订单
        tvAllOrder.setTag("0");

        // 话费充值订单
        TextView tvPhoneOrder = (TextView) rootView.findViewById(R.id.tvOrderRechargeForUserCenter);
        tvPhoneOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent resultIntent = new Intent();
                resultIntent.setClass(mContext, PhoneOrderActivity.class);
                startActivity(resultIntent);
            }
        });

        TextView tvUpdate = (TextView) rootView.findViewById(R.id.tvUpdateForUserCenter);
        TextView tvFeedback = (TextView) rootView.findViewById(R.id.tvFeedbackForUserCenter);
        TextView tvcollection = (TextView) rootView.findViewById(R.id.tvCollectionForUserCenter);// 收藏
        TextView tvAbout = (TextView) rootView.findViewById(R.id.tvAboutForUserCenter);
        TextView tvDiscount = (TextView) rootView.findViewById(R.id.tvDiscountForUserCenter);
        newDiscountView = (TextView) rootView.findViewById(R.id.tvHasNewDiscountForUserCenter);
        // The check uses equals on mNew_coupon_count, so the field must not be null here.
        newDiscountView.setVisibility(application.mNew_coupon_count.equals("0") ? View.GONE : View.VISIBLE);

        llRefund.setOnClickListener(refundListClickListener);
        llWaitingPayment.setOnClickListener(purchaseListClickListener);
        llWaitingSend.setOnClickListener(purchaseListClickListener);
        llWaitingCollect.setOnClickListener(purchaseListClickListener);
        llClose.setOnClickListener(purchaseListClickListener);
        tvAllOrder.setOnClickListener(purchaseListClickListener);
        tvcollection.setOnClickListener(collectClickListener);
        tvAbout.setOnClickListener(aboutClickListener);
        tvDiscount.setOnClickListener(discountClickListener);
        // Tapping the red dot does the same as tapping the discount row.
        newDiscountView.setOnClickListener(discountClickListener);
        tvAbout.setFocusable(true);
        tvAbout.requestFocus();
        tvFeedback.setOnClickListener(feedbackClickListener);
        tvUpdate.setOnClickListener(updateClickListener);

        waitPayCountView = (TextView) rootView.findViewById(R.id.tvCountWaiting);
        waitShipCountView = (TextView) rootView.findViewById(R.id.tvCountSent);
        waitDeliveryCountView = (TextView) rootView.findViewById(R.id.tvCountWaitCollect);
        refundCountView = (TextView) rootView.findViewById(R.id.tvCountRefund);

        TextView tvAddress = (TextView) rootView.findViewById(R.id.tvAddressManageForUserCenter);// 地址管理

        // 显示我的二维码
        rootView.findViewById(R.id.ivScan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The progress dialog is shown before the request and dismissed first in both
                // callbacks, so it closes on success and on failure.
                final MaterialDialog progressDialog = SystemUtil.showMtrlProgress(mContext);
                ApiUserCenter.promotionCodeGet(mContext, new ICHttpManager.HttpServiceRequestCallBack() {
                    @Override
                    public void onSuccess(Object sender, Object result) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        if (result.toString() == null) {
                            return;
                        }
                        JSONObject resultObj = (JSONObject) result;
                        // optString gives an empty string when "promotion_code" is missing, and
                        // the QR screen is still started with that empty value.
                        String qrCodeUrl = resultObj.optString("promotion_code");
                        Intent resultIntent = new Intent(mContext, MineQrCodeActivity.class);
                        resultIntent.putExtra("qrCodeUrl", qrCodeUrl);
                        startActivity(resultIntent);
                    }

                    @Override
                    public void onFailure(Object sender, Object result) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // 错误提示
                        String message = null;
                        if (result != null) {
                            JSONObject json = (JSONObject) result;
                            message = json.optString("message");
                        }

                        // As with the count request, the error dialog is shown only while the
                        // fragment is still attached.
                        if (getActivity() != null) {
                            SystemUtil.showMtrlDialog(mContext, getString(R.string.error_get_message_failed), message);
                        }
                    }

                });
            }
        });

        // 地址管理
        tvAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent resultIntent = new Intent();
                resultIntent.setClass(mContext, ManageAddressActivity.class);
                startActivity(resultIntent);
            }
        });

        // 修改密码
        TextView tvModifyPassWord = (TextView) rootView.findViewById(R.id.tvModifyPassWord);
        tvModifyPassWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent resultIntent = new Intent();
                resultIntent.setClass(mContext, VerifyCodeActivity.class);
                startActivity(resultIntent);
            }
        });

        // 邀请注册
        LinearLayout linearInviteForUserCenter = (LinearLayout) rootView.findViewById(R.id.linearInviteForUserCenter);
        // Only a stored member_role of "1" shows the invite row and attaches its listener; any
        // other value hides the row.
        String memberRole = Pref.getString("member_role", mContext);
        if (memberRole.equals("1")) {// 代理商
            linearInviteForUserCenter.setVisibility(View.VISIBLE);
            linearInviteForUserCenter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, InviteRegisterActivity.class);
                    startActivity(intent);
                }
            });
        } else { // 其他用户不能邀请注册
            linearInviteForUserCenter.setVisibility(View.GONE);
        }

        rootView.findViewById(R.id.tvchat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //意图为拨打电话
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:4000000000");
                intent.setData(data);
                startActivity(intent);
            }
        });
    }

    // 注销
    private void logout() {
        // The cart's contact and address data live in static fields, so they are cleared by hand
        // to keep them from carrying over to the next login.
        Cart.consignee = "";// 收货人
        Cart.mobile = "";// 手机号
        Cart.province = "";// 收货地址-省份
        Cart.city = "";// 收货地址-城市
        Cart.region = "";// 收货地址-地区
        Cart.address = "";// 收货地址-街道
        Cart.memo = "";// 备注
        Cart.weixin = "";// 微信
        Cart.cartproducts.clear();// 清空购物车里面的数据

        // 清空shop的信息
        Pref.saveInt("shop.Id", 0, mContext);
        Pref.saveString("shop.name", "", mContext);
        Pref.saveString("shop.url.path", "", mContext);
        Pref.saveString("shop.logo.path", "", mContext);

        // 清除用户登录信息
        Pref.saveInt("member.memberId", -1, mContext);
        Pref.saveInt("member.isBinding", 0, mContext);
        Pref.saveString("member.sessionId", "", mContext);
        Pref.saveBoolean("member.autoLogin", false, mContext);

        Member.getInstance(mContext).autoLogin = false;
        Member.getInstance(mContext).memberId = -1;
        Member.getInstance(mContext).isBinding = 0;
        Member.getInstance(mContext).sessionId = "";

        // 跳转到主界面
        Intent intent = new Intent(mContext, MainActivity.class);
        // CLEAR_TOP closes any activities above an existing MainActivity in the task. The hosting
        // activity is then finished so that Back does not return to this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        getActivity().finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Both order lists and the refund list use 1059 and the result code is not checked.
        // bindData fetches the shop profile and the counts again.
        if (requestCode == 1059) {// 订单、退款
            bindData();
        }

        // A shop is taken from the intent only when the result is RESULT_OK and the intent is
        // present; it is then shown without a new network request.
        if (requestCode == 1079 && resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                shopInfo = (SaveEditShop) intent.getSerializableExtra("mSaveEditShop");
                bindShopInfo(shopInfo);
            }
        }
    }

    private void bindShopInfo(SaveEditShop shop) {
        // A null head URL is turned into an empty Uri, which leaves the head image without a
        // picture.
        headView.setImageURI(Uri.parse(shop.getShopHeadUrl() == null ? "" : shop.getShopHeadUrl()));
        // The shop name and the logged-in username are shown on two lines of the same text view.
        shopNameView.setText(shop.getEtName() + "\n" + Member.getInstance(mContext).username);
        // The image is decoded to about 30 by 30 pixels before blurring.
        final ImageSize targetSize = new ImageSize(30, 30);
        if (TextUtils.isEmpty(shop.getShopHeadUrl())) {
            String logoPath = "drawable://" + R.drawable.default_logo_square;
            Bitmap logo = ImageLoader.getInstance().loadImageSync(logoPath, targetSize);
            Blurry.with(mContext).from(logo).into(backgroundView);
            return;
        }
        // The remote head image loads asynchronously, and only a completed load is blurred into
        // the background; a failed or cancelled load leaves the previous background in place.
        ImageLoader.getInstance().loadImage(shop.getShopHeadUrl(), targetSize, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        Blurry.with(mContext).from(loadedImage).into(backgroundView);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                }
        );
    }

    private void styleBadge(TextView badge) {
        // Shrinks the padding to 3 px on every side so that three-digit counts fit inside the
        // badge.
        badge.setPadding(3, 3, 3, 3);
        FrameLayout.LayoutParams badgeLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // New WRAP_CONTENT FrameLayout params replace the layout's own, pinning the badge to the
        // top-end corner of its parent.
        badgeLayoutParams.gravity =  Gravity.TOP | Gravity.END;
        badge.setLayoutParams(badgeLayoutParams);
    }

    @Override
    public void onTabChanged(String tabId) {
        // Switches to other tabs return at once, without a refresh or any network call.
        if (!tabId.equals(getString(R.string.user_center))) {
            return;
        }
        // 刷新新消息小红点
        if (newDiscountView != null)
            newDiscountView.setVisibility(application.mNew_coupon_count.equals("0") ? View.GONE : View.VISIBLE);

        // 刷新订单数量
        bindData();
    }
}
