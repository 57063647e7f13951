/*
 * Keeps a crop box in picture coordinates and shows it in view pixels through a private copy of
 * the image matrix. setup must run first, since cropRect and imageRect are null before it. getHit
 * turns a touch into edge flags, and handleMotion turns a drag on them into a move or a symmetric
 * grow. Both paths change cropRect in place, keep it inside imageRect and refresh drawRect, the
 * cache that draw reads.
 */
package com.alneren.android.pynoo.crop;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.View;

/** The crop box over a CropImageView's picture, moved or resized by a finger inside the picture. */
public class HighlightView {

    /**
     * Bit flags: getHit ORs edges onto GROW_NONE, so the left edge reads 1|2 = 3 and the
     * bottom-left corner 1|2|16 = 19; MOVE replaces the value instead, and GROW_NONE alone means
     * the touch missed the box.
     */
    public static final int GROW_NONE = 1;
    public static final int GROW_LEFT_EDGE = 1 << 1;
    public static final int GROW_RIGHT_EDGE = 1 << 2;
    public static final int GROW_TOP_EDGE = 1 << 3;
    public static final int GROW_BOTTOM_EDGE = 1 << 4;
    public static final int MOVE = 1 << 5;

    /**
     * Distance in view pixels within which getHit counts a touch as being on an edge.
     */
    private static final float HYSTERESIS = 20F;
    /**
     * Smallest width and height, in picture units, that growBy accepts.
     */
    private static final float MIN_SIZE = 25F;

    private final View context;
    private Matrix matrix = new Matrix();
    private RectF imageRect;
    /**
     * Changed in place by moveBy and growBy, so every holder of this object sees each change.
     */
    RectF cropRect;
    /**
     * cropRect in view pixels; draw reads only this, so it lags behind until invalidate runs.
     */
    private Rect drawRect = new Rect();
    private boolean focused;
    private boolean circle;
    private boolean maintainAspectRatio;
    private float initialAspectRatio;

    private final Paint focusPaint = new Paint();
    private final Paint noFocusPaint = new Paint();
    private final Paint outlinePaint = new Paint();

    public HighlightView(View context) {
        this.context = context;
    }

    /**
     * Places the box. cropRect and imageRect are in picture coordinates; a box larger than the
     * picture is shrunk (keeping its shape) and centred on it.
     */
    public void setup(Matrix m, Rect imageRect, RectF cropRect, boolean circle, boolean maintainAspectRatio) {
        this.matrix = new Matrix(m);
        this.imageRect = new RectF(imageRect);
        this.circle = circle;
        this.maintainAspectRatio = circle || maintainAspectRatio;
        // Shrink factor capped at 1: an image of 400x300 and a box of 800x300 give min(1, 0.5, 1)
        // = 0.5, so the box becomes 400x150 centred at (200, 150).
        float scale = Math.min(1F, Math.min(this.imageRect.width() / cropRect.width(), this.imageRect.height() / cropRect.height()));
        if (scale < 1F || !this.imageRect.contains(cropRect)) {
            float w = cropRect.width() * scale;
            float h = cropRect.height() * scale;
            float cx = this.imageRect.centerX();
            float cy = this.imageRect.centerY();
            cropRect = new RectF(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
        }
        this.cropRect = cropRect;
        this.initialAspectRatio = cropRect.width() / cropRect.height();
        focusPaint.setARGB(125, 50, 50, 50);
        noFocusPaint.setARGB(125, 50, 50, 50);
        outlinePaint.setStrokeWidth(3F);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setAntiAlias(true);
        drawRect = computeLayout();
    }

    /** The view's image matrix changed (layout or rotation): draw through the new one. */
    void setMatrix(Matrix m) {
        matrix = new Matrix(m);
        invalidate();
    }

    public void setFocus(boolean focus) {
        focused = focus;
    }

    /** The box in picture coordinates. */
    public Rect getCropRect() {
        // Casts truncate, so 10.9 becomes 10; a fresh Rect is returned, so editing it leaves the
        // box alone.
        return new Rect((int) cropRect.left, (int) cropRect.top, (int) cropRect.right, (int) cropRect.bottom);
    }

    void invalidate() {
        drawRect = computeLayout();
    }

    void draw(Canvas canvas) {
        canvas.save();
        Path path = new Path();
        RectF box = new RectF(drawRect);
        if (circle) {
            path.addCircle(box.centerX(), box.centerY(), box.width() / 2F, Path.Direction.CW);
        } else {
            path.addRect(box, Path.Direction.CW);
        }
        outlinePaint.setColor(focused ? Color.WHITE : Color.GRAY);
        Rect viewRect = new Rect();
        context.getDrawingRect(viewRect);
        // Clip the box out, then fill the whole view, so only the area outside the box is
        // darkened.
        canvas.clipPath(path, Region.Op.DIFFERENCE);
        canvas.drawRect(viewRect, focused ? focusPaint : noFocusPaint);
        // Restoring before the stroke lets the whole outline width show, not just its outer half.
        canvas.restore();
        canvas.drawPath(path, outlinePaint);
    }

    /** Which part of the box a touch at (x, y) in view coordinates hits. */
    int getHit(float x, float y) {
        Rect r = computeLayout();
        boolean verticalCheck = (y >= r.top - HYSTERESIS) && (y < r.bottom + HYSTERESIS);
        boolean horizCheck = (x >= r.left - HYSTERESIS) && (x < r.right + HYSTERESIS);
        int retval = GROW_NONE;
        // Box (100,100,300,200) and touch (110,150): |100-110| = 10 < 20 and y is in the band, so
        // 1|2 = 3; touch (200,150) hits no edge and becomes MOVE.
        if (Math.abs(r.left - x) < HYSTERESIS && verticalCheck) {
            retval |= GROW_LEFT_EDGE;
        }
        if (Math.abs(r.right - x) < HYSTERESIS && verticalCheck) {
            retval |= GROW_RIGHT_EDGE;
        }
        if (Math.abs(r.top - y) < HYSTERESIS && horizCheck) {
            retval |= GROW_TOP_EDGE;
        }
        if (Math.abs(r.bottom - y) < HYSTERESIS && horizCheck) {
            retval |= GROW_BOTTOM_EDGE;
        }
        if (retval == GROW_NONE && r.contains((int) x, (int) y)) {
            retval = MOVE;
        }
        return retval;
    }

    /** Moves or resizes the box by a drag of (dx, dy) view pixels on the given edge. */
    void handleMotion(int edge, float dx, float dy) {
        Rect r = computeLayout();
        // A miss does nothing; a zero-size view box would divide by zero below.
        if (edge == GROW_NONE || r.width() == 0 || r.height() == 0) {
            return;
        }
        // View pixels to picture units: a 400-unit box shown 200 px wide gives a factor of 2, so
        // dx 10 becomes 20.
        float xDelta = dx * (cropRect.width() / r.width());
        float yDelta = dy * (cropRect.height() / r.height());
        if (edge == MOVE) {
            moveBy(xDelta, yDelta);
        } else {
            if (((GROW_LEFT_EDGE | GROW_RIGHT_EDGE) & edge) == 0) {
                xDelta = 0;
            }
            if (((GROW_TOP_EDGE | GROW_BOTTOM_EDGE) & edge) == 0) {
                yDelta = 0;
            }
            // Left and top flip the sign so that dragging outward grows; growBy widens both sides,
            // so a right-edge xDelta of 20 adds 40 to the width.
            growBy((((edge & GROW_LEFT_EDGE) != 0) ? -1 : 1) * xDelta, (((edge & GROW_TOP_EDGE) != 0) ? -1 : 1) * yDelta);
        }
        context.invalidate();
    }

    private void moveBy(float dx, float dy) {
        cropRect.offset(dx, dy);
        // Undo overshoot, left and top first, then right and bottom: in image (0,0,400,300), a box
        // moved to (350,10,450,110) shifts -50 to (300,10,400,110).
        cropRect.offset(Math.max(0, imageRect.left - cropRect.left), Math.max(0, imageRect.top - cropRect.top));
        cropRect.offset(Math.min(0, imageRect.right - cropRect.right), Math.min(0, imageRect.bottom - cropRect.bottom));
        invalidate();
    }

    private void growBy(float dx, float dy) {
        // The horizontal delta wins: ratio 2 and dx 10 give dy 5.
        if (maintainAspectRatio) {
            if (dx != 0) {
                dy = dx / initialAspectRatio;
            } else if (dy != 0) {
                dx = dy * initialAspectRatio;
            }
        }
        RectF r = new RectF(cropRect);
        // Cap at the image: width 380 of 400 with dx 20 would reach 420, so dx becomes 10 (and dy
        // 5 at ratio 2); shrinking skips these caps.
        if (dx > 0F && r.width() + 2 * dx > imageRect.width()) {
            dx = (imageRect.width() - r.width()) / 2F;
            if (maintainAspectRatio) {
                dy = dx / initialAspectRatio;
            }
        }
        if (dy > 0F && r.height() + 2 * dy > imageRect.height()) {
            dy = (imageRect.height() - r.height()) / 2F;
            if (maintainAspectRatio) {
                dx = dy * initialAspectRatio;
            }
        }
        r.inset(-dx, -dy);
        // A step below the minimum is dropped whole, and cropRect stays unchanged.
        if (r.width() < MIN_SIZE || r.height() < MIN_SIZE) {
            return;
        }
        if (r.left < imageRect.left) {
            r.offset(imageRect.left - r.left, 0F);
        } else if (r.right > imageRect.right) {
            r.offset(-(r.right - imageRect.right), 0);
        }
        if (r.top < imageRect.top) {
            r.offset(0F, imageRect.top - r.top);
        } else if (r.bottom > imageRect.bottom) {
            r.offset(0F, -(r.bottom - imageRect.bottom));
        }
        cropRect.set(r);
        invalidate();
    }

    private Rect computeLayout() {
        RectF r = new RectF(cropRect.left, cropRect.top, cropRect.right, cropRect.bottom);
        // mapRect works in place, hence the copy; under rotation it gives the bounding box of the
        // mapped corners.
        matrix.mapRect(r);
        return new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
    }
}
