/*
 * Runs on the handler's thread after detection: it records whether several faces were found, adds
 * the centered highlight, redraws, and focuses the first highlight as mCrop so cropping can
 * proceed.
 */
package com.alneren.android.pynoo.crop;

class FaceDetectDone implements Runnable {

    final FaceDetectTask task;

    FaceDetectDone(FaceDetectTask faceDetectTask) {
        this.task = faceDetectTask;
    }

    public void run() {
        task.cropImage.mWaitingToPick = task.faceCount > 1;
        task.addFaceHighlight();
        task.cropImage.cropView.invalidate();
        if (task.cropImage.cropView.mHighlightViews.size() > 0) {
            task.cropImage.mCrop = task.cropImage.cropView.mHighlightViews.get(0);
            task.cropImage.mCrop.setFocus(true);
        }

        int numFaces = task.faceCount;
    }
}
