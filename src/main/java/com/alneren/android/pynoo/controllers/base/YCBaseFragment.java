/*
 * mContext is set in onAttach, so it is null before the fragment is attached and must not be used
 * earlier, such as in a constructor.
 */
package com.alneren.android.pynoo.controllers.base;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments: mContext is the host activity.
 */
public class YCBaseFragment extends Fragment {

    public Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }
}
