/*
 * Shows a swipeable preview of pictures passed in the intent's "picList" extra, starting at the
 * "index" extra, and lets the user ask for the shown picture to be removed. The activity only
 * hosts PreviewFragment, which reads the intent, builds the pager with ImagePagerAdapter, and
 * returns the chosen index as the activity result.
 */
package com.alneren.android.pynoo.controllers.workbench.products;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.autoscrollviewpager.AutoScrollViewPager;
import com.alneren.android.pynoo.autoscrollviewpager.RecyclingPagerAdapter;
import com.alneren.android.pynoo.controllers.base.YCBaseFragment;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.utils.SystemUtil;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public class PicPreviewActivity extends YCBaseFragmentActivity {

    PreviewFragment previewFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_preview);
        // Added only on a fresh start, because after recreation the fragment manager restores the
        // existing fragment and adding it again would stack a second copy; previewFragment is
        // assigned only here, so it stays null after a recreation.
        if (savedInstanceState == null) {
            previewFragment = new PreviewFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, previewFragment).commit();
        }
    }

    @Override
    protected void bindParam(Bundle bundle) {
    }

    public static class PreviewFragment extends YCBaseFragment {

        private AutoScrollViewPager viewPager;
        private CirclePageIndicator indicator;
        private ArrayList<String> picList;
        private int index;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (null != actionBar) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            Intent intent = getActivity().getIntent();
            // Without a "picList" extra the list stays null, index stays 0 and no menu is added,
            // so the remove action is unavailable.
            if (null != intent && null != intent.getStringArrayListExtra("picList")) {
                this.picList = intent.getStringArrayListExtra("picList");
                // index becomes -1 when a list is sent without an "index" extra.
                this.index = intent.getIntExtra("index", -1);
                setHasOptionsMenu(true);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_preview, container, false);
            viewPager = (AutoScrollViewPager) view.findViewById(R.id.previewViewPager);
            indicator = (CirclePageIndicator) view.findViewById(R.id.previewIndicator);
            // The pager and indicator must be found before setupPager sets the adapter and the
            // starting page.
            setupPager();
            return view;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            inflater.inflate(R.menu.pic_preview, menu);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_remove_pic:
                    // The fragment does not change the list. It returns the index of the page
                    // shown with result -1 (RESULT_OK), and the caller removes that picture.
                    SystemUtil.showMtrlDialogEvent(mContext, "删除图片", "确定删除图片？", getString(R.string.button_confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent();
                            intent.putExtra("index", viewPager.getCurrentItem());
                            getActivity().setResult(-1, intent);
                            getActivity().finish();
                        }
                    });
                    return true;
            }
            return super.onOptionsItemSelected(item);
        }

        private void setupPager() {
            // A second call reuses the existing adapter and only refreshes it.
            if (viewPager.getAdapter() == null) {
                viewPager.setAdapter(new ImagePagerAdapter());
            } else {
                viewPager.getAdapter().notifyDataSetChanged();
            }
            // The dot indicator is attached only with two or more pictures, so a single picture
            // shows none.
            if (null != this.picList && this.picList.size() > 1) {
                indicator.setViewPager(viewPager);
            }
            // Selects the starting page taken from the intent.
            viewPager.setCurrentItem(index);
        }

        private class ImagePagerAdapter extends RecyclingPagerAdapter {

            @Override
            public int getCount() {
                // picList stays null when the intent carries no picture list; the pager is then empty.
                return null == picList ? 0 : picList.size();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup container) {
                ViewHolder vh;
                // New views are bare ImageViews that carry their holder in the tag; recycled views
                // get the holder back from the tag.
                if (convertView == null) {
                    vh = new ViewHolder();
                    convertView = vh.imageView = new ImageView(mContext);
                    convertView.setTag(vh);
                } else {
                    vh = (ViewHolder) convertView.getTag();
                }
                if (null != picList) {
                    String url = picList.get(position);
                    // A URL containing the storage string is read as a local file path and decoded
                    // directly with BitmapFactory; any other URL is loaded through ImageLoader.
                    if (url.contains(getString(R.string.storage))) {
                        Bitmap originBitmap = BitmapFactory.decodeFile(url);
                        vh.imageView.setImageBitmap(originBitmap);
                    } else {
                        ImageLoader.getInstance().displayImage(picList.get(position), vh.imageView);
                    }
                }
                return convertView;
            }

            private class ViewHolder {
                private ImageView imageView;
            }
        }
    }
}
