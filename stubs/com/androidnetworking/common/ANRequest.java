// Stands in for Fast Android Networking's ANRequest and its DownloadBuilder: a small working
// replacement. startDownload fetches the url over HTTP (HttpURLConnection) on a worker thread into
// dirPath/fileName (written to a temp file, renamed at the end), reports progress, then calls
// onDownloadComplete or onError on the main thread.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ANRequest {

    private final String url;
    private final String dirPath;
    private final String fileName;
    private DownloadProgressListener progressListener;

    private ANRequest(DownloadBuilder builder) {
        this.url = builder.url;
        this.dirPath = builder.dirPath;
        this.fileName = builder.fileName;
    }

    public ANRequest setDownloadProgressListener(DownloadProgressListener listener) {
        this.progressListener = listener;
        return this;
    }

    public void startDownload(final DownloadListener listener) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Each call starts a thread of its own, with no queue and no way to cancel, whereas the
        // library runs downloads through its shared request queue and executor and can cancel
        // them.
        new Thread(() -> {
            File dir = new File(dirPath);
            dir.mkdirs();
            File target = new File(dir, fileName);
            File temp = null;
            HttpURLConnection connection = null;
            try {
                // a temp file of its own, so two downloads of the same file do not mix
                temp = File.createTempFile(fileName, ".tmp", dir);
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + code + " for " + url);
                }
                final long total = connection.getContentLengthLong();
                try (InputStream in = connection.getInputStream();
                     OutputStream out = new FileOutputStream(temp)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        final long bytes = done;
                        if (progressListener != null) {
                            mainHandler.post(() -> progressListener.onProgress(bytes, total));
                        }
                    }
                }
                if (!temp.renameTo(target)) {
                    throw new IOException("cannot rename " + temp + " to " + target);
                }
                mainHandler.post(listener::onDownloadComplete);
            } catch (Exception e) {
                if (temp != null) {
                    temp.delete();
                }
                final ANError error = new ANError(e);
                mainHandler.post(() -> listener.onError(error));
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }).start();
    }

    public static class DownloadBuilder {
        private final String url;
        private final String dirPath;
        private final String fileName;

        public DownloadBuilder(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        // the tag and the priority are accepted and ignored
        public DownloadBuilder setTag(Object tag) {
            return this;
        }

        public DownloadBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }
}
