package com.alneren.android.pynoo.controllers.workbench.wallet;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.alneren.android.pynoo.Constants;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.models.Accounts;
import com.alneren.android.pynoo.models.base.ICGson;
import com.alneren.android.pynoo.service.APIMemberRequest;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.SystemUtil;
import com.alneren.android.pynoo.utils.UtilsMD5;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** 账户管理: lists, adds, modifies and (after the wallet password) removes the wallet's payout accounts. */
public class AccountManageActivity extends YCBaseFragmentActivity {

    private List<Accounts> accounts = new ArrayList<>();
    private AccountAdapter adapter = new AccountAdapter();
    private TextView emptyView;

    @Override
    protected void bindParam(Bundle extras) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_manage);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.title_activity_account_manage);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        initViews();
        bindData();
    }

    private void initViews() {
        ListView listView = (ListView) findViewById(R.id.lvAccountsForAccountManage);
        emptyView = (TextView) findViewById(R.id.tvEmptyForAccountManage);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                SystemUtil.showDialogListEvent(mContext, null, R.array.account_manage_items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == Constants.AccountManageList.Choose_Modify_Account) {
                            modifyAccount(accounts.get(position));
                        } else if (which == Constants.AccountManageList.Choose_Remove_Bind) {
                            Dialog passDialog = new InputPassDialog(mContext, accounts.get(position), position, removeListener);
                            passDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            passDialog.show();
                        }
                    }
                });
            }
        });
        findViewById(R.id.tvAddAlipayForAccountManage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(mContext, AddAlipayAccountActivity.class),
                        Constants.RequestCode.AddAlipayAccount);
            }
        });
        findViewById(R.id.tvAddBankForAccountManage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card number is looked up first; BindBankCardAccountActivity comes back here with CLEAR_TOP.
                startActivity(new Intent(mContext, BankNumberQueryActivity.class));
            }
        });
    }

    private void modifyAccount(Accounts account) {
        Intent intent = new Intent(mContext, "2".equals(account.getType())
                ? AddBankAccountActivity.class : AddAlipayAccountActivity.class);
        intent.putExtra("account", account);
        startActivityForResult(intent, "2".equals(account.getType())
                ? Constants.RequestCode.AddBankAccount : Constants.RequestCode.AddAlipayAccount);
    }

    private void bindData() {
        final MaterialDialog progressDialog = SystemUtil.showMtrlProgress(mContext);
        APIMemberRequest.advanceAccounts(mContext, new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onSuccess(Object tag, Object data) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                accounts.clear();
                JSONArray array = data == null ? null : ((JSONObject) data).optJSONArray("accounts");
                if (array != null) {
                    Type type = new TypeToken<List<Accounts>>() {
                    }.getType();
                    List<Accounts> list = ICGson.getInstance().fromJson(array.toString(), type);
                    accounts.addAll(list);
                }
                emptyView.setVisibility(accounts.isEmpty() ? View.VISIBLE : View.GONE);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Object tag, Object data) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                String message = null;
                if (data != null) {
                    message = ((JSONObject) data).optString("message");
                }
                SystemUtil.showMtrlDialog(mContext, getString(R.string.error_get_message_failed), message);
            }
        });
    }

    /**
     * The password is checked first; only then is the account removed.
     */
    private InputPassDialog.LeaveMyDialogListener removeListener = new InputPassDialog.LeaveMyDialogListener() {
        @Override
        public void callback(final Dialog dialog, final Accounts account, int position, String pass) {
            final MaterialDialog progressDialog = SystemUtil.showMtrlProgress(mContext);
            APIMemberRequest.checkAdvancePwd(mContext, UtilsMD5.Md5(pass), new ICHttpManager.HttpServiceRequestCallBack() {
                @Override
                public void onSuccess(Object tag, Object data) {
                    dialog.dismiss();
                    ICHttpManager.HttpServiceRequestCallBack removed = new ICHttpManager.HttpServiceRequestCallBack() {
                        @Override
                        public void onSuccess(Object tag, Object data) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            bindData();
                        }

                        @Override
                        public void onFailure(Object tag, Object data) {
                            showFailure(progressDialog, data);
                        }
                    };
                    if ("2".equals(account.getType())) {
                        APIMemberRequest.deleteBankAccount(mContext, account.getAccount_id(), removed);
                    } else {
                        APIMemberRequest.deleteAlipayAccount(mContext, account.getAccount_id(), removed);
                    }
                }

                @Override
                public void onFailure(Object tag, Object data) {
                    showFailure(progressDialog, data);
                }
            });
        }
    };

    private void showFailure(MaterialDialog progressDialog, Object data) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        String message = null;
        if (data != null) {
            message = ((JSONObject) data).optString("message");
        }
        SystemUtil.showMtrlDialog(mContext, getString(R.string.error_remove_account), message);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both account forms finish with 1099 after a save.
        if (resultCode == Constants.RequestCode.AddBankAccount) {
            bindData();
        }
    }

    private class AccountAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return accounts.size();
        }

        @Override
        public Object getItem(int position) {
            return accounts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_item_account, parent, false);
            }
            Accounts account = accounts.get(position);
            String id = account.getAccount_id() == null ? "" : account.getAccount_id();
            TextView accountView = (TextView) convertView.findViewById(R.id.tvAccountForAccountManageItem);
            TextView nameView = (TextView) convertView.findViewById(R.id.tvNameForAccountManageItem);
            if ("2".equals(account.getType())) {
                accountView.setText(getString(R.string.text_account_bank, account.getBank_name(),
                        id.length() >= 4 ? id.substring(id.length() - 4) : id));
            } else {
                accountView.setText(getString(R.string.text_account_alipay, id));
            }
            nameView.setText(account.getReal_name());
            return convertView;
        }
    }
}
