/*
 * Runs cache-map loads one at a time on the IntentService worker thread. A CANCEL action is
 * handled at once in onStartCommand on the main thread, so it can reach the load in progress. The
 * running load's CacheTask is shared between the two threads through loadTask. The outcome becomes
 * the action suffix of a local broadcast, and the request's extras are copied into it so receivers
 * can tell which request it answers.
 */
package com.ixlerel.dev14581.app648897;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads a cache map file (extra FILENAME) from the app's files directory, publishes it with
 * AudioCacheService.putCache and answers LOADED, FILE_NOT_FOUND, CANCELLED or ERROR as a local
 * broadcast carrying the request's extras.
 */
public class AudioCacheLoader extends IntentService {
    private static final String PREFIX = "com.ixlerel.dev14581.app648897.AudioCacheLoader.";

    /**
     * Volatile because the worker thread sets and clears it while onStartCommand reads it on the
     * main thread; null when no load runs.
     */
    private volatile CacheTask loadTask;

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // CANCEL is never queued: it cancels the load running now, if any, and does nothing
        // otherwise.
        if (intent != null && (PREFIX + "action.CANCEL").equals(intent.getAction())) {
            CacheTask task = loadTask;
            if (task != null) {
                task.cancel();
            }
            return START_NOT_STICKY;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String filename = intent.getStringExtra("com.ixlerel.dev14581.app648897.extra.FILENAME");
        String result;
        // A missing or empty name is reported as ERROR without touching the file system.
        if (filename == null || filename.length() == 0) {
            result = "ERROR";
        } else {
            AudioCacheMap map = new AudioCacheMap();
            CacheTask task = new CancellableCacheTask();
            loadTask = task;
            try {
                map.load(this, filename, task);
                // A cancelled load is not published, even though load returned normally.
                if (task.isCancelled()) {
                    result = "CANCELLED";
                } else {
                    AudioCacheService.putCache(filename, map);
                    result = "LOADED";
                }
            } catch (FileNotFoundException e) {
                result = "FILE_NOT_FOUND";
            } catch (IOException e) {
                result = "ERROR";
            } finally {
                // Cleared in finally so a later CANCEL never reaches a finished task.
                loadTask = null;
            }
        }
        // A successful load, for example, broadcasts PREFIX plus broadcast.LOADED.
        Intent broadcast = new Intent(PREFIX + "broadcast." + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        if (intent.getExtras() != null) {
            broadcast.putExtras(intent.getExtras());
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }
}
