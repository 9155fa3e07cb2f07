/*
 * Runs each request on the IntentService worker thread. onHandleIntent reads the track, its asset
 * folder and the sound type, then calls store. store picks the public folder, opens the audio
 * through open and either inserts the MediaStore row first (Android 10 and later) or writes the
 * file first (earlier versions). Every failure, and every live stream, leaves the result as ERROR.
 * Either way, exactly one local broadcast is sent.
 */
package com.ixlerel.dev14581.app648897;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.MimeTypeMap;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

/**
 * Sets a track as the phone's ringtone, notification or alarm sound (extra RINGTONE_TYPE): copies
 * its audio (an asset, the cached file or a download) to shared storage, registers it in
 * MediaStore and makes it the default. Answers RINGTONE_SET or ERROR as a local broadcast.
 */
public class SetRingtoneService extends IntentService {
    private static final String PREFIX = "com.ixlerel.dev14581.app648897.SetRingtoneService.";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
        String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
        // A missing RINGTONE_TYPE means the phone ringtone. The same value is echoed in the reply,
        // so a receiver knows which sound it concerns.
        int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        // Starts as the failure action and changes only after the default has been set, so an
        // exception or a null uri is reported as ERROR.
        String result = "ERROR";
        try {
            if (item != null && !item.type.isLiveStream()) {
                Uri uri = store(item, folder, type);
                if (uri != null) {
                    RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
                    result = "RINGTONE_SET";
                }
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
        // The reply's action is the prefix plus the result, and the category is added so that
        // filters declaring CATEGORY_DEFAULT match.
        Intent broadcast = new Intent(PREFIX + result).addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(PREFIX + "RINGTONE_TYPE", type);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }

    /** Copies the track's audio into the shared folder for its sound type and registers it; null when MediaStore refuses it. */
    private Uri store(AudioItem item, String folder, int type) throws IOException {
        // TYPE_ALARM maps to the Alarms folder and TYPE_NOTIFICATION to Notifications; every other
        // type, the ringtone included, maps to Ringtones.
        String directory = type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
                : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS : Environment.DIRECTORY_RINGTONES;
        // A uri ending in /ep1.mp3 gives the name ep1.mp3, which is then used as the display name,
        // the file name and the source of the MIME type.
        String name = Uri.parse(item.uri).getLastPathSegment();
        if (name == null) {
            name = "sound";
        }
        // The audio is opened before anything is inserted, so a failing download throws before a
        // MediaStore row or a file exists.
        InputStream audio = open(item, folder);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.TITLE, item.title.length() > 0 ? item.title : name);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(name));
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime != null ? mime : "audio/*");
        // Exactly one of the three flags is true, matching the folder chosen above, and the row is
        // kept out of the music library.
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
        ContentResolver resolver = getContentResolver();
        if (Build.VERSION.SDK_INT >= 29) {
            // Shared storage is written through MediaStore itself from Android 10 on.
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
            Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            if (uri != null) {
                // The bytes are written only after the row exists, because the output stream comes
                // from the new content uri.
                write(audio, resolver.openOutputStream(uri));
            }
            return uri;
        }
        // On earlier versions the file is written straight into the public folder first, and its
        // absolute path is then recorded in the DATA column.
        File dir = Environment.getExternalStoragePublicDirectory(directory);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Unable to make " + dir);
        }
        File file = new File(dir, name);
        write(audio, new FileOutputStream(file));
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        return resolver.insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
    }

    /** The track's audio: the asset, the file the cache holds, or else a download of it. */
    private InputStream open(AudioItem item, String folder) throws IOException {
        if (item.isAsset()) {
            // Asset paths are relative to the optional folder, so folder "sounds" and uri "a.mp3"
            // open sounds/a.mp3; a null or empty folder opens the uri as given.
            return getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + item.uri : item.uri);
        }
        AudioCacheMap cache = AudioCacheService.getCache("audio_cache.dat");
        // The cache is used only when it lists the uri and the file it names still exists;
        // otherwise the track is downloaded again.
        if (cache != null && cache.isCached(item.uri) && new File(cache.getItemFile(item.uri)).exists()) {
            return new FileInputStream(cache.getItemFile(item.uri));
        }
        // The download goes to a temporary file in the app's cache directory and finishes before
        // open returns.
        final File download = File.createTempFile("sound", null, getCacheDir());
        Downloader.download(item.uri, download, "audio/*", Collections.singletonList("text/html"), new Downloader.DownloadListener() {
            @Override
            public void setTotalBytes(long totalBytes) {
            }

            @Override
            public int getUpdateThreshold() {
                return Integer.MAX_VALUE;
            }

            @Override
            public boolean onProgress(long progressBytes) {
                return false;
            }
        });
        // Closing this stream also deletes the temporary file, and write always closes its input,
        // so the download is removed once it has been copied.
        return new FileInputStream(download) {
            @Override
            public void close() throws IOException {
                super.close();
                download.delete();
            }
        };
    }

    /**
     * Copies in 8 KB chunks until read returns -1. The finally block closes both streams, the
     * output first, even when a read or write throws.
     */
    private static void write(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
            in.close();
        }
    }
}
