/*
 * Opens one screen through Host, prints what it shows and saves a picture of it. It reads the
 * action bar title, each list row's title and description, the now-playing title and times, and
 * the content description of each visible control, all by view id. It then draws the whole window
 * into a bitmap and writes it as a PNG under target, closing the host last.
 */
package com.ixlerel.dev14581.app648897;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: opens a screen (-Dscreen=Audioplayer_..., 1096's by default) as the launcher
 * does, prints what it shows and writes target/screen-NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenShow {
    @Test
    public void show() throws Exception {
        // Without -Dscreen the default name is used, and that name also goes into the PNG file
        // name.
        String screen = System.getProperty("screen", "Audioplayer_1585491096_41a07b9856");
        Host host = new Host();
        Activity activity = host.launch(screen);
        View root = activity.getWindow().getDecorView();
        // The cast assumes the launched screen is an AppCompatActivity whose support action bar is
        // set; otherwise this line throws.
        System.out.println("Screen: " + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
        ViewGroup list = (ViewGroup) activity.findViewById(R.id.recycler);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println("  row " + i + ": " + ((TextView) row.findViewById(R.id.row_title)).getText()
                    + " | " + ((TextView) row.findViewById(R.id.row_description)).getText());
        }
        System.out.println("Now playing: " + ((TextView) activity.findViewById(R.id.track_title)).getText()
                + "  " + ((TextView) activity.findViewById(R.id.time_current)).getText()
                + " / " + ((TextView) activity.findViewById(R.id.time_total)).getText());
        // Hidden or gone controls are skipped, so the printout lists only the controls a user
        // could see.
        for (int id : new int[] {R.id.indicator_shuffle, R.id.prev, R.id.play, R.id.pause, R.id.next, R.id.indicator_repeat}) {
            View control = activity.findViewById(id);
            if (control.getVisibility() == View.VISIBLE) {
                System.out.println("  control: " + control.getContentDescription());
            }
        }
        // The bitmap takes the decor view's laid-out size, and createBitmap throws if either side
        // is zero.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The target folder must already exist, or FileOutputStream throws FileNotFoundException.
        File file = new File("target", "screen-" + screen + ".png");
        OutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality argument of 100 has no effect here.
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: " + file.getAbsolutePath());
        host.close();
    }
}
