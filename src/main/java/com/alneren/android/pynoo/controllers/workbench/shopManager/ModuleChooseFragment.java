/*
 * Inflates a chooser layout and shows one option row picked by the integer "moduleType" argument.
 * Each option opens an editing activity with the same request code. When any such activity returns
 * RESULT_OK, its result intent is handed on unchanged to the host activity, which then finishes,
 * so a successful choice closes the whole chooser screen.
 */
package com.alneren.android.pynoo.controllers.workbench.shopManager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.alneren.android.pynoo.Constants;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragment;

public class ModuleChooseFragment extends YCBaseFragment {

    /**
     * These fields are null until ButterKnife.bind runs in onCreateView, so nothing may touch them
     * before the view is created.
     */
    @Bind(R.id.lyGoods) View lyGoods;
    @Bind(R.id.ivBig) View ivBig;
    @Bind(R.id.ivSecond) View ivSecond;
    @Bind(R.id.lyAdv) View lyAdv;
    @Bind(R.id.lyEvent) View lyEvent;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only RESULT_OK is acted on, and requestCode is not checked, so a cancelled editor leaves
        // the chooser open for another pick.
        if (resultCode == Activity.RESULT_OK) {
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mudule_choose, container, false);
        ButterKnife.bind(this, view);

        // getInt returns 0 when the key is absent, and 0 matches none of the checks below, so all
        // three rows are hidden.
        int moduleType = getArguments().getInt("moduleType");

        // At most one row is visible: for example, moduleType 4 shows lyGoods and hides lyAdv and
        // lyEvent. ivBig and ivSecond keep the visibility the layout gives them.
        lyAdv.setVisibility(moduleType == 3 ? View.VISIBLE : View.GONE);
        lyEvent.setVisibility(moduleType == 5 ? View.VISIBLE : View.GONE);
        lyGoods.setVisibility(moduleType == 4 ? View.VISIBLE : View.GONE);

        lyAdv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, AdvertisementActivity.class);
                // Every option uses the ordinal of ADD_MOULD as its request code, so
                // onActivityResult cannot tell the options apart and treats them all alike.
                startActivityForResult(intent, Constants.RequestCodes.ADD_MOULD.ordinal());
            }
        });

        ivBig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // ivBig and ivSecond open the same activity with newAdd true and differ only in
                // the template value, 1 here and 2 below.
                intent.putExtra("newAdd", true);
                intent.putExtra("template", 1);
                intent.setClass(mContext, GoodsShowActivity.class);
                startActivityForResult(intent, Constants.RequestCodes.ADD_MOULD.ordinal());
            }
        });

        ivSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("newAdd", true);
                intent.putExtra("template", 2);
                intent.setClass(mContext, GoodsShowActivity.class);
                startActivityForResult(intent, Constants.RequestCodes.ADD_MOULD.ordinal());
            }
        });

        lyEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, EditEventActivity.class);
                startActivityForResult(intent, Constants.RequestCodes.ADD_MOULD.ordinal());
            }
        });
        return view;
    }
}
