/*
 * Saves and loads Serializable values, one file per name, in a folder under the app's files dir.
 * file() builds the path and creates the folder when it is missing, so a save can come first. A
 * load before any save finds no file and returns null. Read and write failures are logged and
 * never thrown.
 */
package com.alneren.android.pynoo.utils;

import android.util.Log;

import com.alneren.android.pynoo.Constants;
import com.alneren.android.pynoo.PynooApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Small values kept as files by name, in the app's cache folder Constants.App.app_cache_file.
 */
public class FilesUtil {
    private static final String TAG = LogTagFactory.tagName(FilesUtil.class);

    private static File file(String fileName) {
        File dir = new File(PynooApplication.getInstance().getFilesDir(), Constants.App.app_cache_file);
        // If the folder cannot be made, opening the stream later throws, and the caller's catch
        // logs it.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, fileName);
    }

    public static void saveToFile(Object value, String fileName) {
        try {
            // Saving under an existing name truncates and overwrites the earlier value.
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(fileName)));
            out.writeObject(value);
            out.close();
        } catch (Exception e) {
            Log.e(TAG, "cannot save " + fileName, e);
        }
    }

    /** The value last saved under the name, or null when there is none. */
    public static Object getFileObj(String fileName) {
        File f = file(fileName);
        if (!f.exists()) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(f));
            // The caller casts the result. A file written from an incompatible class makes
            // readObject throw, and null comes back as for a missing file.
            Object value = in.readObject();
            in.close();
            return value;
        } catch (Exception e) {
            Log.e(TAG, "cannot read " + fileName, e);
            return null;
        }
    }
}
