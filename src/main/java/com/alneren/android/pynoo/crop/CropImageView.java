package com.alneren.android.pynoo.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;

/** The crop screen's picture view: the bitmap fitted in the view with its crop boxes drawn and moved on it. */
public class CropImageView extends ImageView {

    public ArrayList<HighlightView> mHighlightViews = new ArrayList<>();
    private HighlightView motionHighlightView;
    private int motionEdge;
    private float lastX;
    private float lastY;
    private CropImage cropImage;
    private Bitmap bitmap;
    /** Fits the bitmap into the view. */
    private final Matrix baseMatrix = new Matrix();
    /** The user's extra zoom and pan on top of the base matrix (identity: scale 1). */
    private final Matrix suppMatrix = new Matrix();

    public CropImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void setCropImage(CropImage cropImage) {
        this.cropImage = cropImage;
    }

    /** Drops the crop boxes and the picture. */
    public void clear() {
        mHighlightViews.clear();
        motionHighlightView = null;
        bitmap = null;
        super.setImageBitmap(null);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
    }

    /** Shows the bitmap fitted to the view; resetSupp also drops any extra zoom. */
    public void setImageBitmapResetBase(Bitmap bm, boolean resetSupp) {
        setImageBitmap(bm);
        if (resetSupp) {
            suppMatrix.reset();
        }
        fitBase();
    }

    /** Shows a new (rotated) bitmap from scratch; its crop box is placed again afterwards. */
    public void resetView(Bitmap bm) {
        mHighlightViews.clear();
        motionHighlightView = null;
        setImageBitmapResetBase(bm, true);
        invalidate();
    }

    public float getScale() {
        float[] values = new float[9];
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Centres the picture in the view along the given axes. */
    public void center(boolean horizontal, boolean vertical) {
        if (bitmap == null || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        Matrix m = viewMatrix();
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        m.mapRect(rect);
        float deltaX = horizontal ? (getWidth() - rect.width()) / 2 - rect.left : 0;
        float deltaY = vertical ? (getHeight() - rect.height()) / 2 - rect.top : 0;
        suppMatrix.postTranslate(deltaX, deltaY);
        applyMatrix();
    }

    public void add(HighlightView hv) {
        mHighlightViews.add(hv);
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            fitBase();
        }
    }

    private void fitBase() {
        baseMatrix.reset();
        if (bitmap != null && getWidth() > 0 && getHeight() > 0) {
            float scale = Math.min(Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight()), 3F);
            baseMatrix.postScale(scale, scale);
            baseMatrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2F, (getHeight() - bitmap.getHeight() * scale) / 2F);
        }
        applyMatrix();
    }

    private Matrix viewMatrix() {
        Matrix m = new Matrix(baseMatrix);
        m.postConcat(suppMatrix);
        return m;
    }

    private void applyMatrix() {
        Matrix m = viewMatrix();
        setImageMatrix(m);
        for (HighlightView hv : mHighlightViews) {
            hv.setMatrix(m);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (HighlightView hv : mHighlightViews) {
            hv.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (cropImage != null && cropImage.mSaving) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                for (HighlightView hv : mHighlightViews) {
                    int edge = hv.getHit(event.getX(), event.getY());
                    if (edge != HighlightView.GROW_NONE) {
                        motionEdge = edge;
                        motionHighlightView = hv;
                        lastX = event.getX();
                        lastY = event.getY();
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (motionHighlightView != null) {
                    motionHighlightView.handleMotion(motionEdge, event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                motionHighlightView = null;
                break;
        }
        return true;
    }
}
