/*
 * Saves a bitmap as a JPEG in a Pynoo folder under the public pictures directory, then broadcasts
 * it so gallery apps pick it up. Also hands small-image options through to PictureUtil.
 */
package com.alneren.android.pynoo.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image helpers: saving a bitmap to the gallery, options for small images.
 */
public class ImageUtil {

    /** Writes the bitmap as a JPEG into the pictures folder and tells the media scanner. */
    public static void saveImageToGallery(Context context, Bitmap bitmap) throws IOException {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Pynoo");
        // mkdirs returning false means the folder could not be made, so an IOException tells the
        // caller instead of a later failure to open the file.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        // The file is named from the current time in milliseconds.
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        try {
            // Quality 100 is the top of JPEG's 0 to 100 scale.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } finally {
            // The finally block closes the stream even if compress throws.
            out.close();
        }
        // The scan request is sent only after the file is closed, so the scanner sees the finished
        // image.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    /** Options for a small image such as a shop logo, its corners rounded by the given pixels. */
    public static DisplayImageOptions setImageSize(int cornerRadius) {
        // The same options as PictureUtil.getOptions: a radius of 0 or less gives square corners.
        return PictureUtil.getOptions(cornerRadius);
    }
}
