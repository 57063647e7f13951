package com.alneren.android.pynoo.controllers.workbench.refund;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.models.SourceCenterRefundOrder;
import com.alneren.android.pynoo.models.base.ICGson;
import com.alneren.android.pynoo.service.ApiShopRefundRequest;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.StringUtil;
import com.alneren.android.pynoo.utils.SystemUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 工作台-退款单: the seller's refund and return applications, open (type 1) or closed (type 2).
 * A new application ("ready") can be agreed or refused, goods the buyer sent back ("sent") can be
 * marked as received; a row opens its detail (OrderWorkRefundInfoActivity).
 */
public class RefundListActivity extends YCBaseFragmentActivity {

    private UltimateRecyclerView recyclerView;
    private MaterialDialog progressDialog;
    private RefundAdapter adapter;
    private ArrayList<SourceCenterRefundOrder> refunds = new ArrayList<>();

    /** 1 open applications, 2 closed ones. */
    private int refundType = 1;
    /** Start row of the next request; 0 replaces the list. */
    private int offset = 0;
    private boolean dataChanged = false;

    @Override
    protected void bindParam(Bundle bundle) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_list);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.text_refund_or_back_goods));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        initViews();
        loadRefunds();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 8888 refreshes the workbench summary when an application was handled here.
        if (item.getItemId() == android.R.id.home && dataChanged) {
            setResult(8888);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        offset = 0;
        loadRefunds();
    }

    private void initViews() {
        ((RadioGroup) findViewById(R.id.rgTypeForRefundList)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                refundType = checkedId == R.id.rbClosedForRefundList ? 2 : 1;
                offset = 0;
                refunds.clear();
                loadRefunds();
            }
        });

        recyclerView = (UltimateRecyclerView) findViewById(R.id.ultimate_recycler_view);
        recyclerView.enableLoadmore();
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        offset = 0;
                        loadRefunds();
                    }
                }, 500);
            }
        });
        recyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, int maxLastVisiblePosition) {
                offset = refunds.size();
                loadRefunds();
            }
        });
    }

    private void loadRefunds() {
        final int off = offset;
        if (off == 0 && refunds.size() == 0) {
            showProgress();
        }
        ApiShopRefundRequest.getRefundList(mContext, refundType, off, 10, new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onSuccess(Object tag, Object result) {
                hideProgress();
                JSONArray array = (JSONArray) result;
                if (off == 0) {
                    refunds.clear();
                }
                if (array.optJSONObject(0) != null) {
                    List<SourceCenterRefundOrder> list = ICGson.getInstance().fromJson(array.toString(),
                            new TypeToken<List<SourceCenterRefundOrder>>() {
                            }.getType());
                    refunds.addAll(list);
                }
                if (refunds.size() == 0) {
                    recyclerView.showEmptyView();
                } else {
                    recyclerView.hideEmptyView();
                }
                refreshAdapter();
                // A full page of 10 may have more behind it.
                if (array.length() == 10) {
                    SystemUtil.setLoadMoreView(mContext, recyclerView);
                } else {
                    recyclerView.disableLoadmore();
                }
            }

            @Override
            public void onFailure(Object tag, Object result) {
                hideProgress();
                refreshAdapter();
                recyclerView.disableLoadmore();
                showError(result);
            }
        });
    }

    /** Shared ending of the agree / refuse / received calls: reload on success, message on failure. */
    private ICHttpManager.HttpServiceRequestCallBack actionCallBack() {
        showProgress();
        return new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onSuccess(Object tag, Object result) {
                hideProgress();
                SystemUtil.showToast(mContext, R.string.text_success);
                dataChanged = true;
                offset = 0;
                loadRefunds();
            }

            @Override
            public void onFailure(Object tag, Object result) {
                hideProgress();
                showError(result);
            }
        };
    }

    private void showError(Object result) {
        String message = null;
        if (result != null) {
            message = ((JSONObject) result).optString("message");
        }
        SystemUtil.showMtrlDialog(mContext, getString(R.string.error_get_message_failed), message);
    }

    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = SystemUtil.showMtrlProgress(mContext);
        } else {
            progressDialog.show();
        }
    }

    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void refreshAdapter() {
        if (adapter == null) {
            adapter = new RefundAdapter();
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private View.OnClickListener detailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, OrderWorkRefundInfoActivity.class);
            intent.putExtra("refund_id", v.getTag().toString());
            startActivityForResult(intent, 0);
        }
    };

    private View.OnClickListener agreeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            new AlertDialog.Builder(mContext)
                    .setMessage(getString(R.string.wb_refund_agree_confirm))
                    .setPositiveButton(getString(R.string.text_sure), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ApiShopRefundRequest.userAgreeRefund(mContext, v.getTag().toString(), actionCallBack());
                        }
                    })
                    .setNegativeButton(getString(R.string.text_cancel), null)
                    .show();
        }
    };

    private View.OnClickListener refuseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            final EditText reasonInput = new EditText(mContext);
            reasonInput.setHint(getString(R.string.wb_refund_refuse_hint));
            new AlertDialog.Builder(mContext)
                    .setTitle(getString(R.string.wb_refund_refuse))
                    .setView(reasonInput)
                    .setPositiveButton(getString(R.string.text_sure), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ApiShopRefundRequest.userCancelRefund(mContext, v.getTag().toString(),
                                    reasonInput.getText().toString().trim(), actionCallBack());
                        }
                    })
                    .setNegativeButton(getString(R.string.text_cancel), null)
                    .show();
        }
    };

    private View.OnClickListener receivedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            new AlertDialog.Builder(mContext)
                    .setMessage(getString(R.string.wb_refund_received_confirm))
                    .setPositiveButton(getString(R.string.text_sure), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ApiShopRefundRequest.userReceived(mContext, v.getTag().toString(), actionCallBack());
                        }
                    })
                    .setNegativeButton(getString(R.string.text_cancel), null)
                    .show();
        }
    };

    private class RefundAdapter extends UltimateViewAdapter {

        @Override
        public int getAdapterItemCount() {
            return refunds.size();
        }

        @Override
        public long generateHeaderId(int position) {
            return 0;
        }

        @Override
        public RecyclerView.ViewHolder getViewHolder(View view) {
            return new UltimateRecyclerviewViewHolder(view);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_refund_workbench, null);
            v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (position >= refunds.size()) {
                return;
            }
            ViewHolder h = (ViewHolder) holder;
            SourceCenterRefundOrder refund = refunds.get(position);
            String id = refund.getRefund_id();
            h.idText.setText(id);
            h.statusText.setText(refund.getStatus_desc());
            ImageLoader.getInstance().displayImage(refund.getPic(), h.picView);
            h.nameText.setText(refund.getName());
            h.specText.setText(StringUtil.isEmpty(refund.getSpec()) ? getString(R.string.text_not_spec) : refund.getSpec());
            h.priceText.setText(String.format("¥%s", refund.getMoney()));
            h.countText.setText(String.format("%s%s", getString(R.string.text_ride), refund.getNums()));
            h.typeText.setText("1".equals(refund.getRefund_type()) ? getString(R.string.wb_order_refund) : getString(R.string.wb_order_return));
            h.amountText.setText(String.format("¥%s", refund.getRefund_money()));

            // ready: the seller answers the application; sent: the buyer sent the goods back.
            boolean ready = "ready".equals(refund.getStatus());
            boolean sent = "sent".equals(refund.getStatus());
            h.actionLayout.setVisibility(ready || sent ? View.VISIBLE : View.GONE);
            h.agreeButton.setVisibility(ready ? View.VISIBLE : View.GONE);
            h.refuseButton.setVisibility(ready ? View.VISIBLE : View.GONE);
            h.receivedButton.setVisibility(sent ? View.VISIBLE : View.GONE);
            h.agreeButton.setTag(id);
            h.refuseButton.setTag(id);
            h.receivedButton.setTag(id);
            h.agreeButton.setOnClickListener(agreeClickListener);
            h.refuseButton.setOnClickListener(refuseClickListener);
            h.receivedButton.setOnClickListener(receivedClickListener);
            h.itemLayout.setTag(id);
            h.itemLayout.setOnClickListener(detailClickListener);
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            return null;
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            LinearLayout itemLayout;
            TextView idText;
            TextView statusText;
            ImageView picView;
            TextView nameText;
            TextView specText;
            TextView priceText;
            TextView countText;
            TextView typeText;
            TextView amountText;
            LinearLayout actionLayout;
            Button agreeButton;
            Button refuseButton;
            Button receivedButton;

            ViewHolder(View itemView) {
                super(itemView);
                itemLayout = (LinearLayout) itemView.findViewById(R.id.linearItemForRefundListItem);
                idText = (TextView) itemView.findViewById(R.id.tvRefundIdForRefundListItem);
                statusText = (TextView) itemView.findViewById(R.id.tvStatusForRefundListItem);
                picView = (ImageView) itemView.findViewById(R.id.ivPicForRefundListItem);
                nameText = (TextView) itemView.findViewById(R.id.tvNameForRefundListItem);
                specText = (TextView) itemView.findViewById(R.id.tvSpecForRefundListItem);
                priceText = (TextView) itemView.findViewById(R.id.tvPriceForRefundListItem);
                countText = (TextView) itemView.findViewById(R.id.tvCountForRefundListItem);
                typeText = (TextView) itemView.findViewById(R.id.tvTypeForRefundListItem);
                amountText = (TextView) itemView.findViewById(R.id.tvAmountForRefundListItem);
                actionLayout = (LinearLayout) itemView.findViewById(R.id.linearActionForRefundListItem);
                agreeButton = (Button) itemView.findViewById(R.id.btAgreeForRefundListItem);
                refuseButton = (Button) itemView.findViewById(R.id.btRefuseForRefundListItem);
                receivedButton = (Button) itemView.findViewById(R.id.btReceivedForRefundListItem);
            }
        }
    }
}
