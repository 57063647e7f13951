/*
 * Shows the shopping cart by placing a CartFragment into the frame of activity_cart, under an
 * action bar with a title and an up arrow. When a screen started from here returns result code
 * 1052, the activity forwards that same code with an empty Intent to its own caller and closes.
 */
package com.alneren.android.pynoo.controllers.sourcecenter;

import android.content.Intent;
import android.os.Bundle;

import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.controllers.cart.CartFragment;

public class CartActivity extends YCBaseFragmentActivity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent Data) {

        // Only 1052 is acted on; other result codes, the request code and the returned data are
        // ignored.
        if (resultCode == 1052) {
            Intent mIntent = new Intent();
            setResult(1052, mIntent);
            finish();
        }
    }

    @Override
    protected void bindParam(Bundle savedInstanceState) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.title_activity_cart));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // On recreation the fragment manager restores the existing fragment, so adding only
        // without saved state keeps a single CartFragment in the frame.
        if (savedInstanceState == null) {
            CartFragment cartFragment = new CartFragment();

            getSupportFragmentManager().beginTransaction().add(R.id.frame_cart_layout, cartFragment).commit();
        }
    }

}
