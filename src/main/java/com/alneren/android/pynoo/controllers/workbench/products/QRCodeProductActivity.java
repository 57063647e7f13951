package com.alneren.android.pynoo.controllers.workbench.products;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.alneren.android.pynoo.Constants;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows a shop product's QR code ("qrcode" image URL) with its picture, name and page link, for
 * customers to scan.
 */
public class QRCodeProductActivity extends YCBaseFragmentActivity {

    private String productId = "";
    private String qrcode = "";
    private String productName = "";
    private String pic = "";

    @Override
    protected void bindParam(Bundle extras) {
        if (extras != null) {
            productId = extras.getString("id", "");
            qrcode = extras.getString("qrcode", "");
            productName = extras.getString("productName", "");
            pic = extras.getString("pic", "");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_product);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.title_activity_qrcode_product);
        }
        ((TextView) findViewById(R.id.tvProductNameForQRCodeProduct)).setText(productName);
        ((TextView) findViewById(R.id.tvUrlForQRCodeProduct)).setText(Constants.URL.BaseUrl + "/goods/" + productId + "/");
        ImageLoader.getInstance().displayImage(pic, (ImageView) findViewById(R.id.ivProductPicForQRCodeProduct));
        ImageLoader.getInstance().displayImage(qrcode, (ImageView) findViewById(R.id.ivQRCodeForQRCodeProduct));
    }
}
