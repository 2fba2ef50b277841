/*
 * Copies an input stream into a named file under a directory, creating the directory first when
 * needed.
 */
package com.ss.android.common.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Copies the stream into directory/fileName (making the directory when needed) and closes
     * the stream. Returns false when the copy failed.
     */
    public static boolean saveInputStream(InputStream in, String directory, String fileName) {
        if (in == null || StringUtils.isEmpty(directory) || StringUtils.isEmpty(fileName)) {
            return false;
        }
        File dir = new File(directory);
        // Checks exists first because mkdirs also returns false for a directory that is already
        // there.
        if (!dir.exists() && !dir.mkdirs()) {
            closeQuietly(in);
            return false;
        }
        OutputStream out = null;
        try {
            // An existing file with this name is overwritten, not appended to.
            out = new FileOutputStream(new File(dir, fileName));
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            // The finally block still closes both streams before true reaches the caller.
            return true;
        } catch (IOException e) {
            // FileNotFoundException is an IOException, so failures to open, read or write all end
            // here.
            Logger.w("FileUtils", "save " + fileName + " failed: " + e);
            return false;
        } finally {
            // Closes the input before the output; a failing close is ignored and does not change
            // the returned result.
            closeQuietly(in);
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }
    }

    private static void closeQuietly(InputStream in) {
        try {
            in.close();
        } catch (IOException e) {
            // ignored
        }
    }
}
