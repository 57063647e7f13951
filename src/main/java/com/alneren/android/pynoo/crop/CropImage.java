/*
 * Crops a bitmap shown in a CropImageView to a fixed output size and writes the result as a JPEG.
 * crop() and startRotate() each start a worker thread through runWithProgress. ProgressTask first
 * posts SHOW_PROGRESS to the handler, then runs the job and always posts REMOVE_PROGRESS
 * afterwards. Each job posts its view update to the handler's thread, blocks on a latch until that
 * update has run, and then runs face detection on the worker thread. Detection posts
 * FaceDetectDone back, which adds the crop highlight and sets mCrop. cropAndSave() produces a new
 * bitmap only once mCrop is set.
 */
package com.alneren.android.pynoo.crop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Handler;

import com.alneren.android.pynoo.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;

public class CropImage {

    public static final File FILE_SDCARD = Environment.getExternalStorageDirectory();
    public static final File FILE_LOCAL = new File(FILE_SDCARD, "pynooCachefile");
    /**
     * Set by FaceDetectDone, and true only when the detector reported more than one face.
     */
    public boolean mWaitingToPick; // Whether we are wait the user to pick a face.
    /**
     * Once true, cropBitmap returns its input unchanged, so only the first successful crop yields
     * a new bitmap.
     */
    public boolean mSaving;  // Whether the "save" button is already clicked.
    /**
     * The first highlight in the view, assigned after detection or rotation. While it is null,
     * cropBitmap returns its input uncropped.
     */
    public HighlightView mCrop;
    Bitmap sourceBitmap;
    Handler handler;
    CropImageView cropView;
    boolean longRect;
    /**
     * The output size of every crop, in pixels. The three-argument constructor leaves both at 0.
     */
    int cropWidth = 0;
    int cropHeight = 0;
    /**
     * One instance is reused by every reset and rotation, so it carries its fields from one run to
     * the next.
     */
    Runnable faceDetectTask = new FaceDetectTask(this);
    private String localPath;
    private Context context;

    /**
     * Leaves cropWidth, cropHeight and localPath unset, so cropping and saving need the longer
     * constructor.
     */
    public CropImage(Context c, CropImageView view, Handler h) {
        context = c;
        cropView = view;
        cropView.setCropImage(this);
        handler = h;
    }

    public CropImage(Context c, CropImageView view, Handler h, int w, int he, String path,
        boolean longRect) {
        context = c;
        cropView = view;
        cropView.setCropImage(this);
        handler = h;
        cropWidth = w;
        cropHeight = he;
        localPath = path;
        this.longRect = longRect;
    }

    /**
     * Returns before the view has changed, because the reset and face detection run
     * asynchronously.
     */
    public void crop(Bitmap bitmap) {
        sourceBitmap = bitmap;
        resetImageView();
    }

    /**
     * Highlights are cleared after cropping, so the view shows no crop box once the bitmap is
     * returned.
     */
    public Bitmap cropAndSave() {
        Bitmap bm = cropBitmap(sourceBitmap);
        cropView.mHighlightViews.clear();
        return bm;
    }

    public Bitmap cropAndSave(Bitmap bm) {
        Bitmap bitmap = cropBitmap(bm);
        cropView.mHighlightViews.clear();
        return bitmap;
    }

    public void cropCancel() {
        cropView.mHighlightViews.clear();
        cropView.invalidate();
    }

    /**
     * Scales whatever part of the bitmap lies under the highlight rectangle to cropWidth by
     * cropHeight. For example, a 640x320 selection with a 200x100 target is shrunk by a factor of
     * 3.2. Bitmap.createBitmap rejects a zero size, so a target of 0 throws here.
     */
    private Bitmap cropBitmap(Bitmap bitmap) {
        if (mSaving) {
            return bitmap;
        }

        HighlightView hv = mCrop;
        if (hv == null) {
            return bitmap;
        }

        mSaving = true;

        Rect r = hv.getCropRect();
        int width = cropWidth;
        int height = cropHeight;

        // RGB_565 holds no alpha channel, so the JPEG written later loses nothing from this
        // format.
        Bitmap croppedImage = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        {
            Canvas canvas = new Canvas(croppedImage);
            Rect dstRect = new Rect(0, 0, width, height);
            canvas.drawBitmap(bitmap, r, dstRect, null);
        }

        return croppedImage;
    }

    /**
     * Returns localPath on success and null when the file cannot be opened or written, so callers
     * must handle a null path.
     */
    public String saveToLocal(Bitmap bmp) {
        FileOutputStream out = null;
        String tempPathName = localPath;
        try {
            out = new FileOutputStream(localPath);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            tempPathName = null;
            e.printStackTrace();
        } catch (IOException e) {
            tempPathName = null;
            e.printStackTrace();
        }

        return tempPathName;
    }

    /**
     * Rotates the whole source bitmap by the given degrees (the activity passes 90 or 270) and
     * replaces it. The highlight is then placed again for the rotated image.
     */
    public void startRotate(final float degrees) {
        if (((Activity) context).isFinishing()) {
            return;
        }

        runWithProgress(context.getResources().getString(R.string.gl_wait), new Runnable() {
            public void run() {
                // The latch makes the worker wait until the handler thread has swapped in the
                // rotated bitmap, so face detection reads the new image and matrix.
                final CountDownLatch latch = new CountDownLatch(1);
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            Matrix matrix = new Matrix();
                            matrix.setRotate(degrees);
                            Bitmap rotateBitmap =
                                Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(),
                                    sourceBitmap.getHeight(), matrix, false);
                            sourceBitmap = rotateBitmap;
                            cropView.resetView(rotateBitmap);
                            if (cropView.mHighlightViews.size() > 0) {
                                mCrop = cropView.mHighlightViews.get(0);
                                mCrop.setFocus(true);
                            }
                        } catch (Exception e) {
                        }
                        latch.countDown();
                    }
                });
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                faceDetectTask.run();
            }
        }, handler);
    }

    /**
     * Refreshes the view for sourceBitmap on the handler's thread, then reruns face detection to
     * place a fresh highlight.
     */
    private void resetImageView() {
        if (((Activity) context).isFinishing()) {
            return;
        }
        runWithProgress(context.getResources().getString(R.string.gl_wait), new Runnable() {
            public void run() {
                final CountDownLatch latch = new CountDownLatch(1);
                final Bitmap b = sourceBitmap;
                handler.post(new Runnable() {
                    public void run() {
                        // b was captured before posting, so this branch runs only if sourceBitmap
                        // was replaced in between. The replaced bitmap is then recycled.
                        if (b != sourceBitmap && b != null) {
                            cropView.setImageBitmapResetBase(b, true);
                            sourceBitmap.recycle();
                            sourceBitmap = b;
                        }
                        // Centering happens only when the view reports an unscaled image.
                        if (cropView.getScale() == 1F) {
                            cropView.center(true, true);
                        }
                        latch.countDown();
                    }
                });
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                faceDetectTask.run();
            }
        }, handler);
    }

    /**
     * Brackets a job with progress messages sent to the given handler. The show message is
     * delivered before the job starts, and the remove message is sent even if the job throws.
     */
    class ProgressTask implements Runnable {

        private Runnable task;
        private Handler handler;

        public ProgressTask(String name, Runnable task, Handler handler) {
            this.task = task;
            this.handler = handler;
        }

        public void run() {
            final CountDownLatch latch = new CountDownLatch(1);
            handler.post(new Runnable() {
                public void run() {
                    try {
                        handler.sendMessage(handler.obtainMessage(CropImageActivity.SHOW_PROGRESS));
                    } catch (Exception e) {
                    }
                    latch.countDown();
                }
            });
            try {
                latch.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            try {
                task.run();
            } finally {
                handler.sendMessage(handler.obtainMessage(CropImageActivity.REMOVE_PROGRESS));
            }
        }
    }

    /**
     * Each call runs the job on a new thread of its own.
     */
    private void runWithProgress(final String message, final Runnable job, final Handler handler) {
        Thread thread = new Thread(new ProgressTask(message, job, handler));
        thread.start();
    }

}
