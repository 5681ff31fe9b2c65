/*
 * Downloads the custom theme in the background. The body at the given URL is written to a
 * temporary file in the layout/<package>/ cache directory, and only when its MD5 matches the
 * expected value does it become customtheme.co, after which the MD5 is saved encrypted in the
 * theme XML. Each path through the download returns null, deletes the temporary file and
 * disconnects.
 */
package com.valriza.util;

import android.content.Context;
import android.os.AsyncTask;

import com.valriza.CacheDirectory;
import com.valriza.IAppInfo;
import com.valriza.LogTag;
import com.valriza.ThemeXmlParser;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Started as execute(url, md5); the Object result is null on every return and carries no meaning.
 */
public final class DownloadTask extends AsyncTask<String, Void, Object> {
    private IAppInfo appInfo;
    private final Context context;
    private CacheDirectory storage;
    private DownloadListener listener;

    public interface DownloadListener {
        void onDownloadComplete();
    }

    public DownloadTask(Context context) {
        this.context = context;
    }

    public final void setDownloadListener(DownloadListener listener) {
        this.listener = listener;
    }

    // Config.checkMd5 compares the theme file with this stored, encrypted md5.
    private void saveThemeMd5(String md5) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        map.put(ThemeXmlParser.TAG_NAME, PBAESUtils.encrypt("YOUR_AES_KEY", md5));
        new ThemeXmlParser(context, ThemeXmlParser.FILENAME).createXml(map);
    }

    public final void setAppInfo(IAppInfo appInfo) {
        this.appInfo = appInfo;
    }

    private String downloadFile(String... params) {
        // Without app info there is no package to build the directory from, so nothing is
        // downloaded.
        if (this.appInfo == null) {
            return null;
        }
        this.storage = new CacheDirectory("layout/" + this.appInfo.getPackage() + File.separator);
        File output = this.storage.getFile("customtheme.co");
        // Both params are read before the try, so an array shorter than two fails the task instead
        // of being logged. The md5 must match md5Hex's output exactly, since String.equals is
        // used.
        String url = params[0];
        String md5 = params[1];
        LogTag.debug("download(): url=%s, md5=%s, output=%s", url, md5, output);
        HttpURLConnection httpURLConnection = null;
        File tempFile = null;
        try {
            httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
            httpURLConnection.connect();
            LogTag.debug("Connection Response code: " + httpURLConnection.getResponseCode());
            // Any status other than 200 goes straight to cleanup, leaving an existing theme file
            // as it was.
            if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // Creating the temporary file in the target directory keeps it on the same
                // filesystem, so renameTo can usually move it into place without copying.
                tempFile = File.createTempFile("download", ".tmp", this.storage.getDir());
                LogTag.debug("temp file: " + tempFile);
                copyStream(new BufferedInputStream(httpURLConnection.getInputStream()), new BufferedOutputStream(new FileOutputStream(tempFile)));
                LogTag.debug("temp file md5: " + FileDigest.md5Hex(tempFile));
                // A mismatched digest discards the download and leaves customtheme.co untouched.
                if (md5.equals(FileDigest.md5Hex(tempFile))) {
                    // Goes ahead only when there is no output yet or the existing one is writable;
                    // otherwise nothing is written and no md5 is saved.
                    if (!output.exists() || (output.exists() && output.canWrite())) {
                        if (tempFile.renameTo(output)) {
                            saveThemeMd5(md5);
                            LogTag.info("Custom theme download success.");
                        } else {
                            // When rename fails the bytes are copied instead, and the md5 is saved
                            // only if the output then exists.
                            copyStream(new BufferedInputStream(new FileInputStream(tempFile)), new BufferedOutputStream(new FileOutputStream(output)));
                            if (output.exists()) {
                                saveThemeMd5(md5);
                                LogTag.info("Custom theme download success.");
                            } else {
                                LogTag.info("Custom theme download fail. output exists: %b, canwrite: %b", output.exists(), output.canWrite());
                            }
                        }
                    }
                }
            }
            // After a successful rename the temporary file is gone, so this delete removes
            // something only on the other paths.
            if (tempFile != null) {
                try {
                    tempFile.delete();
                } catch (Exception e) {
                }
            }
            if (httpURLConnection == null) {
                return null;
            }
            httpURLConnection.disconnect();
            return null;
        } catch (Exception e) {
            LogTag.error("error: " + e);
            if (tempFile != null) {
                try {
                    tempFile.delete();
                } catch (Exception ignored) {
                }
            }
            if (httpURLConnection == null) {
                return null;
            }
            httpURLConnection.disconnect();
            return null;
        } catch (Throwable throwable) {
            if (tempFile != null) {
                try {
                    tempFile.delete();
                } catch (Exception e) {
                }
            }
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
            throw throwable;
        }
    }

    /**
     * Copies in 8 KB chunks until end of stream, then flushes. A cancelled task stops after the
     * current read without writing that chunk or flushing. Both streams are closed in finally, and
     * close errors are ignored.
     */
    private void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            while (true) {
                int read = inputStream.read(buffer, 0, buffer.length);
                if (isCancelled()) {
                    inputStream.close();
                    break;
                }
                if (read != -1) {
                    outputStream.write(buffer, 0, read);
                    continue;
                }
                outputStream.flush();
                break;
            }
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
            }
        }
    }

    @Override
    protected final Object doInBackground(String... params) {
        return downloadFile(params);
    }

    @Override
    protected final void onPostExecute(Object result) {
        if (listener != null) {
            listener.onDownloadComplete();
        }
    }
}
