/*
 * Marks one entry of a cache map file as downloaded and writes the file back in the background. A
 * SET_DOWNLOADED intent carries a cache filename, an entry key and an audio path. onHandleIntent
 * loads a new AudioCacheMap from that file, then sets the entry's file path, flag and DOWNLOADED
 * status, and saves it. The load and the save each run under their own CancellableCacheTask,
 * published through updateTask so the main thread can cancel it. Results go out as local
 * broadcasts (SAVED, CANCELLED or ERROR) carrying the request's extras. onStartCommand handles the
 * foreground notification and CANCEL on the main thread.
 */
package com.ixlerel.dev14581.app648897;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An IntentService, so requests run one at a time on a single worker thread named
 * AudioCacheUpdater.
 */
public class AudioCacheUpdater extends IntentService {
    private LocalBroadcastManager broadcastManager;

    /**
     * AudioCacheSaver uses the same constants, so both services share one channel and one
     * notification slot.
     */
    private static final String CHANNEL_ID = "audio_cache";
    private static final int NOTIFICATION_ID = R.id.audio_cache_save_notification;
    /**
     * Holds the load or save task in progress so that onStartCommand and onDestroy can cancel it;
     * null between steps. onDestroy can null it while a step runs, so the worker checks its own reference.
     */
    private volatile CacheTask updateTask;
    /**
     * Written on the main thread in onStartCommand and cleared on whichever exit path leaves the
     * foreground first.
     */
    private boolean isForeground;

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    /**
     * Both broadcast helpers copy the request extras so receivers can tell which request the
     * result belongs to, and both accept a null intent.
     */
    private void broadcastCancelled(Intent intent) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.ixlerel.dev14581.app648897.AudioCacheUpdater.broadcast.CANCELLED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        if (intent != null) broadcast.putExtras(intent.getExtras());
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * ERROR is sent for a missing extra and for any IOException other than a missing cache file.
     */
    private void broadcastError(Intent intent) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.ixlerel.dev14581.app648897.AudioCacheUpdater.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        if (intent != null) broadcast.putExtras(intent.getExtras());
        broadcastManager.sendBroadcast(broadcast);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26; below that onStartCommand never goes to the foreground.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    getString(R.string.audio_manager_notification_channel),
                    NotificationManager.IMPORTANCE_LOW
            );
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling here lets a running load or save see the flag through the worker's own task
        // reference.
        if (updateTask != null) {
            updateTask.cancel();
            updateTask = null;
        }
        if (isForeground) {
            stopForeground(true);
            isForeground = false;
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.ixlerel.dev14581.app648897.AudioCacheUpdater.action.SET_DOWNLOADED".equals(action)) {
                String cacheFilename = intent.getStringExtra("com.ixlerel.dev14581.app648897.extra.AUDIO_CACHE_FILENAME");
                // Each of the three extras must be non-null and non-empty; the first one that
                // fails ends the request with ERROR before any file is read.
                if (cacheFilename == null || cacheFilename.length() <= 0) {
                    broadcastError(intent);
                    if (isForeground) {
                        stopForeground(true);
                        isForeground = false;
                    }
                    return;
                }
                String key = intent.getStringExtra("com.ixlerel.dev14581.app648897.extra.KEY");
                if (key == null || key.length() <= 0) {
                    broadcastError(intent);
                    if (isForeground) {
                        stopForeground(true);
                        isForeground = false;
                    }
                    return;
                }
                String audioPath = intent.getStringExtra("com.ixlerel.dev14581.app648897.extra.PATH");
                if (audioPath == null || audioPath.length() <= 0) {
                    broadcastError(intent);
                    if (isForeground) {
                        stopForeground(true);
                        isForeground = false;
                    }
                    return;
                }
                // The map starts new rather than coming from AudioCacheService, so its contents
                // come only from the file.
                AudioCacheMap cacheMap = new AudioCacheMap();
                try {
                    CacheTask loadTask = new CancellableCacheTask();
                    updateTask = loadTask;
                    // The load task is published first so a CANCEL during the load can reach it.
                    cacheMap.load(this, cacheFilename, loadTask);
                    // A cancelled load ends with CANCELLED, and nothing is modified or saved.
                    if (loadTask.isCancelled()) {
                        broadcastCancelled(intent);
                        updateTask = null;
                        if (isForeground) {
                            stopForeground(true);
                            isForeground = false;
                        }
                        return;
                    }
                    // The field stays null between load and save, so a CANCEL arriving then has no
                    // task to cancel and the save still runs.
                    updateTask = null;
                } catch (FileNotFoundException ignored) {
                } catch (IOException e) {
                    e.printStackTrace();
                    broadcastError(intent);
                    updateTask = null;
                    if (isForeground) {
                        stopForeground(true);
                        isForeground = false;
                    }
                    return;
                }
                // The key, path and DOWNLOADED status are set only after a load that was not
                // cancelled.
                cacheMap.setFilePath(key, audioPath);
                cacheMap.setFlag(key, true);
                cacheMap.setStatus(key, CacheItem.CacheState.DOWNLOADED);
                // The save gets its own task, so only a cancel issued during the save itself is
                // seen here.
                CacheTask saveTask = new CancellableCacheTask();
                updateTask = saveTask;
                try {
                    cacheMap.save(this, cacheFilename, saveTask);
                    // On a cancelled save, updateTask is left holding the save task until the next
                    // request or onDestroy.
                    if (saveTask.isCancelled()) {
                        broadcastCancelled(intent);
                        if (isForeground) {
                            stopForeground(true);
                            isForeground = false;
                        }
                        return;
                    }
                    updateTask = null;
                    Intent broadcast = new Intent();
                    broadcast.setAction("com.ixlerel.dev14581.app648897.AudioCacheUpdater.broadcast.SAVED");
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    // The intent is always non-null here; all extras, including KEY and PATH,
                    // travel with SAVED.
                    if (intent != null) broadcast.putExtras(intent.getExtras());
                    broadcastManager.sendBroadcast(broadcast);
                } catch (IOException e) {
                    e.printStackTrace();
                    broadcastError(intent);
                    if (isForeground) {
                        stopForeground(true);
                        isForeground = false;
                    }
                    return;
                }
            } else if ("com.ixlerel.dev14581.app648897.AudioCacheUpdater.action.CANCEL".equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
        // Reached after SAVED, for CANCEL or other actions, and for a null intent.
        if (isForeground) {
            stopForeground(true);
            isForeground = false;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gets neither the notification nor the cancel check.
        if (intent != null) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                Notification notification = new NotificationCompat.Builder(this.getApplicationContext(), CHANNEL_ID)
                        .setContentTitle(getString(R.string.audio_notification_saving))
                        .setContentText("")
                        .setCategory(Notification.CATEGORY_SERVICE)
                        .setSmallIcon(R.drawable.ic_save_white_24dp)
                        .setShowWhen(false)
                        .build();
                // The flag is set before startForeground so every exit path knows to stop the
                // foreground.
                isForeground = true;
                startForeground(NOTIFICATION_ID, notification);
            }
            String action = intent.getAction();
            if (action != null) {
                if (action.equals("com.ixlerel.dev14581.app648897.AudioCacheUpdater.action.CANCEL")) {
                    if (updateTask != null) {
                        updateTask.cancel();
                    }
                    // stopForeground(true) also removes the notification; stopSelf leads to
                    // onDestroy, which cancels again and clears updateTask.
                    stopForeground(true);
                    isForeground = false;
                    stopSelf();
                }
            }
        }
        // super queues the intent for onHandleIntent, CANCEL included.
        return super.onStartCommand(intent, flags, startId);
    }
}
