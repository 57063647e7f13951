/*
 * Shows wallet balances on the newer wallet layout, with buttons for cash withdrawal, trade detail
 * and account management. ButterKnife.bind in initViews fills the view fields. bindData then calls
 * APIMemberRequest.doViewAdvance_V2, writes the amounts into those views and keeps the wallet
 * mobile for the password menu screens. Both callbacks first check whether this activity is
 * finishing, so a late response does not touch a closed screen. The response can also replace this
 * screen with a password or security question setup screen.
 */
package com.alneren.android.pynoo.controllers.workbench.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.service.APIMemberRequest;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.SystemUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletMainNewActivity extends YCBaseFragmentActivity {

    /**
	 * 可用余额
	 */
    @Bind(R.id.tvAvailableForWorkBenchToolWalletMain)
    TextView tvWithdrawalAmount;
    /**
     * 批次冻结总额
     */
    @Bind(R.id.tvCashForWorkBenchToolWalletMain)
    TextView tvCash;
    /**
     * 预存款冻结金额
     */
    @Bind(R.id.tvFreezeForWorkBenchToolWalletMain)
    TextView tvFreeze;
    @Bind(R.id.linearWorkBenchToolWalletMain)
    LinearLayout linear;
    /**
     * 现金提现
     */
    @Bind(R.id.tvCashDoForWorkBenchToolWalletMain)
    TextView tvCashDo;
    /**
     * 交易明细
     */
    @Bind(R.id.tvTradeDetailForWorkBenchToolWalletMain)
    TextView tvTradeDetail;
    /**
     * 账户管理
     */
    @Bind(R.id.tvCashManageForWorkBenchToolWalletMain)
    TextView tvCashManage;

	/**
	 * Filled from the "mobile" field of the response and passed to the forget and modify password
	 * screens. It stays "" before the first response or when the field is absent.
	 */
	private String walletMobile = "";// 钱包绑定手机号
	/**
	 * Kept so the anonymous callbacks can ask whether this activity is finishing.
	 */
	private Activity activity = this;

	@Override
	protected void bindParam(Bundle savedInstanceState) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet_new_main);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(
					getString(R.string.title_activity_bind_bank_card_info));

			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		initViews();

		bindData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.wallet_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			case R.id.forget_pass_wallet:
				Intent intent1 = new Intent(mContext,
						ForgetPasswordCashActivity.class);
				intent1.putExtra("mobile", walletMobile);
				startActivityForResult(intent1, 1017);
				break;
			case R.id.modify_pass_wallet:
				Intent intent = new Intent(mContext,
						ModifyWithdrawPasswordActivity.class);
				intent.putExtra("mobile", walletMobile);
				startActivityForResult(intent, 1016);
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void initViews() {
		// Every bound id is required, so this must run after setContentView. Otherwise the lookup
		// fails before linear can be used.
		ButterKnife.bind(this);
		linear.getBackground().setAlpha(235);

        /**
		 * 现金提现
		 */
        tvCashDo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(mContext, CashMoneyActivity.class);
                // The amount sent is the label text, meaning whatever bindData last wrote ("0.00"
                // when advance was missing or null), not a freshly fetched value.
                intent.putExtra("money", tvWithdrawalAmount.getText().toString());
                // Request code 0 is used here and for account management. onActivityResult ignores
                // request codes and reloads only on result 1078.
                startActivityForResult(intent, 0);
            }
        });
        /**
		 * 交易明细
		 */
        tvTradeDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(mContext, TradeDetailActivity.class);
                startActivity(intent);
            }
        });
        /*
		 * 账户管理
		 */
        tvCashManage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(mContext, AccountManageActivity.class);
                startActivityForResult(intent, 0);
            }
        });
    }

	// ------------------------------------------------------------------------
	// 绑定数据
	// ------------------------------------------------------------------------
	private void bindData() {
		final MaterialDialog dialog = SystemUtil.showMtrlProgress(mContext);

		APIMemberRequest.doViewAdvance_V2(mContext,
				new ICHttpManager.HttpServiceRequestCallBack() {
					@Override
					public void onFailure(Object tag, Object resultData) {
						// A response that arrives after the screen began finishing is dropped, and
						// the dialog is left as it is.
						if (activity.isFinishing()) {
							return;
						}
						if (dialog != null) {
							dialog.dismiss();
						}
						String message = null;
						if (null != resultData) {
							JSONObject json = (JSONObject) resultData;
							message = json.optString("message");
						}
						SystemUtil.showMtrlDialog(
								mContext,
								getString(R.string.error_get_message_failed),
								message);
					}

					@Override
					public void onSuccess(Object tag, Object resultData) {
						if (activity.isFinishing()) {
							return;
						}
						if (dialog != null) {
							dialog.dismiss();
						}
						if (null != resultData) {
							try {
								JSONObject jsonObject = (JSONObject) resultData;
								// A missing key, or a value whose string form is "null", shows
								// "0.00".
								if (jsonObject.has("advance")
										&& !jsonObject.getString("advance")
												.equals("null")) {
                                    tvWithdrawalAmount.setText(jsonObject
											.optString("advance"));
								} else {
                                    tvWithdrawalAmount.setText("0.00");
								}

								if (jsonObject.has("advance_freeze")
										&& !jsonObject.getString(
                                        "advance_freeze").equals("null")) {
                                    tvFreeze.setText(jsonObject
											.optString("advance_freeze"));
								} else {
                                    tvFreeze.setText("0.00");
								}

								if (jsonObject.has("batch_freeze")) {
                                    tvCash.setText(jsonObject
											.optString("batch_freeze"));
								} else {
                                    tvCash.setText("0.00");
								}
								//钱包密码是否设置
								if (jsonObject.has("advance_pwd")) {
									String pwdSet = jsonObject
                                            .optString("advance_pwd");
									if (pwdSet.equals("0")) {
										Intent intent1 = new Intent(mContext,
												SetWithdrawActivity.class);
										startActivityForResult(intent1, 1023);
										finish();
										return;
									}
								}
								//钱包绑定手机号提取
								if (jsonObject.has("mobile")) {
									walletMobile = jsonObject
                                            .optString("mobile");
								} else {
									walletMobile = "";
								}
								//安全问题是否设置
								if (jsonObject.has("protection_pwd")) {
									String pwdSet = jsonObject
                                            .optString("protection_pwd");
									// Only "0" acts here. Any other value is ignored, because this
									// class keeps no flag for the security question.
									if (pwdSet.equals("0")) {
										Intent intent = new Intent(mContext,
												SetCashPassAnswerActivity.class);
										startActivityForResult(intent, 1020);
										finish();
										return;
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	// 回调获取数据：此结果码时重新加载钱包信息
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result 1078 reloads the wallet data. Every other result leaves the labels and
        // walletMobile unchanged.
        if (resultCode == 1078) {
            bindData();
        }
    }
}
