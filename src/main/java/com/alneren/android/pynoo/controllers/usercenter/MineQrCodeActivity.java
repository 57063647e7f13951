package com.alneren.android.pynoo.controllers.usercenter;

import android.os.Bundle;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;

/** 我的推广二维码: shows the member's promotion QR code picture from the extra "qrCodeUrl". */
public class MineQrCodeActivity extends YCBaseFragmentActivity {

    private String qrCodeUrl = "";

    @Override
    protected void bindParam(Bundle bundle) {
        if (bundle != null && bundle.containsKey("qrCodeUrl")) {
            qrCodeUrl = bundle.getString("qrCodeUrl");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_qr_code);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.title_activity_mine_qr_code));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        ImageView qrCodeView = (ImageView) findViewById(R.id.ivQrCodeForMine);
        ImageLoader.getInstance().displayImage(qrCodeUrl, qrCodeView);
    }
}
