/*
 * Streams a URL into a file, following redirects by hand, refusing listed media types, and
 * reporting progress whenever a threshold of bytes has passed. open resolves the final connection,
 * and download then copies the bytes. A complete flag stays false unless the copy loop reaches end
 * of stream, and the outer finally deletes the destination when it is false. A refused type, an
 * exception or a stop requested by the listener therefore all leave no partial file.
 */
package com.ixlerel.dev14581.app648897;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Locale;

/** Downloads a URL to a file with HTTP GET, reporting progress; a failed or stopped download leaves no file. */
final class Downloader {
    /**
     * The same limit applies to connecting and to each read, not to the whole download.
     */
    private static final int TIMEOUT_MS = 15000;
    /**
     * When a sixth 3xx arrives after five redirects, it falls through to the status check and
     * fails as "HTTP 3xx".
     */
    private static final int MAX_REDIRECTS = 5;

    interface DownloadListener {
        void setTotalBytes(long totalBytes);

        int getUpdateThreshold();

        /** Returns true to stop the download. */
        boolean onProgress(long progressBytes);
    }

    private Downloader() {
    }

    static void download(String url, File dst, String acceptHeader, Collection<String> unacceptableMimeTypes,
                         DownloadListener listener) throws IOException {
        HttpURLConnection connection = open(url, acceptHeader);
        boolean complete = false;
        try {
            String type = connection.getContentType();
            if (type != null && unacceptableMimeTypes != null) {
                // Parameters are stripped and case is ignored, so "Audio/MPEG; charset=x" is
                // compared as "audio/mpeg".
                String mediaType = type.split(";")[0].trim().toLowerCase(Locale.US);
                for (String refused : unacceptableMimeTypes) {
                    if (mediaType.equals(refused.toLowerCase(Locale.US))) {
                        throw new IOException("Refused content type " + mediaType + " from " + url);
                    }
                }
            }
            long total = connection.getContentLength();
            // getContentLength() returns -1 when the length is unknown, and the listener then gets
            // 0.
            listener.setTotalBytes(Math.max(total, 0));
            File parent = dst.getParentFile();
            if (parent != null) {
                // The result of mkdirs is ignored, and a missing directory shows up as an
                // exception from FileOutputStream.
                parent.mkdirs();
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(dst);
            try {
                byte[] buffer = new byte[16384];
                long done = 0;
                // The threshold is read again after every report. With a threshold of 65536 and
                // full 16384-byte reads, reports come at 65536, 131072 and so on. A threshold of 0
                // reports after every read.
                long next = listener.getUpdateThreshold();
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (done >= next) {
                        next = done + listener.getUpdateThreshold();
                        if (listener.onProgress(done)) {
                            // Returning here leaves complete false, so the outer finally deletes
                            // the partial file.
                            return;
                        }
                    }
                }
                complete = true;
            } finally {
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
            // Any exception thrown above also leaves complete false, so a failed download never
            // keeps a file.
            if (!complete) {
                dst.delete();
            }
        }
    }

    private static HttpURLConnection open(String url, String acceptHeader) throws IOException {
        URL target = new URL(url);
        for (int redirects = 0; ; redirects++) {
            HttpURLConnection connection = (HttpURLConnection) target.openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // Redirects are followed by hand so that a hop from http to https is taken too, which
            // HttpURLConnection does not follow across protocols on its own.
            connection.setInstanceFollowRedirects(false);
            if (acceptHeader != null) {
                connection.setRequestProperty("Accept", acceptHeader);
            }
            int code = connection.getResponseCode();
            if (code >= 300 && code < 400 && redirects < MAX_REDIRECTS) {
                String location = connection.getHeaderField("Location");
                connection.disconnect();
                if (location == null) {
                    throw new IOException("Redirect without a location from " + target);
                }
                target = new URL(target, location);
                continue;
            }
            if (code < 200 || code >= 300) {
                connection.disconnect();
                throw new IOException("HTTP " + code + " from " + target);
            }
            return connection;
        }
    }
}
