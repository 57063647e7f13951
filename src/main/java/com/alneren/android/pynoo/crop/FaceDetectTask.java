/*
 * Runs on a CropImage worker thread. It snapshots the view's image matrix, detects up to three
 * faces in a copy of the source scaled to at most 256 pixels wide, and stores the count. It then
 * posts FaceDetectDone to the handler, which calls addFaceHighlight on that thread. The highlight
 * it adds is centered in the image and does not depend on where faces were found.
 */
package com.alneren.android.pynoo.crop;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.FaceDetector;

class FaceDetectTask implements Runnable {

    final CropImage cropImage;
    Matrix imageMatrix;
    int faceCount;
    float scale = 1;
    /**
     * The array size also sets the detector's maximum face count.
     */
    android.media.FaceDetector.Face[] faces = new FaceDetector.Face[3];

    FaceDetectTask(CropImage cropImage) {
        this.cropImage = cropImage;
    }

    private Bitmap scaleBitmapForDetection() {
        if (cropImage.sourceBitmap == null) {
            return null;
        }
        // Example: starting from scale 1, a 1024x768 source gives 0.25, so detection runs on a
        // 256x192 copy.
        if (cropImage.sourceBitmap.getWidth() > 256) {
            scale = 256f / cropImage.sourceBitmap.getWidth();
        }
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        Bitmap faceBmp =
            Bitmap.createBitmap(cropImage.sourceBitmap, 0, 0, cropImage.sourceBitmap.getWidth(),
                cropImage.sourceBitmap.getHeight(), matrix, true);
        return faceBmp;
    }

    public void run() {
        // Read here so that addFaceHighlight, running later on the handler's thread, maps the crop
        // rectangle with the matrix in use at detection time.
        imageMatrix = cropImage.cropView.getImageMatrix();
        Bitmap faceBitmap = scaleBitmapForDetection();
        // Inverted into the factor from detection coordinates back to source pixels, for example
        // 0.25 becomes 4.
        scale = 1F / scale;
        if (faceBitmap != null) {
            FaceDetector detector =
                new FaceDetector(faceBitmap.getWidth(), faceBitmap.getHeight(), faces.length);
            faceCount = detector.findFaces(faceBitmap, faces);
        }

        // createBitmap can return the source itself when nothing changes, so this check keeps the
        // source from being recycled.
        if (faceBitmap != null && faceBitmap != cropImage.sourceBitmap) {
            faceBitmap.recycle();
        }

        cropImage.handler.post(new FaceDetectDone(this));
    }

    /**
     * Example with longRect on a 1000x800 source: cropSize = 800*4/5 = 640, giving a 640x320 box
     * at x = 180, y = 240. Without longRect the target size is used directly, and x or y goes
     * negative when the target exceeds the image.
     */
    final void addFaceHighlight() {
        HighlightView hv = new HighlightView(cropImage.cropView);
        int width = cropImage.sourceBitmap.getWidth();
        int height = cropImage.sourceBitmap.getHeight();

        Rect imageRect = new Rect(0, 0, width, height);

        int cropWidth;
        int cropHeight;
        if (cropImage.longRect) {
            int cropSize = Math.min(width, height) * 4 / 5;
            cropWidth = cropSize;
            cropHeight = cropImage.longRect ? cropSize / 2 : cropSize;
        } else {
            cropWidth = cropImage.cropWidth;
            cropHeight = cropImage.cropHeight;
        }

        int x = (width - cropWidth) / 2;
        int y = (height - cropHeight) / 2;

        RectF cropRect = new RectF(x, y, x + cropWidth, y + cropHeight);

        hv.setup(imageMatrix, imageRect, cropRect, false, true);
        cropImage.cropView.add(hv);
    }
}
