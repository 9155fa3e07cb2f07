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
 * IntentService that writes the cache map for one file path on its worker thread. The outcome goes
 * out as a local broadcast, SAVED, CANCELLED or ERROR, each carrying the extras of the starting
 * intent.
 */
public class AudioCacheSaver extends IntentService {
    private LocalBroadcastManager broadcastManager;

    private static String CHANNEL_ID = "audio_cache";
    private static int NOTIFICATION_ID = R.id.audio_cache_save_notification;
    /**
     * Task of the save in progress. onStartCommand runs on the main thread and can cancel it while
     * onHandleIntent is still saving, and onDestroy can null it, so the worker keeps its own reference.
     */
    private volatile CacheTask saveTask;
    private boolean isForeground;

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from Android O, and startForeground below posts on
        // CHANNEL_ID, so the channel is created first.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(
                    CHANNEL_ID,
                    getString(R.string.audio_manager_notification_channel),
                    NotificationManager.IMPORTANCE_LOW
            );
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            mChannel.setShowBadge(false);
            mChannel.enableLights(false);
            mChannel.enableVibration(false);
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    @Override
    public void onDestroy() {
        // Cancels a save that is still running when the service is torn down.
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
        if ("com.ixlerel.dev14581.app648897.AudioCacheSaver.action.CANCEL".equals(intent.getAction())) {
            // cancellation is handled in onStartCommand
            return;
        }
        String filePath = intent.getStringExtra("com.ixlerel.dev14581.app648897.extra.FILENAME");
        AudioCacheMap cacheMap = AudioCacheService.getCache(filePath);
        Intent bdcTempIntent;
        if (cacheMap != null &&
                filePath != null &&
                filePath.length() > 0
                ) {
            try {
                CacheTask task = new CancellableCacheTask();
                saveTask = task;
                cacheMap.save(this, filePath, task);
                // save returns normally when cancelled, so the task's flag decides between
                // CANCELLED and SAVED.
                if (task.isCancelled()) {
                    bdcTempIntent = new Intent();
                    bdcTempIntent.setAction("com.ixlerel.dev14581.app648897.AudioCacheSaver.broadcast.CANCELLED");
                    bdcTempIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    if (intent != null) bdcTempIntent.putExtras(intent.getExtras());
                    broadcastManager.sendBroadcast(bdcTempIntent);
                } else {
                    bdcTempIntent = new Intent();
                    bdcTempIntent.setAction("com.ixlerel.dev14581.app648897.AudioCacheSaver.broadcast.SAVED");
                    bdcTempIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    if (intent != null) bdcTempIntent.putExtras(intent.getExtras());
                    broadcastManager.sendBroadcast(bdcTempIntent);
                }
            } catch (IOException e) {
                e.printStackTrace();
                bdcTempIntent = new Intent();
                bdcTempIntent.setAction("com.ixlerel.dev14581.app648897.AudioCacheSaver.broadcast.ERROR");
                bdcTempIntent.addCategory(Intent.CATEGORY_DEFAULT);
                if (intent != null) bdcTempIntent.putExtras(intent.getExtras());
                broadcastManager.sendBroadcast(bdcTempIntent);
            }
        } else {
            // A null or empty path, or no cache map for it, ends with ERROR and save is never
            // called.
            bdcTempIntent = new Intent();
            bdcTempIntent.setAction("com.ixlerel.dev14581.app648897.AudioCacheSaver.broadcast.ERROR");
            bdcTempIntent.addCategory(Intent.CATEGORY_DEFAULT);
            if (intent != null) bdcTempIntent.putExtras(intent.getExtras());
            broadcastManager.sendBroadcast(bdcTempIntent);
        }
        // The notification is dropped after every intent, whatever its outcome.
        if (isForeground) {
            stopForeground(true);
            isForeground = false;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // From Android O every non-null intent, CANCEL included, puts the service in the
            // foreground with a low-importance notification.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                Notification notification = new NotificationCompat.Builder(this.getApplicationContext(), CHANNEL_ID)
                        .setContentTitle(getString(R.string.audio_notification_saving))
                        .setContentText("")
                        .setCategory(Notification.CATEGORY_SERVICE)
                        .setSmallIcon(R.drawable.ic_save_white_24dp)
                        .setShowWhen(false)
                        .build();
                isForeground = true;
                startForeground(NOTIFICATION_ID, notification);
            }
            String action = intent.getAction();
            if (action != null) {
                // CANCEL is acted on here because onHandleIntent gets intents one at a time and
                // would see it only after the queued save ended.
                if (action.equals("com.ixlerel.dev14581.app648897.AudioCacheSaver.action.CANCEL")) {
                    if (saveTask != null) {
                        saveTask.cancel();
                    }
                    stopForeground(true);
                    isForeground = false;
                    stopSelf();
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
