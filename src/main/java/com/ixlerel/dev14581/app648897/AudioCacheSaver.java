/*
 * Saves one file's cache map on a background thread and reports the outcome to local listeners.
 * onStartCommand runs on the main thread for each start intent. On Android O and later it puts the
 * service in the foreground with a low-importance saving notification, and for CANCEL it cancels
 * the current task and stops the service. Queued intents then reach onHandleIntent one at a time
 * on the worker thread, which looks the map up in AudioCacheService and saves it under a
 * CancellableCacheTask shared through saveTask. onCreate creates the notification channel before
 * any start command can post to it.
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

import java.io.IOException;

/**
 * IntentService that writes the cache map for one file on its worker thread. The outcome goes
 * out as a local broadcast, SAVED, CANCELLED or ERROR, each carrying the extras of the starting
 * intent.
 */
public class AudioCacheSaver extends IntentService {
    private LocalBroadcastManager broadcastManager;

    /**
     * AudioCacheUpdater uses the same channel ID and notification ID, so both services post to one
     * channel and one notification slot.
     */
    private static final String CHANNEL_ID = "audio_cache";
    private static final int NOTIFICATION_ID = R.id.audio_cache_save_notification;
    /**
     * Task of the save in progress. onStartCommand runs on the main thread and can cancel it while
     * onHandleIntent is still saving, and onDestroy can null it, so the worker keeps its own reference.
     */
    private volatile CacheTask saveTask;
    /**
     * Set in onStartCommand on the main thread and cleared by whichever of onHandleIntent, the
     * CANCEL branch or onDestroy leaves the foreground first.
     */
    private boolean isForeground;

    public AudioCacheSaver() {
        // Names the worker thread that runs onHandleIntent.
        super("AudioCacheSaver");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from API 26; below that no channel is made and
        // onStartCommand never calls startForeground.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    getString(R.string.audio_manager_notification_channel),
                    NotificationManager.IMPORTANCE_LOW
            );
            // Hides the notification on the lock screen and turns off badge, lights and vibration.
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling here lets a save still running on the worker see the flag through its own
        // reference even after the field is nulled.
        if (saveTask != null) {
            saveTask.cancel();
            saveTask = null;
        }
        if (isForeground) {
            stopForeground(true);
            isForeground = false;
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // CANCEL intents also arrive here, because onStartCommand passes every intent on to super,
        // which queues it.
        if ("com.ixlerel.dev14581.app648897.AudioCacheSaver.action.CANCEL".equals(intent.getAction())) {
            // cancellation is handled in onStartCommand
            return;
        }
        String filename = intent.getStringExtra("com.ixlerel.dev14581.app648897.extra.FILENAME");
        // getCache can return null, which the check below sends to ERROR.
        AudioCacheMap cacheMap = AudioCacheService.getCache(filename);
        Intent broadcast;
        if (cacheMap != null && filename != null && filename.length() > 0) {
            try {
                CacheTask task = new CancellableCacheTask();
                // The task is published before save starts so a main-thread cancel can reach it.
                // The field is not reset afterwards and keeps the finished task until the next
                // request or onDestroy.
                saveTask = task;
                cacheMap.save(this, filename, task);
                // Cancellation is read from the flag after save returns normally, so CANCELLED is
                // sent only when save returns with the flag set; an IOException always gives
                // ERROR.
                if (task.isCancelled()) {
                    broadcast = new Intent();
                    broadcast.setAction("com.ixlerel.dev14581.app648897.AudioCacheSaver.broadcast.CANCELLED");
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    // Copying all request extras, FILENAME included, lets receivers match the
                    // result to their request.
                    if (intent != null) broadcast.putExtras(intent.getExtras());
                    broadcastManager.sendBroadcast(broadcast);
                } else {
                    broadcast = new Intent();
                    broadcast.setAction("com.ixlerel.dev14581.app648897.AudioCacheSaver.broadcast.SAVED");
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    if (intent != null) broadcast.putExtras(intent.getExtras());
                    broadcastManager.sendBroadcast(broadcast);
                }
            } catch (IOException e) {
                e.printStackTrace();
                broadcast = new Intent();
                broadcast.setAction("com.ixlerel.dev14581.app648897.AudioCacheSaver.broadcast.ERROR");
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                if (intent != null) broadcast.putExtras(intent.getExtras());
                broadcastManager.sendBroadcast(broadcast);
            }
        } else {
            // A null or empty filename, or no cache map for it, ends with ERROR and save is never
            // called.
            broadcast = new Intent();
            broadcast.setAction("com.ixlerel.dev14581.app648897.AudioCacheSaver.broadcast.ERROR");
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            if (intent != null) broadcast.putExtras(intent.getExtras());
            broadcastManager.sendBroadcast(broadcast);
        }
        // The notification is dropped after every intent, and on O and later the next start
        // command calls startForeground again.
        if (isForeground) {
            stopForeground(true);
            isForeground = false;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gets no notification and is passed straight to super.
        if (intent != null) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                Notification notification = new NotificationCompat.Builder(this.getApplicationContext(), CHANNEL_ID)
                        .setContentTitle(getString(R.string.audio_notification_saving))
                        .setContentText("")
                        .setCategory(Notification.CATEGORY_SERVICE)
                        .setSmallIcon(R.drawable.ic_save_white_24dp)
                        .setShowWhen(false)
                        .build();
                // The flag is set before startForeground so every later exit path knows to call
                // stopForeground.
                isForeground = true;
                startForeground(NOTIFICATION_ID, notification);
            }
            String action = intent.getAction();
            if (action != null) {
                if (action.equals("com.ixlerel.dev14581.app648897.AudioCacheSaver.action.CANCEL")) {
                    if (saveTask != null) {
                        saveTask.cancel();
                    }
                    // stopForeground(true) also removes the notification. stopSelf then leads to
                    // onDestroy, which cancels again and clears saveTask.
                    stopForeground(true);
                    isForeground = false;
                    stopSelf();
                }
            }
        }
        // super queues the intent for onHandleIntent, CANCEL intents included.
        return super.onStartCommand(intent, flags, startId);
    }
}
