/*
 * An activity that lets the user crop an image file. It reads the source path, the output path,
 * the target size and the isLongRect flag from the intent. It decodes a downsampled bitmap and
 * hands it to a CropImage wired to progressHandler. The save button crops, writes the result to
 * the output path and returns that path as the "path" result extra. The rotate buttons and menu
 * item call startRotate, and cancel closes the activity. CropImage's worker threads show and hide
 * the progress bar through SHOW_PROGRESS and REMOVE_PROGRESS.
 */
package com.alneren.android.pynoo.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;

public class CropImageActivity extends YCBaseFragmentActivity implements View.OnClickListener {
    private CropImage cropImage;
    /**
     * 原图
     */
    private Bitmap originalBitmap;
    /**
     * 原图的绘制view
     */
    private CropImageView cropImageView;
    private Button saveButton;
    private Button cancelButton;
    private Button rotateLeftButton;
    private Button rotateRightButton;
    private ProgressBar progressBar;

    /**
     * Message codes that CropImage's worker threads send to progressHandler.
     */
    public static final int SHOW_PROGRESS = 2000;
    public static final int REMOVE_PROGRESS = 2001;

    private int targetWidth;
    private int targetHeight;
    /**
     * Replaced in initViewsAndLoad by the "path" extra, which may be null.
     */
    private String imagePath = "CropImageActivity";
    /**
     * Output file for the cropped JPEG, taken from the "mPicPath" extra.
     */
    private String picPath;
    private boolean longRect;
    private String logTag = "";

    public int screenWidth = 0;
    public int screenHeight = 0;

    /**
     * Runs on the main thread. Removing any still-queued SHOW_PROGRESS before hiding keeps a late
     * show message from making the bar reappear after the job has finished.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_PROGRESS:
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                case REMOVE_PROGRESS:
                    progressHandler.removeMessages(SHOW_PROGRESS);
                    progressBar.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    };

    /**
     * Called after showBitmap. The progress messages are queued on the main looper and handled
     * only after onCreate returns, so progressBar exists by the time they arrive.
     */
    protected void addProgressbar() {
        progressBar = new ProgressBar(this);
        FrameLayout.LayoutParams lp =
            new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        addContentView(progressBar, lp);
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Decodes the file twice. The first pass reads only its bounds, and the second pass loads it
     * with inSampleSize derived from those bounds. A decode failure or any exception yields null.
     */
    public Bitmap createBitmap(String path, int uiWidth, int uiHeight) {
        Bitmap bitmap = null;
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;
        try {
            bitmap = BitmapFactory.decodeFile(path, newOpts);
            int picWidth = newOpts.outWidth;
            int picHeight = newOpts.outHeight;

            // 缩放的比例
            double ratio = 2;
            // Example: a 4000x3000 image on a 1080x1920 screen fits both checks. It is wider than
            // tall, so ratio becomes 4000/1080 ≈ 3.70 and inSampleSize becomes 4. An image smaller
            // than the screen in either dimension keeps ratio 2, giving inSampleSize 3. The
            // decoder may round this down to a power of two.
            if (picWidth >= uiWidth && picHeight >= uiHeight) {
                double ratio1 = 0d;
                double ratio2 = 0d;

                if (picWidth > picHeight) {
                    ratio1 = picWidth;
                    ratio1 = ratio1 / uiWidth;
                } else {
                    ratio2 = picHeight;
                    ratio2 = ratio2 / uiHeight;
                }
                // Only one of ratio1 and ratio2 is set, so this picks whichever was computed.
                ratio = ratio1 > ratio2 ? ratio1 : ratio2;
            }
            newOpts = new BitmapFactory.Options();
            newOpts.inSampleSize = (int) ratio + 1;
            newOpts.inJustDecodeBounds = false;

            newOpts.outHeight = 600;
            newOpts.outWidth = 300;

            bitmap = BitmapFactory.decodeFile(path, newOpts);
        } catch (Exception e) {
            bitmap = null;
        }
        return bitmap;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gl_modify_avatar_save:
                // Crops with the current highlight and writes the JPEG. cutFilePath is null if
                // writing failed, and that null is returned as-is.
                String cutFilePath = cropImage.saveToLocal(cropImage.cropAndSave());
                Log.i(logTag, "截取后图片的路径是 = " + cutFilePath);
				Intent intent = new Intent();
				intent.putExtra("path", cutFilePath);
				setResult(RESULT_OK, intent);
				finish();
                break;
            case R.id.gl_modify_avatar_cancel:
                finish();
                break;
            case R.id.gl_modify_avatar_rotate_left:
                // setRotate turns clockwise for positive angles, so 270 is a quarter turn to the
                // left and 90 a quarter turn to the right.
                cropImage.startRotate(270);
                break;
            case R.id.gl_modify_avatar_rotate_right:
                cropImage.startRotate(90);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gl_modify_avatar);
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        initViewsAndLoad();
    }

    @Override
    protected void bindParam(Bundle bundle) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.rotate_left, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu action behaves the same as the rotate-left button.
        if (item.getItemId() == R.id.action_restore_left) {
            cropImage.startRotate(270);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the activity's reference is dropped. The bitmap is not recycled, and CropImage
        // still holds its own reference.
        if (originalBitmap != null) {
            originalBitmap = null;
        }
    }

    private void updateScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    private void initViewsAndLoad() {
        updateScreenSize();
        imagePath = getIntent().getStringExtra("path");
        picPath = getIntent().getStringExtra("mPicPath");
        // A missing extra gives 0. When isLongRect is false, these values set both the highlight
        // size and the crop output size.
        targetWidth = getIntent().getIntExtra("width", 0);
        targetHeight = getIntent().getIntExtra("height", 0);
        longRect = getIntent().getBooleanExtra("isLongRect", false);
        Log.i(logTag, "得到的图片的路径是 = " + imagePath);
        cropImageView = (CropImageView) findViewById(R.id.gl_modify_avatar_image);
        saveButton = (Button) findViewById(R.id.gl_modify_avatar_save);
        cancelButton = (Button) findViewById(R.id.gl_modify_avatar_cancel);
        rotateLeftButton = (Button) findViewById(R.id.gl_modify_avatar_rotate_left);
        rotateRightButton = (Button) findViewById(R.id.gl_modify_avatar_rotate_right);
        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        rotateLeftButton.setOnClickListener(this);
        rotateRightButton.setOnClickListener(this);

        try {
            Bitmap bitmap = createBitmap(imagePath, screenWidth, screenHeight);
            originalBitmap = bitmap;
            // When the decode fails, the activity shows a toast and finishes. Execution still
            // continues to addProgressbar, because finish() does not return early.
            if (originalBitmap == null) {
                Toast.makeText(this, "没有找到图片", Toast.LENGTH_LONG).show();
                finish();
            } else {
                showBitmap(bitmap);
            }
        } catch (Exception e) {
            Toast.makeText(this, "没有找到图片", Toast.LENGTH_LONG).show();
            finish();
        }
        addProgressbar();
    }

    private void showBitmap(Bitmap bitmap) {
        cropImageView.clear();
        cropImageView.setImageBitmap(bitmap);
        // Creates the CropImage only after the view holds the bitmap. crop() then triggers face
        // detection, which places the first highlight.
        cropImageView.setImageBitmapResetBase(bitmap, true);
        cropImage = new CropImage(this, cropImageView, progressHandler, targetWidth, targetHeight, picPath, longRect);
        cropImage.crop(bitmap);
    }
}
