/*
 * Runs SetRingtoneService on an AudioItem and checks the answer it broadcasts and the system
 * default sound it leaves behind. setSound listens for the service's local RINGTONE_SET and ERROR
 * broadcasts, then calls onHandleIntent directly so the work runs on the test thread. It idles the
 * main looper so the queued broadcasts arrive, and then it unregisters. Each test checks that the
 * default URI is null before the call, so a non-null value afterward can only come from the
 * service.
 */
package com.ixlerel.dev14581.app648897;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.MimeTypeMap;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
    /**
     * Every extra key and action carries this prefix, so an action ending in ERROR is recorded as
     * just "ERROR".
     */
    private static final String P = "com.ixlerel.dev14581.app648897.SetRingtoneService.";

    private final Application app = RuntimeEnvironment.getApplication();

    /** Sets the item as the given sound type through the service and returns what it answered. */
    private List<String> setSound(AudioItem item, int type) {
        // Robolectric's type map starts empty; a device knows .wav.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("wav", "audio/x-wav");
        final List<String> answers = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                answers.add(intent.getAction().substring(P.length()));
            }
        };
        IntentFilter filter = new IntentFilter(P + "RINGTONE_SET");
        filter.addAction(P + "ERROR");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
        Intent intent = new Intent(app, SetRingtoneService.class).putExtra(P + "AUDIO_ITEM", item)
                .putExtra(P + "AUDIO_FOLDER", "audio").putExtra(P + "RINGTONE_TYPE", type);
        // Robolectric builds the service and runs create() so its onCreate happens first, and the
        // intent is then handled synchronously instead of through startService.
        Robolectric.buildIntentService(SetRingtoneService.class, intent).create().get().onHandleIntent(intent);
        // LocalBroadcastManager.sendBroadcast delivers through the main looper, so without this
        // idle the answers list would still be empty.
        shadowOf(Looper.getMainLooper()).idle();
        // Unregistering keeps receivers from piling up across the three calls in the loop below.
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        return answers;
    }

    @Test
    public void anAssetBecomesEachOfTheThreeSounds() {
        // The file name is looked up in the "audio" asset folder passed as AUDIO_FOLDER, so the
        // service reads audio/tone_a.wav.
        AudioItem tone = new AudioItem("Tone A", "", "tone_a.wav", AudioItem.Type.ASSET);
        for (int type : new int[] {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM}) {
            assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, type));

            assertEquals("[RINGTONE_SET]", setSound(tone, type).toString());
            assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, type));
        }
    }

    @Test
    public void anItemThatCannotBeReadIsAnError() {
        // This asset is not present, so reading it fails and the service answers ERROR and leaves
        // the default unset.
        AudioItem missing = new AudioItem("Missing", "", "missing.wav", AudioItem.Type.ASSET);

        assertEquals("[ERROR]", setSound(missing, RingtoneManager.TYPE_RINGTONE).toString());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }
}
