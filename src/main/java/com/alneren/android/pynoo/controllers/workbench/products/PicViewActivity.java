/*
 * Shows a list of picture URLs one at a time in a ViewFlipper, with a page counter and a row of
 * indicator dots, and lets the user swipe between them in a loop and delete them. bindParam
 * supplies the start position, the list and the "isProductSource" flag. initPages builds one image
 * page and one dot per picture, and updateIndicators keeps position in range, highlights its dot
 * and loads the current and neighboring images. Leaving by back or up, or deleting the last
 * picture, returns result 1033 with the remaining list in the "pics" extra. When isProductSource
 * is "true", the menu items are hidden and deleting does nothing.
 */
package com.alneren.android.pynoo.controllers.workbench.products;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class PicViewActivity extends YCBaseFragmentActivity {

    public static String TAG = "PicViewActivity";

    /**
     * Fed by onTouchEvent; of its callbacks only onFling changes pages.
     */
    protected GestureDetector gdMain = null;
    private TextView positionText;
    private TextView countText;
    private ViewFlipper flipper;
    private LinearLayout indicatorLayout;

    /**
     * Compared with the string "true"; any other value allows deletion.
     */
    private String isProductSource = "";

    /**
     * Zero-based index of the shown picture; the counter shows it plus one.
     */
    private int position = 0;
    private ArrayList<String> pics = null;
    /**
     * Bitmaps keyed by picture URL; updateIndicators recycles and drops the entries for pages more
     * than one step from the current one.
     */
    protected HashMap<String, Bitmap> bmpImages = new HashMap<String, Bitmap>();

    class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            Log.d("onDownd", e.toString());
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A missing or empty list makes every fling a no-op.
            if (pics == null || pics.size() == 0) {
                return true;
            }
            // Needs at least 50 px of horizontal travel: a fling from x=300 to x=220 moves -80 and
            // shows the next page, while one ending at x=270 moves -30 and does nothing. Vertical
            // travel is ignored.
            if (e2.getX() - e1.getX() >= 50) {

                // 手势向右滑动
                showPreviousPage();
            } else if (e2.getX() - e1.getX() <= -50) {

                // 手势向左滑动
                showNextPage();
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            Log.d("onLongPress", e.toString());
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            Log.d("onScroll", e1.toString());
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            Log.d("onShowPress", e.toString());
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Log.d("onSingleTapUp", e.toString());
            return true;
        }

    }

    private void bindData() {
        // With no pictures the counter reads 0 of 0 and no pages are built.
        if (this.pics == null || this.pics.size() == 0) {
            this.positionText.setText("0");
            this.countText.setText("0");
        } else {
            this.countText.setText(String.valueOf(pics.size()));
            this.initPages();
        }
    }

    private void showNextPage() {
        /* 设置切换动画，从右边进入，左边退出 */
        flipper.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.com_cj5260_common_right_in));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.com_cj5260_common_left_out));
        flipper.showNext();
        // position may reach pics.size() here; updateIndicators wraps it to 0, just as showNext
        // wraps the flipper from its last child to its first.
        position++;
        updateIndicators();
    }

    private void showPreviousPage() {
        /* 设置切换动画，从左边进入，右边退出 */
        flipper.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.com_cj5260_common_left_in));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.com_cj5260_common_right_out));
        flipper.showPrevious();
        // May become -1 here; updateIndicators wraps it to the last index.
        position--;
        updateIndicators();
    }

    private void updateIndicators() {
        // Wraps position the same way the flipper loops: with 3 pictures, -1 becomes 2 and 3
        // becomes 0.
        if (position < 0) {
            position = pics.size() - 1;
        } else if (position > pics.size() - 1) {
            position = 0;
        }
        positionText.setText(String.valueOf(position + 1));

        // Expects one dot per picture in indicatorLayout, which initPages and deleteCurrentPic
        // keep in step with the list.
        for (int i = 0; i < pics.size(); i++) {
            ImageView iv = (ImageView) indicatorLayout.getChildAt(i);
            if (i == position) {
                iv.setImageResource(R.drawable.self_common_selector_tab_list_position_bg_selected);
            } else {
                iv.setImageResource(R.drawable.self_common_selector_tab_list_position_bg_normal);
            }
        }

        for (int i = 0; i < flipper.getChildCount(); i++) {
            // circular distance between page i and the current page
            int distance = Math.min(i, position) + pics.size() - Math.max(i, position);
            // Takes the shorter of the direct and wrap-around distances: with 5 pages, i=0 and
            // position=4 give direct 4 and wrap 0+5-4=1, so page 0 counts as a neighbor and is
            // loaded.
            distance = Math.abs(i - position) < distance ? Math.abs(i - position) : distance;
            // The current page and the pages on either side are loaded through ImageLoader unless
            // a bitmap is already stored for their URL.
            if (distance <= 1 && !bmpImages.containsKey(pics.get(i))) {
                ImageView iv = (ImageView) flipper.getChildAt(i);
                ImageLoader.getInstance().displayImage(pics.get(i), iv);
            } else if (distance > 1 && bmpImages.containsKey(pics.get(i))) {
                try {
                    ImageView iv = (ImageView) flipper.getChildAt(i);
                    // The page tag is its URL, set in initPages; the page is reset to the gallery
                    // placeholder before its stored bitmap is recycled.
                    if (bmpImages.containsKey(iv.getTag().toString())) {

                        Bitmap b = bmpImages.get(iv.getTag().toString());
                        try {
                            iv.setImageResource(android.R.drawable.ic_menu_gallery);
                        } catch (Exception err) {
                            Log.e(TAG, err.getMessage());
                        } finally {
                            b.recycle();
                        }
                    }
                } catch (Exception err) {
                    Log.e(TAG, err.getMessage());
                } finally {
                    // The entry is dropped even when resetting the page threw.
                    bmpImages.remove(pics.get(i));
                }
            }
        }
    }

    @Override
    protected void bindParam(Bundle bundle) {
        // Missing keys keep the defaults: position 0, pics null, isProductSource empty.
        if (bundle != null) {
            if(bundle.containsKey("position")) {
                position = bundle.getInt("position");
            }
            if(bundle.containsKey("pics")) {
                pics = bundle.getStringArrayList("pics");
            }
            if(bundle.containsKey("isProductSource")) {
                isProductSource = bundle.getString("isProductSource");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_view);
        if(getSupportActionBar() != null){
            getSupportActionBar().setTitle(getString(R.string.title_activity_pic_view));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        initViews();
        bindData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.pic_view, menu);
        // Hides every item for product pictures, so the delete action never appears for them.
        if (isProductSource.equals("true")) {
            for (int i = 0; i< menu.size(); i++) {
                menu.getItem(i).setVisible(false);
            }
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent data = new Intent();
            // Returns the current list, which reflects any deletions, with result 1033.
            data.putExtra("pics", pics);
            setResult(1033, data);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.tvDeleteForPicView) {
            new AlertDialog.Builder(mContext).setMessage(getString(R.string.text_is_delete_pic)).setPositiveButton(getString(R.string.text_sure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteCurrentPic();
                }
            }).setNegativeButton(getString(R.string.text_cancel), null).show();
            return true;
        }
        // Up sets the same result as back, then falls through to the default handling.
        if (item.getItemId() == android.R.id.home) {
            Intent data = new Intent();
            data.putExtra("pics", pics);
            setResult(1033, data);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gdMain.onTouchEvent(event);
    }

    private void initPages() {
        for (int i = 0; i < pics.size(); i++) {
            try {
                ImageView iv = new ImageView(mContext);
                // The URL tag lets updateIndicators find this page's entry in bmpImages.
                iv.setTag(pics.get(i));
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                iv.setImageResource(android.R.drawable.ic_menu_gallery);
                LinearLayout.LayoutParams flp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                flipper.addView(iv, flp);

                ImageView indicator = new ImageView(mContext);
                indicator.setPadding(10, 10, 10, 10);
                indicator.setImageResource(R.drawable.self_common_selector_tab_list_position_bg_normal);
                // Each dot is 10 px wide, with 10 px padding on every side.
                LinearLayout.LayoutParams ilp = new LinearLayout.LayoutParams(10, LinearLayout.LayoutParams.MATCH_PARENT);
                indicatorLayout.addView(indicator, ilp);
            } catch (Exception err) {
                Log.e(TAG, err.getMessage());
            }
        }
        // Advances the flipper once per step up to position to show the starting picture, ignoring
        // any error; updateIndicators then highlights that dot and loads the nearby images.
        for (int i = 0; i < position; i++) {
            try {
                flipper.showNext();
            } catch (Exception err) {}
        }
        updateIndicators();
    }

    private void deleteCurrentPic() {

        if (!isProductSource.equals("true")) {
            // Deleting the only picture empties the list, returns it with result 1033 and closes
            // the screen.
            if (flipper.getChildCount() == 1) {
                pics.clear();
                Intent data = new Intent();
                data.putExtra("pics", pics);
                setResult(1033, data);
                finish();
        }
        else {
            /* 设置切换动画，从右边进入，左边退出 */
            flipper.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.com_cj5260_common_right_in));
            flipper.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.com_cj5260_common_left_out));
            // Animates a step forward, then removes the deleted page and shows the one that now
            // has its index, wrapping to the first page when the last was removed: with 3 pages
            // and position 2, 2 % 2 = 0.
            flipper.showNext();
            flipper.removeViewAt(position);
            flipper.setDisplayedChild(position % flipper.getChildCount());
            // The list and the dots lose the same index as the flipper, so all three stay aligned;
            // updateIndicators then wraps position, from 2 to 0 when two pictures remain.
            pics.remove(position);
            indicatorLayout.removeViewAt(position);
            countText.setText(String.valueOf(pics.size()));
            updateIndicators();
           }
        }
    }

    private void initViews() {
        // Must run before bindData, which uses the flipper, the counter texts and the dot layout.
        gdMain = new GestureDetector(this, new GestureListener());
        positionText = (TextView) findViewById(R.id.tvNowPositionForProductPicViewAC);
        countText = (TextView) findViewById(R.id.tvCountForProductPicViewAC);
        flipper = (ViewFlipper) findViewById(R.id.vfMainForProductPicViewAC);
        indicatorLayout = (LinearLayout) findViewById(R.id.llPositionForProductPicViewAC);
    }

}
