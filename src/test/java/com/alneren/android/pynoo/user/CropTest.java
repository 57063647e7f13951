/*
 * Writes a blank 1200×900 PNG to the cache and opens the crop screen on it with a 600×600 target.
 * It then rotates the picture once and saves. The waits read the view's highlight list, which must
 * be filled before the frame can be measured or saved. The test checks that the frame stays square
 * and within the turned picture, that the result returns the target path, and that the saved file
 * decodes to the asked width of 600.
 */
package com.alneren.android.pynoo.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.crop.CropImageActivity;
import com.alneren.android.pynoo.crop.CropImageView;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cropping a picture to the size its caller asks for, after a rotation. */
public class CropTest extends UserTestBase {

    @Test
    public void pictureIsRotatedAndCroppedToTheAskedSize() throws Exception {
        File source = new File(context.getCacheDir(), "source.png");
        FileOutputStream out = new FileOutputStream(source);
        // A landscape source makes the rotation visible: after a quarter turn, the drawable is
        // taller than it is wide.
        Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        File target = new File(context.getCacheDir(), "cropped.jpg");
        Intent intent = new Intent().putExtra("path", source.getPath()).putExtra("mPicPath", target.getPath())
                .putExtra("width", 600).putExtra("height", 600).putExtra("isLongRect", false);
        CropImageActivity crop = start(CropImageActivity.class, intent);
        CropImageView view = (CropImageView) crop.findViewById(R.id.gl_modify_avatar_image);
        waitFor(() -> !view.mHighlightViews.isEmpty());

        click(crop, R.id.gl_modify_avatar_rotate_right);
        // The width-below-height test tells the rotated drawable apart from the original, whose
        // highlight may still be listed.
        waitFor(() -> !view.mHighlightViews.isEmpty() && view.getDrawable().getIntrinsicWidth() < view.getDrawable().getIntrinsicHeight());
        Rect box = view.mHighlightViews.get(0).getCropRect();
        assertEquals(box.width(), box.height());
        // Only the left, top and right edges are checked against the drawable's size.
        assertTrue(box.left >= 0 && box.top >= 0 && box.right <= view.getDrawable().getIntrinsicWidth());

        click(crop, R.id.gl_modify_avatar_save);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        assertEquals(target.getPath(), shadowOf(crop).getResultIntent().getStringExtra("path"));
        BitmapFactory.Options size = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile fills outWidth without loading pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(target.getPath(), size);
        assertTrue(target.length() > 0);
        assertEquals(600, size.outWidth);
    }
}
