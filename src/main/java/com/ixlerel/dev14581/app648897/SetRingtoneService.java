package com.ixlerel.dev14581.app648897;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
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
        int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        String result = "ERROR";
        try {
            if (item != null && !item.type.isLiveStream()) {
                File file = copy(item, folder, type);
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                values.put(MediaStore.MediaColumns.TITLE, item.title.length() > 0 ? item.title : file.getName());
                String mime = URLConnection.guessContentTypeFromName(file.getName());
                values.put(MediaStore.MediaColumns.MIME_TYPE, mime != null ? mime : "audio/*");
                values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
                values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
                values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
                values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
                Uri uri = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
                if (uri != null) {
                    RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
                    result = "RINGTONE_SET";
                }
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
        Intent broadcast = new Intent(PREFIX + result).addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(PREFIX + "RINGTONE_TYPE", type);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }

    /** Copies the track's audio into the shared folder for its sound type. */
    private File copy(AudioItem item, String folder, int type) throws IOException {
        String directory = type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
                : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS : Environment.DIRECTORY_RINGTONES;
        File dir = Environment.getExternalStoragePublicDirectory(directory);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Unable to make " + dir);
        }
        File target = new File(dir, URLUtil.guessFileName(item.uri, null, null));
        AudioCacheMap cache = AudioCacheService.getCache("audio_cache.dat");
        if (item.isAsset()) {
            write(getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + item.uri : item.uri), target);
        } else if (cache != null && cache.isCached(item.uri) && new File(cache.getItemFile(item.uri)).exists()) {
            write(new FileInputStream(cache.getItemFile(item.uri)), target);
        } else {
            Downloader.download(item.uri, target, "audio/*", Collections.singletonList("text/html"), new Downloader.DownloadListener() {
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
        }
        return target;
    }

    private static void write(InputStream in, File target) throws IOException {
        OutputStream out = new FileOutputStream(target);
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
