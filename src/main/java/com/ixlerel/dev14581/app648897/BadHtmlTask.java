/*
 * Fetches the status page that sits beside a stream's URL, keeps at most about 8 KB of it, and
 * turns the comma-separated line inside its body into a StreamInfo. doInBackground stores the
 * requested url and a failure code in fields, and onPostExecute reads both of them later, so those
 * fields carry the failure from one step to the next. parse is static and depends only on its
 * argument.
 */
package com.ixlerel.dev14581.app648897;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Reads a SHOUTcast stream's status page, scheme://host:port/7.html, and parses its seven values.
 * On failure the callback hears onError(url, code) and then onStreamInfo(StreamInfo.empty()).
 */
class BadHtmlTask extends TrackInfoTask<String, StreamInfo> {
    /** The page was read but holds no status line. */
    static final int ERROR_BAD_HTML = -1;
    /** Any other input or output failure. */
    static final int ERROR_IO = -2;
    /** There is no status page: a malformed url or an answer other than 200. */
    static final int ERROR_NO_STATUS_PAGE = -3;

    /**
     * The same limit is applied to connecting and to each read separately, so a slow page can take
     * longer than ten seconds in total.
     */
    private static final int TIMEOUT_MS = 10000;
    /**
     * The limit is checked before each read, so up to 1023 bytes past it can be kept. For example,
     * if the buffered size is 8000, the next read of 1024 bytes leaves 9024.
     */
    private static final int MAX_BYTES = 8192;

    interface TrackInfoCallback {
        void onStreamInfo(StreamInfo info);

        void onError(String url, int code);
    }

    private final TrackInfoCallback callback;
    /**
     * Both fields are written in doInBackground and read in onPostExecute, and error only carries
     * meaning when the result is null.
     */
    private String url;
    private int error;

    BadHtmlTask(TrackInfoCallback callback) {
        this.callback = callback;
    }

    @Override
    protected StreamInfo doInBackground(String... params) {
        url = params[0];
        HttpURLConnection connection = null;
        try {
            URL stream = new URL(url);
            URL page = new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html");
            connection = (HttpURLConnection) page.openConnection();
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (compatible)");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                error = ERROR_NO_STATUS_PAGE;
                return null;
            }
            StreamInfo info = parse(read(connection.getInputStream()));
            if (info == null) {
                error = ERROR_BAD_HTML;
            }
            return info;
        } catch (MalformedURLException | ClassCastException e) {
            error = ERROR_NO_STATUS_PAGE;
            return null;
        } catch (IOException e) {
            error = ERROR_IO;
            return null;
        } finally {
            // Disconnecting happens on every path, including the early return for a status other
            // than 200.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while (out.size() < MAX_BYTES && (n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // ISO-8859-1 maps every byte to a character, so decoding cannot fail whatever encoding
            // the server used.
            return out.toString("ISO-8859-1");
        } finally {
            in.close();
        }
    }

    /** Parses "current,status,peak,max,unique,bitrate,title" between body tags; null when it is not such a line. */
    static StreamInfo parse(String html) {
        String text = html;
        // The tags are searched for in a lowercased copy, so <BODY> matches too. The 6 skips the
        // length of "<body>". With no body tags, the whole page is parsed.
        int start = text.toLowerCase().indexOf("<body>");
        if (start >= 0) {
            text = text.substring(start + 6);
        }
        int end = text.toLowerCase().indexOf("</body>");
        if (end >= 0) {
            text = text.substring(0, end);
        }
        // Limiting the split to 7 keeps commas inside the title. For example,
        // "12,1,30,100,9,128,Artist, Song" gives the title "Artist, Song", which is left
        // untrimmed.
        String[] values = text.trim().split(",", 7);
        if (values.length < 7) {
            return null;
        }
        try {
            // Any of the six numbers that is not an integer, such as an empty field, makes the
            // whole line unparseable.
            return new StreamInfo(Integer.parseInt(values[0].trim()), Integer.parseInt(values[1].trim()),
                    Integer.parseInt(values[2].trim()), Integer.parseInt(values[3].trim()),
                    Integer.parseInt(values[4].trim()), Integer.parseInt(values[5].trim()), values[6]);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(StreamInfo info) {
        // On failure the listener still receives a StreamInfo, so onStreamInfo never sees null.
        if (info == null) {
            callback.onError(url, error);
            info = StreamInfo.empty();
        }
        callback.onStreamInfo(info);
    }
}
