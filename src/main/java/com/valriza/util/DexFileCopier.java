/*
 * Copies a stream into a named file in the app's private dex directory and returns that file. When
 * anything fails, it deletes the partial file and returns null. The caller's stream is closed on
 * every path.
 */
package com.valriza.util;

import android.content.Context;

import com.valriza.LogTag;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class DexFileCopier {
    public static File saveStreamToDex(Context context, InputStream inputStream, String fileName) {
        File file = new File(context
                .getDir("dex", Context.MODE_PRIVATE), fileName);
        InputStream bufferedInput = null;
        OutputStream outputStream = null;
        try {
            bufferedInput = new BufferedInputStream(inputStream);
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
            // Copies in 8 KB chunks; a read that returns zero or end of stream (-1) ends the loop.
            byte[] buffer = new byte[8192];
            while (true) {
                int read = bufferedInput.read(buffer, 0, buffer.length);
                if (read <= 0) {
                    break;
                }
                outputStream.write(buffer, 0, read);
            }
            outputStream.flush();
            outputStream.close();
            inputStream.close();
            bufferedInput.close();
            return file;
        } catch (Exception e) {
            // no partial dex is left behind
            LogTag.error("saveStreamToDex error: " + e);
            file.delete();
            return null;
        } finally {
            // The streams are closed again here so they are also released on the failure path;
            // closing an already closed file stream has no effect.
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception e) {
            }
            try {
                inputStream.close();
            } catch (Exception e) {
            }
        }
    }
}
