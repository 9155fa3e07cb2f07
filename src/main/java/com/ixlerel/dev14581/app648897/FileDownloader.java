/*
 * An IntentService that downloads a URL to a file on its worker thread and reports each stage
 * through local broadcasts: DOWNLOADING, PROGRESS, then DOWNLOADED, CANCELLED or ERROR.
 * onHandleIntent reads the request extras, and downloadFile holds a Wi-Fi lock around
 * Downloader.download while a ProgressListener relays progress. onStartCommand runs on the main
 * thread and handles CANCEL at once. It matches the URL and timestamp against the running job,
 * then sets the cancel flags on both the service and the listener. Volatile fields carry this
 * state between the two threads, and onCreate must set broadcastManager before anything is sent.
 */
package com.ixlerel.dev14581.app648897;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {
    /**
     * Set in onCreate; every broadcast in this class goes through it.
     */
    LocalBroadcastManager broadcastManager;
    /**
     * Written on the worker thread in downloadFile and read on the main thread by onStartCommand
     * and onDestroy, so a cancel can reach the running transfer.
     */
    volatile ProgressListener listener;
    private volatile boolean cancelled;
    /**
     * URL and timestamp of the request being handled, compared against incoming CANCEL intents.
     */
    private volatile String sourceUrl;
    private volatile long timestamp;

    public FileDownloader() {
        super("FileDownloader");
    }

    /**
     * Turns Downloader callbacks into PROGRESS broadcasts. Each broadcast carries the request's
     * extras, so receivers can match it to their request.
     */
    final class ProgressListener implements Downloader.DownloadListener {
        private long totalBytes;
        private final Intent requestIntent;
        private final String url;
        volatile boolean cancelled;

        ProgressListener(String url, Intent requestIntent) {
            this.url = url;
            this.requestIntent = requestIntent;
        }

        @Override
        public final void setTotalBytes(long totalBytes) {
            this.totalBytes = totalBytes;
        }

        @Override
        public final int getUpdateThreshold() {
            // The result is the larger of 5% of the total and 2097152 bytes (2 MiB). For example,
            // 100 MiB gives 5242880 and 10 MiB gives 2097152. An unset total of 0 also yields
            // 2097152.
            return Math.max((int) (totalBytes * 0.05), 2097152);
        }

        @Override
        public final boolean onProgress(long progressBytes) {
            if (!cancelled) {
                Intent intent = new Intent();
                intent.setAction("com.ixlerel.dev14581.app648897.FileDownloader.broadcast.PROGRESS");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                if (requestIntent != null) {
                    intent.putExtras(requestIntent.getExtras());
                }
                intent.putExtra("com.ixlerel.dev14581.app648897.extra.FROM_URI", url);
                intent.putExtra("com.ixlerel.dev14581.app648897.extra.PROGRESS_BYTES", progressBytes);
                intent.putExtra("com.ixlerel.dev14581.app648897.extra.TOTAL_BYTES", totalBytes);
                broadcastManager.sendBroadcast(intent);
            }
            return cancelled;
        }
    }

    /**
     * Returns the target file, or null if src or dst is null or the download threw IOException. If
     * dst is a directory, the file name is guessed from the URL.
     */
    private File downloadFile(String src, String dst, String acceptHeader, Collection<String> unacceptableMimeTypes, boolean overwrite, Intent requestIntent) {
        File dstFile = null;
        if (src != null && dst != null) {
            dstFile = new File(dst);
            if (dstFile.isDirectory()) {
                String dstFileName = URLUtil.guessFileName(src, null, null);
                if (dstFileName != null) {
                    dstFile = new File(dstFile, dstFileName);
                } else {
                    throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
                }
            }
            // When overwrite is false and the file exists, nothing is downloaded and the existing
            // file is returned. The caller then still reports it as DOWNLOADED.
            if (overwrite || !dstFile.exists()) {
                // Keep the Wi-Fi radio awake while downloading
                WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiManager.WifiLock wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "Appforge-FileDownloader");
                try {
                    if (wifiLock != null) {
                        // Without reference counting, a single release frees the lock however many
                        // times it was acquired.
                        wifiLock.setReferenceCounted(false);
                        try {
                            wifiLock.acquire();
                        } catch (UnsupportedOperationException e) {
                            e.printStackTrace();
                        }
                    }
                    String realDstPath = dstFile.getAbsolutePath();
                    Intent intent = new Intent();
                    intent.setAction("com.ixlerel.dev14581.app648897.FileDownloader.broadcast.DOWNLOADING");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    if (requestIntent != null) {
                        intent.putExtras(requestIntent.getExtras());
                    }
                    intent.putExtra("com.ixlerel.dev14581.app648897.extra.FROM_URI", src);
                    intent.putExtra("com.ixlerel.dev14581.app648897.extra.TO_PATH", realDstPath);
                    broadcastManager.sendBroadcast(intent);
                    // The listener gets its own copy of the request intent and is stored in the
                    // field so that a cancel from the main thread can reach it.
                    listener = new ProgressListener(src, new Intent(requestIntent));
                    Downloader.download(src, dstFile, acceptHeader, unacceptableMimeTypes, listener);
                } catch (IOException e) {
                    e.printStackTrace();
                    sendErrorBroadcast(src, e.getMessage(), requestIntent);
                    dstFile = null;
                } finally {
                    // The isHeld check covers the case where acquire threw and the lock was never
                    // taken.
                    if (wifiLock != null && wifiLock.isHeld()) {
                        wifiLock.release();
                    }
                }
            }
        }
        return dstFile;
    }

    private void sendCancelledBroadcast(String url, Intent requestIntent) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev14581.app648897.FileDownloader.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (requestIntent != null) {
            intent.putExtras(requestIntent.getExtras());
        }
        intent.putExtra("com.ixlerel.dev14581.app648897.extra.FROM_URI", url);
        broadcastManager.sendBroadcast(intent);
    }

    private void sendErrorBroadcast(String url, String errorMessage, Intent requestIntent) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev14581.app648897.FileDownloader.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (requestIntent != null) {
            intent.putExtras(requestIntent.getExtras());
        }
        intent.putExtra("com.ixlerel.dev14581.app648897.extra.FROM_URI", url);
        intent.putExtra("com.ixlerel.dev14581.app648897.extra.ERROR_MESSAGE", errorMessage);
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Destroying the service, for example through stopSelf after a cancel, marks any running
        // download as cancelled through the listener.
        cancelled = true;
        if (listener != null) {
            listener.cancelled = true;
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A queued CANCEL was already handled in onStartCommand; it is not a download request.
        if ("com.ixlerel.dev14581.app648897.FileDownloader.action.CANCEL".equals(intent.getAction())) {
            return;
        }
        sourceUrl = intent.getStringExtra("com.ixlerel.dev14581.app648897.extra.FROM_URI");
        timestamp = intent.getLongExtra("com.ixlerel.dev14581.app648897.extra.TIMESTAMP", 0);
        String toPath = intent.getStringExtra("com.ixlerel.dev14581.app648897.extra.TO_PATH");
        String acceptHeader = intent.getStringExtra("com.ixlerel.dev14581.app648897.extra.ACCEPT_HEADER");
        ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra("com.ixlerel.dev14581.app648897.extra.UNACCEPTABLE_MIME_TYPES");
        // Overwrite defaults to true when the extra is absent.
        boolean overwrite = intent.getBooleanExtra("com.ixlerel.dev14581.app648897.extra.OVERWRITE", true);
        if (sourceUrl != null && toPath != null) {
            File file = downloadFile(sourceUrl, toPath, acceptHeader, unacceptableMimeTypes, overwrite, intent);
            // The cancel flag is checked first because downloadFile may still return a File object
            // after a cancel.
            if (cancelled) {
                sendCancelledBroadcast(sourceUrl, intent);
            } else if (file != null) {
                Intent broadcast = new Intent();
                broadcast.setAction("com.ixlerel.dev14581.app648897.FileDownloader.broadcast.DOWNLOADED");
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                if (intent != null) {
                    broadcast.putExtras(intent.getExtras());
                }
                broadcast.putExtra("com.ixlerel.dev14581.app648897.extra.FROM_URI", sourceUrl);
                broadcast.putExtra("com.ixlerel.dev14581.app648897.extra.TO_PATH", file.getAbsolutePath());
                broadcastManager.sendBroadcast(broadcast);
            }
        } else {
            // A missing URL or path ends in ERROR; sourceUrl may be null here.
            sendErrorBroadcast(sourceUrl, getString(R.string.error_invalid_parameters), intent);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null && action.equals("com.ixlerel.dev14581.app648897.FileDownloader.action.CANCEL")) {
                String url = intent.getStringExtra("com.ixlerel.dev14581.app648897.extra.FROM_URI");
                long timestamp = intent.getLongExtra("com.ixlerel.dev14581.app648897.extra.TIMESTAMP", 0);
                // A zero timestamp on either side skips the check. Otherwise the cancel must be at
                // least as new as the job: a cancel at 1000 against a job at 900 matches, while
                // 800 against 900 does not, so an older cancel cannot stop a newer request.
                boolean similarTimestamps = timestamp == 0 || this.timestamp == 0 || timestamp >= this.timestamp;
                // A null URL cancels whatever is running. An empty URL, or one that differs from
                // the current job's, cancels nothing.
                if (url == null || (url.length() > 0 && url.equals(sourceUrl) && similarTimestamps)) {
                    cancelled = true;
                    if (listener != null) {
                        listener.cancelled = true;
                    }
                    sendCancelledBroadcast(sourceUrl, intent);
                    // stopSelf leads to onDestroy, which sets the cancel flags again.
                    stopSelf();
                }
            }
        }
        // The superclass queues every intent, CANCEL included, which is why onHandleIntent ignores
        // CANCEL.
        return super.onStartCommand(intent, flags, startId);
    }
}
