/*
 * Shows the user's wallet: the balances, the frozen amounts and whether Alipay and a bank card are
 * bound. bindData fetches these through APIMemberRequest.doViewAdvance_V2 and writes them into the
 * TextViews that initViews looks up. The same response fills the shared fields walletMobile,
 * protectionPwdSet and bankInfoSet. The click listeners read these fields later to choose between
 * opening a withdrawal, binding or setup screen and showing a toast. Screens started for a result
 * trigger a fresh bindData only when they return one of three result codes.
 */
package com.alneren.android.pynoo.controllers.workbench.wallet;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.service.APIMemberRequest;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.SystemUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletMainActivity extends YCBaseFragmentActivity {

	private LinearLayout toolLayout;

	/**
	 * 可用余额
	 */
	private TextView availableAmountView;

	/**
	 * 预存款冻结金额
	 */
	private TextView freezeAmountView;

	/**
	 * 批次冻结总额
	 */
	private TextView batchFreezeAmountView;

	/**
	 * 支付宝状态，是否绑定
	 */
	private TextView alipayStatusView;

	/**
	 * 银行卡状态，是否绑定
	 */
	private TextView bankCardStatusView;

	/**
	 * 分成分享
	 */
	private TextView divideShareView;

	/**
	 * Set from the "mobile" field of each successful response and sent as the "mobile" extra to
	 * the password, binding and withdrawal screens. It stays "" until the first response arrives,
	 * and it is reset to "" when the field is absent.
	 */
	private String walletMobile = "";// 钱包绑定手机号

	@Override
	protected void bindParam(Bundle savedInstanceState) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet_main);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(
					getString(R.string.title_activity_bind_bank_card_info));

			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayOptions(
					ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
		}

		// The views must be found first, because the success callback of bindData writes straight
		// into them.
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
		// Both menu items pass walletMobile, so a tap made before bindData succeeds sends an empty
		// "mobile" extra.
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
		// Items not matched above are still passed on to the base class handling.
		return super.onOptionsItemSelected(item);
	}

	private void initViews() {
		toolLayout = (LinearLayout) findViewById(R.id.linearWorkBenchToolWalletMain);
		// An alpha of 235 out of 255 leaves the tool bar background about 92% opaque.
		toolLayout.getBackground().setAlpha(235);

		availableAmountView = (TextView) findViewById(R.id.tvAvailableForWorkBenchToolWalletMain);
		freezeAmountView = (TextView) findViewById(R.id.tvFreezeForWorkBenchToolWalletMain);
		batchFreezeAmountView = (TextView) findViewById(R.id.tvCashForWorkBenchToolWalletMain);
		TextView topUpView = (TextView) findViewById(R.id.tvTopUpForWorkBenchToolWalletMain);
		LinearLayout toolWithdrawalByAlipayLayout = (LinearLayout) findViewById(R.id.linearWithdrawalByAlipayForWorkBenchToolWalletMain);
		LinearLayout toolWithdrawalByBankCardLayout = (LinearLayout) findViewById(R.id.linearWithdrawalByBankCardForWorkBenchToolWalletMain);
		alipayStatusView = (TextView) findViewById(R.id.tvAlipayStatusForWorkBenchToolWalletMain);
		TextView bindByAlipayView = (TextView) findViewById(R.id.tvBindByAlipayForWorkBenchToolWalletMain);
		bankCardStatusView = (TextView) findViewById(R.id.tvBankCardStatusForWorkBenchToolWalletMain);
		TextView bindByBankCardView = (TextView) findViewById(R.id.tvBindByBankCardForWorkBenchToolWalletMain);
		divideShareView = (TextView) findViewById(R.id.tvDivideShareForWorkBenchToolWalletMain);

		divideShareView.setOnClickListener(divideShareClickListener); // 分成分享
		topUpView.setOnClickListener(topUpClickListener); // 充值
		toolWithdrawalByAlipayLayout
				.setOnClickListener(alipayWithdrawalClickListener); // 支付宝提现
		toolWithdrawalByBankCardLayout
				.setOnClickListener(bankCardWithdrawalClickListener); // 银行卡提现
		bindByAlipayView.setOnClickListener(bindAlipayClickListener); // 绑定支付宝
		bindByBankCardView.setOnClickListener(bindBankCardClickListener); // 绑定银行卡
	}

	// ------------------------------------------------------------------------
	// 绑定数据
	// ------------------------------------------------------------------------
	private void bindData() {
		// This progress dialog is shown until one of the two callbacks dismisses it.
		final MaterialDialog dialog = SystemUtil.showMtrlProgress(mContext);

		APIMemberRequest.doViewAdvance_V2(mContext,
				new ICHttpManager.HttpServiceRequestCallBack() {
					@Override
					public void onSuccess(Object tag, Object resultData) {
						if (null != dialog && dialog.isShowing())
							dialog.dismiss();
						if (null != resultData) {
							try {
								JSONObject jsonObject = (JSONObject) resultData;
								// A missing "advance" key, or a value whose string form is "null"
								// (which getString returns for a JSON null), shows "0.00" instead.
								if (jsonObject.has("advance")
										&& !jsonObject.getString("advance")
												.equals("null")) {
									availableAmountView.setText(jsonObject
											.optString("advance"));
								} else {
									availableAmountView.setText("0.00");
								}

								if (jsonObject.has("advance_freeze")
										&& !jsonObject.getString(
												"advance_freeze").equals("null")) {
									freezeAmountView.setText(jsonObject
											.optString("advance_freeze"));
								} else {
									freezeAmountView.setText("0.00");
								}

								// Only the exact string "1" counts as bound. Any other value or a
								// missing key shows the not-bound text. The withdrawal listeners
								// later compare this label with R.string.text_bind to decide
								// whether withdrawal is allowed.
								if (jsonObject.has("ailpay_binding")) {
									String alipayStatus = jsonObject
											.optString("ailpay_binding");
									if (alipayStatus.equals("1")) {
										alipayStatusView
												.setText(getString(R.string.text_bind));
									} else {
										alipayStatusView
												.setText(getString(R.string.text_not_bind));
									}
								} else {
									alipayStatusView
											.setText(getString(R.string.text_not_bind));
								}

								if (jsonObject.has("bank_binding")) {
									String bankStatus = jsonObject
											.optString("bank_binding");
									if (bankStatus.equals("1")) {
										bankCardStatusView
												.setText(getString(R.string.text_bind));
									} else {
										bankCardStatusView
												.setText(getString(R.string.text_not_bind));
									}
								} else {
									bankCardStatusView
											.setText(getString(R.string.text_not_bind));
								}

								// There is no "null" check here, so the label shows whatever text
								// optString returns for batch_freeze.
								if (jsonObject.has("batch_freeze")) {
									batchFreezeAmountView.setText(jsonObject
											.optString("batch_freeze"));
								} else {
									batchFreezeAmountView.setText("0.00");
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
									if (pwdSet.equals("0")) {
										Intent intent = new Intent(mContext,
												SetCashPassAnswerActivity.class);
										startActivityForResult(intent, 1020);
										finish();
										return;
									} else {
										protectionPwdSet = "1";
									}
								}
								//检测是否设置了银行卡信息，设置了则记为1，没设置则为0
								if (jsonObject.has("isset_open_bank")) {
									String bankInfo = jsonObject
											.optString("isset_open_bank");
									if (bankInfo.equals("0")) {
										bankInfoSet = "0";
									} else {
										bankInfoSet = "1";
									}
								}
							} catch (JSONException e) {
								// A JSON error is only printed. Labels written before the error
								// keep their new text, and the rest keep their old values.
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(Object tag, Object resultData) {
						// On failure the screen reports RESULT_FIRST_USER to whichever activity
						// started it, then shows the server's "message" text when a body came
						// back.
						setResult(RESULT_FIRST_USER);
						dialog.dismiss();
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
				});
	}

	// ------------------------------------------------------------------------
	// 点击充值
	// ------------------------------------------------------------------------
	private View.OnClickListener topUpClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, TopUpActivity.class);
			startActivityForResult(intent, 1018);
		}
	};

	/**
	 * 是否设置安全问题值
	 */
	private String protectionPwdSet = "";

	/**
	 * 银行卡信息是否设置，1为是，0为否
	 */
	private String bankInfoSet = "0";

	// 支付宝提现
	// 要求：必须设置 提现安全问题，否则弹出设置提现安全问题对话框
	private View.OnClickListener alipayWithdrawalClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// protectionPwdSet can only be "0" after setCashPassAnswerListener has run, since
			// bindData either finishes the screen on "0" or stores "1".
			if (protectionPwdSet.equals("0")) {
				SystemUtil.showMtrlDialogEvent(mContext, true, "",
						getString(R.string.dialog_you_not_set_password_answer),
						setCashPassAnswerListener);
			} else {
				// Binding is read back from the label text that bindData wrote. Before the first
				// response arrives, the label holds whatever the layout gives it.
				boolean isBind = alipayStatusView.getText().toString().trim()
						.equals(getString(R.string.text_bind));
				if (isBind) {
					Intent intent = new Intent(mContext,
							WithdrawalInputAmountActivity.class);
					intent.putExtra("type", "alipay");
					intent.putExtra("mobile", walletMobile);
					startActivityForResult(intent, 1019);
				} else {
					SystemUtil
							.showToast(mContext,
									getString(R.string.toast_please_first_bind_zhifubao));
				}
			}
		}
	};

	/**
	 * 前往设置安全问题
	 */
	private DialogInterface.OnClickListener setCashPassAnswerListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent intent = new Intent(mContext,
					SetCashPassAnswerActivity.class);
			startActivityForResult(intent, 1020);
			// After the setup screen is launched, the flag is set to "0". Later taps then prompt
			// again for Alipay, or do nothing for a bank card, until a reload stores "1".
			protectionPwdSet = "0";
		}
	};

	// 银行卡提现
	private View.OnClickListener bankCardWithdrawalClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Unlike the Alipay path, this returns silently, with no dialog or toast.
			if (protectionPwdSet.equals("0")) {
				return;
			}
			boolean isBind = bankCardStatusView.getText().toString().trim()
					.equals(getString(R.string.text_bind));
			if (isBind) {
				// A card is bound but the bank details are incomplete, so the user gets a toast
				// and the bank info screen opens instead of the withdrawal screen.
				if (bankInfoSet.equals("0")) {
					SystemUtil.showToast(mContext,
							getString(R.string.toast_you_bank_info_insufficient));
					Intent intentBank = new Intent(mContext,
							BindBankCardInfoActivity.class);
					intentBank.putExtra("mobile", walletMobile);
					startActivityForResult(intentBank,
							1022);
					return;
				}

				Intent intent = new Intent(mContext,
						WithdrawalInputAmountActivity.class);
				intent.putExtra("type", "bankcard");
				intent.putExtra("mobile", walletMobile);
				startActivityForResult(intent, 1019);
			} else {
				SystemUtil.showToast(mContext,
						getString(R.string.toast_first_bind_bank_cart));
			}
		}
	};

	// 绑定支付宝
	private View.OnClickListener bindAlipayClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, BindAlipayInfoActivity.class);
			intent.putExtra("mobile", walletMobile);
			startActivityForResult(intent, 1021);
		}
	};

	// 绑定银行卡
	private View.OnClickListener bindBankCardClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, BindBankCardInfoActivity.class);
			intent.putExtra("mobile", walletMobile);
			startActivityForResult(intent, 1022);
		}
	};

	// 分成分享
	private View.OnClickListener divideShareClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Started without a result, so coming back from the share screen never reloads the
			// wallet data.
			Intent intent = new Intent(mContext, ChairShopDivideActivity.class);
			startActivity(intent);
		}
	};

	// 回调获取数据：这些结果码时重新加载钱包信息
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result codes 1031, 1030 and 1062 reload the wallet. Any other result, including a
		// cancelled screen, leaves the shown values and flags as they are.
		if (resultCode == 1031) {
			bindData();
		} else if (resultCode == 1030) {
			bindData();
		} else if (resultCode == 1062) {
			bindData();
		}
	}
}
