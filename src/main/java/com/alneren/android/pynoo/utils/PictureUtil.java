package com.alneren.android.pynoo.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.alneren.android.pynoo.PynooApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;

/**
 * Picture helpers: files for camera and crop results, image-loader options, sampled decoding.
 */
public class PictureUtil {

    /**
     * The file Uri of the picture taken or cropped at the given time: timestamp + ".jpg" in the
     * app's picture cache, the same file for the same timestamp.
     */
    public static Uri getImageUri(long timestamp) {
        // getExternalCacheDir can return null when shared storage is unavailable; the internal
        // cache dir is used then.
        File dir = PynooApplication.getInstance().getExternalCacheDir();
        if (dir == null) {
            dir = PynooApplication.getInstance().getCacheDir();
        }
        dir = new File(dir, "pictures");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return Uri.fromFile(new File(dir, timestamp + ".jpg"));
    }

    /**
     * Image-loader options with memory and disk cache; a radius above 0 rounds the corners by
     * that many pixels (a large one makes a round logo).
     */
    public static DisplayImageOptions getOptions(int cornerRadius) {
        // RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha, halving memory for cached
        // images.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565);
        // A radius of 0 or below keeps the default displayer, so corners stay square.
        if (cornerRadius > 0) {
            builder.displayer(new RoundedBitmapDisplayer(cornerRadius));
        }
        return builder.build();
    }

    /**
     * Decodes a picture file scaled down to about width x height. A "file://" prefix is
     * allowed; null when the file cannot be decoded.
     */
    public static Bitmap decodeSampledBitmapFromFd(String path, int width, int height) {
        if (path == null) {
            return null;
        }
        int index = path.indexOf("file://");
        if (index >= 0) {
            path = path.substring(index + "file://".length());
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // The sample doubles while half the image would still cover the target on both sides. For
        // 4000x3000 and target 800x600: 2 (2000x1500) passes and 4 (1000x750) passes, but 8 (500 <
        // 800) fails, so the sample is 4. An undecodable file leaves the outer sizes negative, so
        // the sample stays 1.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        // The result keeps the aspect ratio and is at least width x height when the source was; a
        // file that cannot be decoded yields null here.
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
