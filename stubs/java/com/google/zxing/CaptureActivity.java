/*
 * Stand-in for a zxing barcode scanner screen (com.google.zxing.CaptureActivity, in no served
 * artifact). There is no camera here: the picture file that stands for the camera's frame is
 * decoded with the served zxing core (QR codes and the usual 1D barcodes such as Code 128).
 * The frame is the file named by the intent extra EXTRA_FRAME_PATH ("frame_path") or, as the
 * app's callers start this screen without extras, by the static field framePath, which a test
 * sets before the scan (barcodeFrame writes such a file for a given text). The decoded text
 * comes back with RESULT_OK as the string extra "RESULT"; with no frame or no code in it the
 * screen says so and ends with RESULT_CANCELED.
 */
package com.google.zxing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Toast;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.Code128Writer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/** Scans a barcode from the stand-in camera frame. */
public class CaptureActivity extends Activity {
    public static final String EXTRA_FRAME_PATH = "frame_path";
    public static final String RESULT = "RESULT";

    /** The picture file the camera "sees" when no extra names one (set by a test). */
    public static volatile String framePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra(EXTRA_FRAME_PATH);
        if (path == null) {
            path = framePath;
        }
        String text = path == null ? null : decode(path);
        if (text == null) {
            Toast.makeText(this, "No barcode found", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putExtra(RESULT, text);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    /** The text of the barcode in the picture file, or null. */
    static String decode(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        MultiFormatReader reader = new MultiFormatReader();
        try {
            return reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
        } catch (NotFoundException e) {
            try {
                return reader.decode(new BinaryBitmap(new GlobalHistogramBinarizer(source)), hints).getText();
            } catch (NotFoundException again) {
                return null;
            }
        }
    }

    /** Stand-in only, for tests: writes a Code 128 barcode of text as a PNG file and returns it. */
    public static File barcodeFrame(String text, File file) throws IOException {
        BitMatrix matrix = new Code128Writer().encode(text, BarcodeFormat.CODE_128, 400, 120);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return file;
    }
}
