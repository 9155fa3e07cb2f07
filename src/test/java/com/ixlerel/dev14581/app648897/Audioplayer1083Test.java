/*
 * Runs every inherited PlayerScreenTest case against the screen named below, answering false to
 * toastsWithoutTrack.
 */
package com.ixlerel.dev14581.app648897;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Audioplayer1083Test extends PlayerScreenTest {
    @Override
    String screen() {
        return "Audioplayer_1585491083_721042c306";
    }

    @Override
    boolean toastsWithoutTrack() {
        return false;
    }
}
