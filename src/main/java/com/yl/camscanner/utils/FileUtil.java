/*
 * Copies a bundled asset into a folder on disk under the same name, streaming it in 8 KB chunks.
 * Any failure to open, read or write is logged rather than thrown.
 */
package com.yl.camscanner.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    /** Copies the asset named name into the folder dir, under the same name. */
    public static void copyFile(Context context, String name, String dir) {
        try (InputStream in = context.getAssets().open(name);
             OutputStream out = new FileOutputStream(new File(dir, name))) {
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 only at end of stream, and writing just the bytes read keeps a short
            // last chunk from carrying stale buffer bytes.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            LogK.e("copyFile " + name + " failed: " + e);
        }
    }
}
