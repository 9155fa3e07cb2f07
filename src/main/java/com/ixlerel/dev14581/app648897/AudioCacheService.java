/*
 * Tracks the download state of audio items in maps kept per cache file, and hands the heavy work
 * to separate services. Downloads go to a downloader service, whole-cache saves and loads go to
 * saver and loader services, and results for caches that are not current go to an updater service.
 * Replies come back as local broadcasts to four receivers registered in onCreate. These receivers
 * update the current map, the set of pending URLs and a foreground counter, then rebroadcast the
 * outcome for listeners. A static map of caches keyed by filename outlives each service instance,
 * and savingFilename and loadingFilename stop a second save or load of the same name from starting
 * while one is running.
 */
package com.ixlerel.dev14581.app648897;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Clients reach it through the binder, and other components reach it through onStartCommand
 * intents. Both paths act on currentCache, the map selected by the last switch.
 */
public class AudioCacheService extends Service implements CacheState {
    /**
     * Passed as the first constructor argument of every map this service creates, and returned by
     * getDefaultCacheSize.
     */
    static final int DEFAULT_CACHE_SIZE = 1024;
    private static final String SHARED_PREFS = "AudioCacheService";
    /**
     * A preference key made of this prefix plus a cache filename marks that file as missing or
     * already merged, so loadIfNotMissing won't request it again.
     */
    private static final String PREFS_NOT_FOUND = "notfound_";
    /**
     * Static, so it outlives service instances. It is created lazily in putCache, and
     * ConcurrentHashMap lets it be read and written from more than one thread.
     */
    private static Map<String, AudioCacheMap> cacheMaps;
    /**
     * Empty until setCurrentFilename picks a file. Receivers compare broadcast filenames with it
     * to decide whether an event belongs to the current cache.
     */
    private String currentFilename = "";
    /**
     * Name of the save in flight, or "" when none is running. startSaver refuses a name equal to
     * it.
     */
    private String savingFilename;
    /**
     * Name of the load in flight, or "" when idle. startLoader refuses a name equal to it, and
     * loader broadcasts for other names are ignored.
     */
    private String loadingFilename;
    /**
     * When this is non-empty as a save finishes, cancels or fails, its load is started at that
     * point.
     */
    private String pendingLoadFilename = "";
    /**
     * Times in milliseconds. hasChanges compares them, so a status change stamped after the last
     * successful save makes the cache dirty.
     */
    private long lastSaveTime;
    private long lastChangeTime;
    private CacheListener listener;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Number of downloads handed to the downloader whose outcome has not been settled. It goes up
     * in startForegroundNotification and down in decrementForeground, which drops the notification
     * when the count reaches zero.
     */
    private int foregroundCount;
    /**
     * URLs whose download was handed on and not yet finished. It is null rather than empty when
     * nothing is pending, which is why every reader null-checks it.
     */
    private Set<String> pendingUrls;
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;
    /**
     * Set in onCreate, and every broadcast method sends through it, so none of them may run before
     * onCreate.
     */
    LocalBroadcastManager broadcastManager;
    /**
     * Given to each map this service adopts. A deletion the map reports becomes a DELETED
     * broadcast, or an ERROR broadcast whose message names the item.
     */
    private AudioCacheMap.DeleteCallback deleteCallback = new AudioCacheMap.DeleteCallback() {
        @Override
        public final void onDeleteResult(String file, String item, boolean deleted) {
            if (deleted) {
                broadcastDeleted(file, item);
            } else {
                broadcastErrorFor(file, getString(R.string.unable_to_delete_file, item));
            }
        }
    };
    /**
     * Created with the instance. onCreate replaces it only when it is null or the shared EMPTY
     * map, and then attaches the listener.
     */
    private AudioCacheMap currentCache = new AudioCacheMap(DEFAULT_CACHE_SIZE, deleteCallback);
    /**
     * Attached to the current map. Each status change stamps lastChangeTime, which makes
     * hasChanges true so the next saveIfChanged writes the cache. The change is then rebroadcast
     * and forwarded to listener when one is set.
     */
    private CacheListener cacheListener = new CacheListener() {
        @Override
        public final void onStatusChanged(String file, CacheItem.CacheState status) {
            lastChangeTime = System.currentTimeMillis();
            broadcastStatusChange(file, status);
            if (listener != null) {
                listener.onStatusChanged(file, status);
            }
        }
    };

    /**
     * Applies downloader events to the current map only when the event's cache filename is the
     * current one or the URL is already in the current map. For a DOWNLOADED event from another
     * cache file, it also forwards the result to the updater service.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String filename = intent.getStringExtra("com.ixlerel.dev14581.app648897.extra.AUDIO_CACHE_FILENAME");
            // A null filename gives false here, and the event then counts only if containsItem
            // finds the URL.
            boolean foregroundFile = filename != null && filename.equals(currentFilename);
            if ("com.ixlerel.dev14581.app648897.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String url = intent.getStringExtra("com.ixlerel.dev14581.app648897.extra.FROM_URI");
                if (url != null && url.length() > 0) {
                    // Example: with currentFilename "a", a DOWNLOADING event naming "b" for a URL
                    // absent from the current map changes nothing.
                    if (foregroundFile || currentCache.containsItem(url)) {
                        String path = intent.getStringExtra("com.ixlerel.dev14581.app648897.extra.TO_PATH");
                        currentCache.setStatus(url, CacheItem.CacheState.DOWNLOADING);
                        // Recording the URL lets the later DOWNLOADED, CANCELLED or ERROR event
                        // know it owes one decrement of the counter. Because pendingUrls is a set,
                        // repeated DOWNLOADING events add it only once.
                        addPendingUrl(url);
                        broadcastDownloading(url, path);
                    }
                }
            }
            if ("com.ixlerel.dev14581.app648897.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String url = intent.getStringExtra("com.ixlerel.dev14581.app648897.extra.FROM_URI");
                if (url != null && url.length() > 0) {
                    if (foregroundFile || currentCache.containsItem(url)) {
                        String path = intent.getStringExtra("com.ixlerel.dev14581.app648897.extra.TO_PATH");
                        // The flag is set true when the file arrives, and deleteItem clears it
                        // after removing the file.
                        currentCache.setFlag(url, true);
                        currentCache.setStatus(url, CacheItem.CacheState.DOWNLOADED);
                        // The autoplay PendingIntent is fired only when both the flag and the
                        // intent are present. A cancelled PendingIntent is swallowed so the
                        // bookkeeping below still runs.
                        if (intent.getBooleanExtra("com.ixlerel.dev14581.app648897.extra.AUTOPLAY", false)) {
                            PendingIntent autoplayIntent = intent.getParcelableExtra("com.ixlerel.dev14581.app648897.extra.AUTOPLAY_INTENT");
                            if (autoplayIntent != null) {
                                try {
                                    autoplayIntent.send();
                                } catch (PendingIntent.CanceledException e) {
                                    // ignore
                                }
                            }
                        }
                        // Computed before removePendingUrl, because after the removal isPending
                        // would already return false and the counter would never be decremented.
                        boolean finishTask = foregroundFile || isPending(url);
                        removePendingUrl(url);
                        broadcastDownloaded(url, path);
                        if (finishTask) {
                            decrementForeground();
                        }
                    }
                    // This is independent of the branch above. A URL that is in the current map
                    // but was downloaded for another cache file is updated here and is also passed
                    // to the updater for its own file.
                    if (!foregroundFile) {
                        String path = intent.getStringExtra("com.ixlerel.dev14581.app648897.extra.TO_PATH");
                        // The filename, URL and path must all be non-empty. Otherwise no update is
                        // sent and the other file's map keeps its old state.
                        if (filename != null && !filename.isEmpty() && url != null && !url.isEmpty() && path != null && !path.isEmpty()) {
                            // The updater gets the downloader's original extras plus the filename,
                            // key and path. Its SAVED broadcast later settles the pending entry if
                            // one is still open.
                            Intent updaterIntent = new Intent("com.ixlerel.dev14581.app648897.AudioCacheUpdater.action.SET_DOWNLOADED", null, getApplicationContext(), AudioCacheUpdater.class);
                            if (intent != null) {
                                updaterIntent.putExtras(intent.getExtras());
                            }
                            updaterIntent.putExtra("com.ixlerel.dev14581.app648897.extra.AUDIO_CACHE_FILENAME", filename);
                            updaterIntent.putExtra("com.ixlerel.dev14581.app648897.extra.KEY", url);
                            updaterIntent.putExtra("com.ixlerel.dev14581.app648897.extra.PATH", path);
                            ContextCompat.startForegroundService(AudioCacheService.this, updaterIntent);
                        }
                    }
                }
                return;
            }
            // Progress only refreshes the download notification and leaves the map untouched.
            // Reusing the notification id replaces the previous progress bar instead of adding a
            // new one.
            if ("com.ixlerel.dev14581.app648897.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String url = intent.getStringExtra("com.ixlerel.dev14581.app648897.extra.FROM_URI");
                if (url != null && url.length() > 0) {
                    if (foregroundFile || currentCache.containsItem(url)) {
                        // Both values are cast to int for setProgress, so byte counts above
                        // Integer.MAX_VALUE wrap around.
                        long progress = intent.getLongExtra("com.ixlerel.dev14581.app648897.extra.PROGRESS_BYTES", 0);
                        long size = intent.getLongExtra("com.ixlerel.dev14581.app648897.extra.TOTAL_BYTES", 0);
                        String name = "";
                        String path = intent.getStringExtra("com.ixlerel.dev14581.app648897.extra.TO_PATH");
                        // Example: a TO_PATH of "/data/files/audio/song.mp3" shows "song.mp3" as
                        // the notification text.
                        if (path != null) {
                            name = getFileName(path);
                        }
                        // The builder is shared, so each call overwrites the text and progress
                        // left by the previous event.
                        Notification notification = getDownloadNotificationBuilder()
                                .setContentText(name)
                                .setProgress((int) size, (int) progress, false)
                                .build();
                        notificationManager.notify(R.id.audio_download_notification, notification);
                    }
                }
                return;
            }
            // The counter drops once per URL, because the pending entry is removed at the same
            // time. A later duplicate event for another file finds the URL no longer pending.
            if ("com.ixlerel.dev14581.app648897.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String url = intent.getStringExtra("com.ixlerel.dev14581.app648897.extra.FROM_URI");
                if (url != null && url.length() > 0) {
                    if (foregroundFile || currentCache.containsItem(url)) {
                        currentCache.setStatus(url, CacheItem.CacheState.CANCELLED);
                        if (foregroundFile || isPending(url)) {
                            removePendingUrl(url);
                            decrementForeground();
                        }
                    }
                }
                return;
            }
            // An error status is recorded, then the downloader's message is broadcast when
            // present, or a generic error otherwise.
            if ("com.ixlerel.dev14581.app648897.FileDownloader.broadcast.ERROR".equals(action)) {
                String url = intent.getStringExtra("com.ixlerel.dev14581.app648897.extra.FROM_URI");
                if (url != null && url.length() > 0) {
                    if (foregroundFile || currentCache.containsItem(url)) {
                        currentCache.setStatus(url, CacheItem.CacheState.ERROR);
                        String errorMessage = intent.getStringExtra("com.ixlerel.dev14581.app648897.extra.ERROR_MESSAGE");
                        if (errorMessage != null && errorMessage.length() > 0) {
                            broadcastError(errorMessage);
                        } else {
                            broadcastError();
                        }
                        if (foregroundFile || isPending(url)) {
                            removePendingUrl(url);
                            decrementForeground();
                        }
                    }
                }
            }
        }
    }

    /**
     * Reacts only to the file named in savingFilename. Every outcome clears that name, so the same
     * file can be saved again, and starts any load that was waiting.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev14581.app648897.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String filename = intent.getStringExtra("com.ixlerel.dev14581.app648897.extra.FILENAME");
                if (filename != null && filename.equals(savingFilename)) {
                    // lastSaveTime moves only on success. After a cancelled or failed save
                    // hasChanges stays true, so the next saveIfChanged tries again.
                    lastSaveTime = System.currentTimeMillis();
                    broadcastSaved(filename);
                    savingFilename = "";
                    if (pendingLoadFilename != null && pendingLoadFilename.length() > 0) {
                        startLoader(pendingLoadFilename);
                        pendingLoadFilename = "";
                    }
                }
                return;
            }
            if ("com.ixlerel.dev14581.app648897.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.ixlerel.dev14581.app648897.extra.FILENAME");
                if (filename != null && filename.equals(savingFilename)) {
                    broadcastCancelled(filename);
                    savingFilename = "";
                    if (pendingLoadFilename != null && pendingLoadFilename.length() > 0) {
                        startLoader(pendingLoadFilename);
                        pendingLoadFilename = "";
                    }
                }
                return;
            }
            if ("com.ixlerel.dev14581.app648897.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.ixlerel.dev14581.app648897.extra.FILENAME");
                if (filename != null && filename.equals(savingFilename)) {
                    broadcastError();
                    savingFilename = "";
                    if (pendingLoadFilename != null && pendingLoadFilename.length() > 0) {
                        startLoader(pendingLoadFilename);
                        pendingLoadFilename = "";
                    }
                }
            }
        }
    }

    /**
     * LOADED is handled in two modes chosen by MERGE_AND_DELETE. Merge mode, started by
     * loadIfNotMissing, folds the loaded file into the current cache. Normal mode adopts the
     * loaded map only if that file is still the current one.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev14581.app648897.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.ixlerel.dev14581.app648897.extra.FILENAME");
                if (filename != null && filename.length() > 0) {
                    if (intent.getBooleanExtra("com.ixlerel.dev14581.app648897.extra.MERGE_AND_DELETE", false)) {
                        // mergeCache returns false when the filename is the current one or no map
                        // is registered under it. In that case nothing is stamped or broadcast.
                        if (mergeCache(filename)) {
                            lastChangeTime = System.currentTimeMillis();
                            broadcastLoaded(filename);
                        }
                    } else if (filename.equals(currentFilename)) {
                        // switchCache looks up the map registered under this name and merges the
                        // current in-memory entries into it before it becomes current.
                        switchCache(filename, true);
                        if (filename.equals(pendingLoadFilename)) {
                            pendingLoadFilename = "";
                        }
                        lastChangeTime = System.currentTimeMillis();
                        broadcastLoaded(filename);
                        // Cleared last. While it still names this file, the startLoader call in
                        // switchCache's missing-map branch does nothing for it.
                        loadingFilename = "";
                    }
                }
                return;
            }
            if ("com.ixlerel.dev14581.app648897.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.ixlerel.dev14581.app648897.extra.FILENAME");
                if (filename != null && filename.equals(loadingFilename)) {
                    broadcastCancelled(filename);
                    loadingFilename = "";
                }
                return;
            }
            // In merge mode the file is recorded as missing so loadIfNotMissing stops asking for
            // it. In normal mode only the matching in-flight load reports an error. markNotFound
            // ignores a null name.
            if ("com.ixlerel.dev14581.app648897.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                String filename = intent.getStringExtra("com.ixlerel.dev14581.app648897.extra.FILENAME");
                if (intent.getBooleanExtra("com.ixlerel.dev14581.app648897.extra.MERGE_AND_DELETE", false)) {
                    markNotFound(AudioCacheService.this, filename);
                } else if (filename != null && filename.equals(loadingFilename)) {
                    broadcastError();
                    loadingFilename = "";
                }
                return;
            }
            // A merge-mode error is dropped without marking the file, so a later loadIfNotMissing
            // will request it again.
            if ("com.ixlerel.dev14581.app648897.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.ixlerel.dev14581.app648897.extra.FILENAME");
                if (!intent.getBooleanExtra("com.ixlerel.dev14581.app648897.extra.MERGE_AND_DELETE", false)) {
                    if (filename != null && filename.equals(loadingFilename)) {
                        broadcastError();
                        loadingFilename = "";
                    }
                }
            }
        }
    }

    /**
     * Settles downloads that were recorded into another cache file's map. Example: a URL is
     * started under file "a" and the user switches to "b". The DOWNLOADED event is then forwarded
     * here, and this SAVED broadcast removes the pending entry and decrements the counter.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev14581.app648897.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                String key = intent.getStringExtra("com.ixlerel.dev14581.app648897.extra.KEY");
                if (key != null && key.length() > 0) {
                    String path = intent.getStringExtra("com.ixlerel.dev14581.app648897.extra.PATH");
                    if (intent.getBooleanExtra("com.ixlerel.dev14581.app648897.extra.AUTOPLAY", false)) {
                        PendingIntent autoplayIntent = intent.getParcelableExtra("com.ixlerel.dev14581.app648897.extra.AUTOPLAY_INTENT");
                        if (autoplayIntent != null) {
                            try {
                                autoplayIntent.send();
                            } catch (PendingIntent.CanceledException e) {
                                // ignore
                            }
                        }
                    }
                    // DOWNLOADED is broadcast in both branches. Only a URL still pending also
                    // releases its share of the foreground counter.
                    if (isPending(key)) {
                        removePendingUrl(key);
                        broadcastDownloaded(key, path);
                        decrementForeground();
                    } else {
                        broadcastDownloaded(key, path);
                    }
                }
                return;
            }
            // CANCELLED and ERROR from the updater only settle the counter for a URL that is still
            // pending, and broadcast nothing.
            if ("com.ixlerel.dev14581.app648897.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                String key = intent.getStringExtra("com.ixlerel.dev14581.app648897.extra.KEY");
                if (key != null && key.length() > 0 && isPending(key)) {
                    removePendingUrl(key);
                    decrementForeground();
                }
                return;
            }
            if ("com.ixlerel.dev14581.app648897.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                String key = intent.getStringExtra("com.ixlerel.dev14581.app648897.extra.KEY");
                if (key != null && key.length() > 0 && isPending(key)) {
                    removePendingUrl(key);
                    decrementForeground();
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a ServiceBinder built around this instance.
        return new ServiceBinder<>(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the platform to call onRebind, rather than onBind, when clients bind
        // again.
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. This one is low importance and hidden from the lock
        // screen, with no badge, lights or vibration. It must exist before any notification is
        // posted on "audio_cache".
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(
                    "audio_cache",
                    getString(R.string.audio_manager_notification_channel),
                    NotificationManager.IMPORTANCE_LOW
            );
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }
        if (currentCache == null || currentCache == AudioCacheMap.EMPTY) {
            currentCache = new AudioCacheMap(DEFAULT_CACHE_SIZE, deleteCallback);
        }
        // Attached even to the map created with the instance, so its status changes reach the
        // broadcasts and the dirty stamp.
        currentCache.cacheListener = cacheListener;
        if (downloaderReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev14581.app648897.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction("com.ixlerel.dev14581.app648897.FileDownloader.broadcast.DOWNLOADING");
            intentFilter.addAction("com.ixlerel.dev14581.app648897.FileDownloader.broadcast.PROGRESS");
            intentFilter.addAction("com.ixlerel.dev14581.app648897.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("com.ixlerel.dev14581.app648897.FileDownloader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            broadcastManager.registerReceiver(downloaderReceiver, intentFilter);
        }
        if (saverReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev14581.app648897.AudioCacheSaver.broadcast.SAVED");
            intentFilter.addAction("com.ixlerel.dev14581.app648897.AudioCacheSaver.broadcast.CANCELLED");
            intentFilter.addAction("com.ixlerel.dev14581.app648897.AudioCacheSaver.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();
            broadcastManager.registerReceiver(saverReceiver, intentFilter);
            // Starts with no save marked in flight, so the first startSaver call for any name goes
            // through.
            savingFilename = "";
        }
        if (loaderReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev14581.app648897.AudioCacheLoader.broadcast.LOADED");
            intentFilter.addAction("com.ixlerel.dev14581.app648897.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            intentFilter.addAction("com.ixlerel.dev14581.app648897.AudioCacheLoader.broadcast.CANCELLED");
            intentFilter.addAction("com.ixlerel.dev14581.app648897.AudioCacheLoader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();
            broadcastManager.registerReceiver(loaderReceiver, intentFilter);
            loadingFilename = "";
        }
        if (updaterReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev14581.app648897.AudioCacheUpdater.broadcast.SAVED");
            intentFilter.addAction("com.ixlerel.dev14581.app648897.AudioCacheUpdater.broadcast.CANCELLED");
            intentFilter.addAction("com.ixlerel.dev14581.app648897.AudioCacheUpdater.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            updaterReceiver = new AudioCacheUpdaterReceiver();
            broadcastManager.registerReceiver(updaterReceiver, intentFilter);
        }
    }


    @Override
    public void onDestroy() {
        if (downloaderReceiver != null) {
            broadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            broadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savingFilename = "";
        }
        if (loaderReceiver != null) {
            broadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFilename = "";
        }
        if (updaterReceiver != null) {
            broadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }
        // savingFilename was just reset above, so this save is never refused as a duplicate of an
        // earlier one.
        saveIfChanged();
        if (currentCache != null) {
            // The map stays in the static cacheMaps after this instance is gone. Dropping the
            // callbacks stops it from reaching back into a destroyed service.
            currentCache.cacheListener = null;
            currentCache.deleteCallback = null;
        }
        currentCache = null;
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (!action.equals("com.ixlerel.dev14581.app648897.AudioCache.action.START")) {
            if (action.equals("com.ixlerel.dev14581.app648897.AudioCache.action.SAVE_CACHE")) {
                String filename = intent.getStringExtra("com.ixlerel.dev14581.app648897.extra.FILENAME");
                if ((filename == null || filename.length() == 0) && currentFilename != null && currentFilename.length() > 0) {
                    filename = currentFilename;
                }
                // Example: with ONLY_IF_CHANGED set, lastChangeTime 1000 and lastSaveTime 2000,
                // nothing is saved. Without the extra, the save always runs.
                if (!intent.getBooleanExtra("com.ixlerel.dev14581.app648897.extra.ONLY_IF_CHANGED", false) || hasChanges()) {
                    saveCache(filename);
                }
            } else if (action.equals("com.ixlerel.dev14581.app648897.AudioCache.action.LOAD_CACHE")) {
                String filename = intent.getStringExtra("com.ixlerel.dev14581.app648897.extra.FILENAME");
                if ((filename == null || filename.length() == 0) && currentFilename != null && currentFilename.length() > 0) {
                    filename = currentFilename;
                }
                startLoader(filename);
            } else if (!action.equals("com.ixlerel.dev14581.app648897.AudioCache.action.SET_ITEM")) {
                if (action.equals("com.ixlerel.dev14581.app648897.AudioCache.action.DOWNLOAD")) {
                    String url = intent.getStringExtra("com.ixlerel.dev14581.app648897.extra.FROM_URI");
                    boolean overwrite = intent.getBooleanExtra("com.ixlerel.dev14581.app648897.extra.OVERWRITE", false);
                    boolean autoplay = intent.getBooleanExtra("com.ixlerel.dev14581.app648897.extra.AUTOPLAY", false);
                    PendingIntent autoplayIntent = intent.getParcelableExtra("com.ixlerel.dev14581.app648897.extra.AUTOPLAY_INTENT");
                    download(url, overwrite, autoplay, autoplayIntent);
                } else if (action.equals("com.ixlerel.dev14581.app648897.AudioCache.action.DELETE")) {
                    String url = intent.getStringExtra("com.ixlerel.dev14581.app648897.extra.FROM_URI");
                    deleteItem(url);
                }
            }
        }
        return START_NOT_STICKY;
    }

    final boolean isPending(String url) {
        // Covers both a never-created set and one reset to null when it emptied.
        return pendingUrls != null && url != null && pendingUrls.contains(url);
    }

    private void saveIfChanged() {
        // Saves under currentFilename. An empty name makes startSaver do nothing, so changes made
        // before any file is chosen are not written.
        if (hasChanges()) {
            saveCache(currentFilename);
        }
    }

    // The cache changed since it was last saved.
    private boolean hasChanges() {
        return lastChangeTime > lastSaveTime;
    }

    /**
     * Built once and shared by the foreground notification and the progress updates. Callers
     * overwrite its text and progress on each use.
     */
    private NotificationCompat.Builder getDownloadNotificationBuilder() {
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen(false);
        }
        return notificationBuilder;
    }

    /**
     * Every call posts under the same id, so several downloads share one notification while the
     * counter records how many are still open.
     */
    private void startForegroundNotification(Notification notification) {
        foregroundCount++;
        startForeground(R.id.audio_download_notification, notification);
    }

    /**
     * Ignores empty names and a name already loading. Clearing a matching pendingLoadFilename
     * keeps the saver receiver from starting the same load a second time.
     */
    final void startLoader(String filename) {
        if (filename != null && filename.length() > 0) {
            if (!filename.equals(loadingFilename)) {
                Intent intent = new Intent(this, AudioCacheLoader.class);
                intent.putExtra("com.ixlerel.dev14581.app648897.extra.FILENAME", filename);
                loadingFilename = filename;
                startService(intent);
                if (filename.equals(pendingLoadFilename)) {
                    pendingLoadFilename = "";
                }
            }
        }
    }

    /**
     * The map is registered in cacheMaps under filename before the saver starts, so getCache can
     * find it by that name. A request for a name already being saved is dropped, not queued.
     */
    private void startSaver(String filename, AudioCacheMap cache) {
        if (filename != null && filename.length() > 0 && cache != null) {
            if (!filename.equals(savingFilename)) {
                Intent intent = new Intent(this, AudioCacheSaver.class);
                putCache(filename, cache);
                intent.putExtra("com.ixlerel.dev14581.app648897.extra.FILENAME", filename);
                savingFilename = filename;
                ContextCompat.startForegroundService(this, intent);
            }
        }
    }

    /**
     * If no map is known for filename, an empty one is installed and registered, and the loader is
     * started; its LOADED broadcast calls this again once the map is filled. If a map exists and
     * mergeCurrent is set, the outgoing cache is merged into it before it becomes
     * current.
     */
    private void switchCache(String filename, boolean mergeCurrent) {
        AudioCacheMap cache = getCache(filename);
        if (cache == null) {
            // The new empty map is wired and registered before the loader starts, so status
            // changes made while waiting go into it.
            currentCache = new AudioCacheMap(DEFAULT_CACHE_SIZE, deleteCallback);
            currentCache.cacheListener = cacheListener;
            putCache(filename, currentCache);
            startLoader(filename);
        } else {
            cache.deleteCallback = deleteCallback;
            cache.cacheListener = cacheListener;
            // Comparing identities avoids merging a map into itself when the registered map is
            // already current.
            if (mergeCurrent && currentCache != null && cache != currentCache) {
                cache.mergeFrom(currentCache);
            }
            currentCache = cache;
        }
        // Updated in both branches, so later downloads and saves are tagged with the new file even
        // before its contents arrive.
        currentFilename = filename;
    }

    /**
     * Merges the current entries into the map loaded for another file, makes that merged map
     * current under the current name, then deletes the other file and forgets it. Returns true
     * only when a merge took place. Example: with current "b" and a merge load of "a", a's map
     * takes b's entries, is stored under "b", the file "a" is deleted and "notfound_a" is set.
     */
    private boolean mergeCache(String filename) {
        if (filename != null && filename.length() > 0 && !filename.equals(currentFilename)) {
            AudioCacheMap cache = getCache(filename);
            if (cache != null) {
                cache.deleteCallback = deleteCallback;
                cache.cacheListener = cacheListener;
                if (cache != currentCache && currentCache != null) {
                    cache.mergeFrom(currentCache);
                }
                currentCache = cache;
                // Re-registering under currentFilename means the next save of the current file
                // writes the merged map.
                putCache(currentFilename, currentCache);
                // getFileStreamPath resolves the name inside the app's private files directory.
                // The delete runs in the background and its result is ignored.
                File file = getFileStreamPath(filename);
                String path = file.getAbsolutePath();
                if (file.exists()) {
                    FileDeleteTask deleteTask = new FileDeleteTask(new FileDeleteTask.FileDeleteCallback() {
                        @Override
                        public final void onResult(boolean deleted) {
                            // result is ignored
                        }
                    });
                    deleteTask.execute(path);
                }
                // The file is marked not found and dropped from cacheMaps, so it is neither loaded
                // again nor found by getCache.
                markNotFound(this, filename);
                if (filename != null && filename.length() > 0 && cacheMaps != null) {
                    cacheMaps.remove(filename);
                }
                return true;
            }
        }
        return false;
    }

    private static void markNotFound(Context context, String filename) {
        // apply writes the preference in the background, but the value is readable right away, so
        // an immediate loadIfNotMissing already sees the mark.
        if (filename != null && filename.length() > 0) {
            SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putBoolean(PREFS_NOT_FOUND + filename, true);
                    editor.apply();
                }
            }
        }
    }

    /**
     * Returns true when the URL is already pending, already cached with its file on disk, or newly
     * handed to the downloader. Returns false for a null map, an empty URL or when downloads are
     * not allowed. A cached item whose file has vanished falls through and is downloaded again.
     */
    public final boolean download(String url, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent) {
        if (isPending(url)) {
            return true;
        }
        if (currentCache != null && url != null && url.length() > 0) {
            // Example: with overwrite false, isCached true and the file present, the item is set
            // READY and ALREADY_IN_CACHE is sent, with no download.
            if (!overwrite && currentCache.isCached(url)) {
                String fileTo = currentCache.getItemFile(url);
                if (new File(fileTo).exists()) {
                    currentCache.setStatus(url, CacheItem.CacheState.READY);
                    broadcastAlreadyInCache(url, fileTo);
                    return true;
                }
            }
            if (CacheSettings.isDownloadAllowed()) {
                currentCache.setStatus(url, CacheItem.CacheState.QUEUED);
                // The cache directory is created and a temp path is recorded in the map before the
                // downloader starts. TO_PATH below is the final item file.
                new File(currentCache.getDirectory()).mkdirs();
                String tempPath = currentCache.createTempPath(url);
                currentCache.setTempPath(url, tempPath);
                Intent intent = new Intent(this, FileDownloader.class);
                intent.putExtra("com.ixlerel.dev14581.app648897.extra.FROM_URI", url);
                intent.putExtra("com.ixlerel.dev14581.app648897.extra.TO_PATH", currentCache.getItemFile(url));
                intent.putExtra("com.ixlerel.dev14581.app648897.extra.ACCEPT_HEADER", "audio/*");
                intent.putExtra("com.ixlerel.dev14581.app648897.extra.AUTOPLAY", autoplay);
                // Tags the request with its cache file so the receivers can route the result to
                // the right map even after a switch.
                intent.putExtra("com.ixlerel.dev14581.app648897.extra.AUDIO_CACHE_FILENAME", currentFilename);
                intent.putExtra("com.ixlerel.dev14581.app648897.extra.TIMESTAMP", System.currentTimeMillis());
                if (autoplayIntent != null) {
                    intent.putExtra("com.ixlerel.dev14581.app648897.extra.AUTOPLAY_INTENT", autoplayIntent);
                }
                intent.putExtra("com.ixlerel.dev14581.app648897.extra.OVERWRITE", false);
                ArrayList<String> unacceptableMimeTypes = new ArrayList<>();
                unacceptableMimeTypes.add("text/html");
                intent.putStringArrayListExtra("com.ixlerel.dev14581.app648897.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);
                // The notification starts only for a download that is handed on, so an early return
                // above leaves none behind.
                startForegroundNotification(getDownloadNotificationBuilder().setContentText("").build());
                startService(intent);
                // Each successful hand-off raises the counter once, and it comes down once when
                // the URL leaves pendingUrls.
                addPendingUrl(url);
                return true;
            }
        }
        return false;
    }

    public final boolean downloadDefault(String url) {
        return download(url, false, false, null);
    }

    /**
     * Only a QUEUED or DOWNLOADING item is cancelled. The status and counter are settled later,
     * when the downloader's CANCELLED broadcast arrives.
     */
    public final void cancelDownload(String url) {
        if (currentCache != null && url != null && url.length() > 0) {
            CacheItem.CacheState status = currentCache.getStatus(url);
            if (status == CacheItem.CacheState.QUEUED || status == CacheItem.CacheState.DOWNLOADING) {
                Intent intent = new Intent(
                        "com.ixlerel.dev14581.app648897.FileDownloader.action.CANCEL",
                        null,
                        getApplicationContext(),
                        FileDownloader.class
                );
                intent.putExtra("com.ixlerel.dev14581.app648897.extra.FROM_URI", url);
                intent.putExtra("com.ixlerel.dev14581.app648897.extra.TIMESTAMP", System.currentTimeMillis());
                intent.putExtra("com.ixlerel.dev14581.app648897.extra.AUDIO_CACHE_FILENAME", currentFilename);
                startService(intent);
            }
        }
    }

    /**
     * Requires downloads to be allowed and the item to be cached. It returns true as soon as the
     * delete starts, before the file is actually gone. If the file is already missing, the item is
     * reset at once without a DELETED broadcast.
     */
    public final boolean deleteItem(String url) {
        if (currentCache != null && url != null && url.length() > 0) {
            if (CacheSettings.isDownloadAllowed() && currentCache.isCached(url)) {
                String path = currentCache.getItemFile(url);
                if (path != null && path.length() > 0) {
                    File file = new File(path);
                    if (file.exists()) {
                        FileDeleteTask deleteTask = new FileDeleteTask(new FileDeleteTask.FileDeleteCallback() {
                            @Override
                            public final void onResult(boolean deleted) {
                                if (deleted) {
                                    currentCache.setFlag(url, false);
                                    currentCache.setStatus(url, CacheItem.CacheState.READY);
                                    broadcastDeleted(url, path);
                                } else {
                                    broadcastErrorFor(url, getString(R.string.unable_to_delete_file, path));
                                }
                            }
                        });
                        deleteTask.execute(path);
                    } else {
                        currentCache.setFlag(url, false);
                        currentCache.setStatus(url, CacheItem.CacheState.READY);
                    }
                }
                return true;
            }
        }
        return false;
    }

    private void saveCache(String filename) {
        // Always saves currentCache, whatever filename is passed.
        startSaver(filename, currentCache);
    }

    final void broadcastStatusChange(String url, CacheItem.CacheState status) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev14581.app648897.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status travels as its enum name, so receivers must parse it back with the same
        // constant names.
        intent.putExtra("com.ixlerel.dev14581.app648897.extra.STATUS", status.name());
        intent.putExtra("com.ixlerel.dev14581.app648897.extra.FILE", url);
        broadcastManager.sendBroadcast(intent);
    }

    final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev14581.app648897.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // A generic error carries an empty FILE extra and no message.
        intent.putExtra("com.ixlerel.dev14581.app648897.extra.FILE", "");
        broadcastManager.sendBroadcast(intent);
    }

    final void broadcastErrorFor(String url, String errorMessage) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev14581.app648897.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev14581.app648897.extra.ERROR_MESSAGE", errorMessage);
        intent.putExtra("com.ixlerel.dev14581.app648897.extra.FILE", url);
        broadcastManager.sendBroadcast(intent);
    }

    final void broadcastError(String message) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev14581.app648897.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The message travels in the FILE extra and not in ERROR_MESSAGE, as broadcastErrorFor
        // does.
        intent.putExtra("com.ixlerel.dev14581.app648897.extra.FILE", message);
        broadcastManager.sendBroadcast(intent);
    }

    final void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev14581.app648897.AudioCache.broadcast.SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev14581.app648897.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(intent);
    }

    final void broadcastLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev14581.app648897.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev14581.app648897.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(intent);
    }

    final void broadcastCancelled(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev14581.app648897.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev14581.app648897.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Sent when download finds the item already on disk, in place of any DOWNLOADING or DOWNLOADED
     * events.
     */
    private void broadcastAlreadyInCache(String cacheUri, String cachePath) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev14581.app648897.AudioCache.broadcast.ALREADY_IN_CACHE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev14581.app648897.extra.FROM_URI", cacheUri);
        intent.putExtra("com.ixlerel.dev14581.app648897.extra.TO_PATH", cachePath);
        broadcastManager.sendBroadcast(intent);
    }

    final void broadcastDownloaded(String url, String path) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev14581.app648897.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev14581.app648897.extra.FROM_URI", url);
        intent.putExtra("com.ixlerel.dev14581.app648897.extra.TO_PATH", path);
        broadcastManager.sendBroadcast(intent);
    }

    final void broadcastDownloading(String url, String path) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev14581.app648897.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev14581.app648897.extra.FROM_URI", url);
        intent.putExtra("com.ixlerel.dev14581.app648897.extra.TO_PATH", path);
        broadcastManager.sendBroadcast(intent);
    }

    final void broadcastDeleted(String url, String path) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev14581.app648897.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev14581.app648897.extra.FROM_URI", url);
        intent.putExtra("com.ixlerel.dev14581.app648897.extra.TO_PATH", path);
        broadcastManager.sendBroadcast(intent);
    }

    private void addPendingUrl(String url) {
        // The set is created on first use and returned to null by removePendingUrl once it
        // empties.
        if (pendingUrls == null) {
            pendingUrls = new ArraySet<>();
        }
        pendingUrls.add(url);
    }

    private void removePendingUrl(String url) {
        if (pendingUrls != null) {
            pendingUrls.remove(url);
            // Resetting an empty set to null keeps the meaning "nothing pending" in one state that
            // isPending checks.
            if (pendingUrls.isEmpty()) {
                pendingUrls = null;
            }
        }
    }

    /**
     * Clamps at zero so extra decrements can't push the count negative. At zero it saves any
     * changes and removes the notification. Example: with two downloads the count is 2, the first
     * finish leaves 1 with the notification shown, and the second reaches 0.
     */
    private void decrementForeground() {
        foregroundCount--;
        if (foregroundCount <= 0) {
            foregroundCount = 0;
            saveIfChanged();
            stopForeground(true);
        }
    }

    /**
     * Takes the text after the last '/'. Only when there is none does it try the last '\\'.
     * Example: "dir/song.mp3" gives "song.mp3", and "song.mp3" is returned unchanged.
     */
    private static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        String fileName = path;
        int lastSlash = fileName.lastIndexOf('/');
        if (lastSlash < 0) {
            lastSlash = fileName.lastIndexOf('\\');
        }
        if (lastSlash >= 0) {
            fileName = fileName.substring(lastSlash + 1);
        }
        return fileName;
    }

    /**
     * These accessors fall back to false, "", an empty item or no action when currentCache is
     * null, as it is after onDestroy.
     */
    public final boolean containsItem(String key) {
        return currentCache != null && currentCache.containsItem(key);
    }

    public final boolean isCached(String key) {
        return currentCache != null && currentCache.isCached(key);
    }

    public final String getItemFile(String key) {
        return currentCache != null ? currentCache.getItemFile(key) : "";
    }

    public final String getTempPath(String key) {
        return currentCache != null ? currentCache.getTempPath(key) : "";
    }

    public final CacheItem getItem(String key) {
        return currentCache != null ? currentCache.getItem(key) : CacheItem.empty();
    }

    public final void setItemProgress(String key, int progress) {
        if (currentCache != null) {
            currentCache.setProgress(key, progress);
        }
    }

    public final void setItemProgressStatus(String key, int progress, CacheItem.CacheState status) {
        if (currentCache != null) {
            currentCache.setProgressStatus(key, progress, status);
        }
    }

    public final void setItemFlag(String key, boolean flag) {
        if (currentCache != null) {
            currentCache.setFlag(key, flag);
        }
    }

    public final void setItemStatus(String key, CacheItem.CacheState status) {
        if (currentCache != null) {
            currentCache.setStatus(key, status);
        }
    }

    /**
     * Ignores an empty name, and does nothing for the current name while a map is live. Before
     * switching, the outgoing map is stored and saved under its old name. The merge is requested
     * only when no file was current, so entries gathered before any file was chosen carry into the
     * first one.
     */
    public final void setCurrentFilename(String filename) {
        if (filename.length() > 0) {
            if (currentCache != null && filename.equals(currentFilename)) {
                return;
            }
            if (currentCache != null) {
                // save this currentCache with all statuses, etc.
                if (currentFilename != null && currentFilename.length() > 0) {
                    putCache(currentFilename, currentCache);
                    saveCache(currentFilename);
                }
            }
            switchCache(filename, currentFilename == null || currentFilename.length() <= 0);
        }
    }

    /**
     * Starts a merge-mode load of another cache file, unless that file is marked missing or is the
     * current one. The loader receiver's merge path then folds it into the current cache.
     */
    public final void loadIfNotMissing(String filename) {
        if (filename.length() > 0) {
            boolean wasMissing = false;
            SharedPreferences prefs = getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
            if (prefs != null) {
                wasMissing = prefs.getBoolean(PREFS_NOT_FOUND + filename, false);
            }
            if (!wasMissing && !filename.equals(currentFilename)) {
                Intent intent = new Intent(this, AudioCacheLoader.class);
                intent.putExtra("com.ixlerel.dev14581.app648897.extra.FILENAME", filename);
                intent.putExtra("com.ixlerel.dev14581.app648897.extra.MERGE_AND_DELETE", true);
                startService(intent);
            }
        }
    }

    public final String getCacheDirectory() {
        return currentCache != null ? currentCache.getDirectory() : "";
    }

    /**
     * Returns null for an empty name or before any map has been registered.
     */
    public static AudioCacheMap getCache(String filename) {
        if (filename != null && filename.length() > 0 && cacheMaps != null) {
            return cacheMaps.get(filename);
        } else {
            return null;
        }
    }

    /**
     * Passing a null map removes the entry for that name. An empty name is ignored, and the map is
     * created lazily.
     */
    public static void putCache(String filename, AudioCacheMap cache) {
        if (filename != null && filename.length() > 0) {
            if (cacheMaps == null) {
                cacheMaps = new ConcurrentHashMap<>();
            }
            if (cache != null) {
                cacheMaps.put(filename, cache);
            } else {
                cacheMaps.remove(filename);
            }
        }
    }

    static int getDefaultCacheSize() {
        return DEFAULT_CACHE_SIZE;
    }
}
