/*
 * Checks that GlideConfiguration.applyOptions asks the Glide builder for the PREFER_ARGB_8888
 * decode format, by spying on setDecodeFormat in a builder subclass.
 */
package com.ixlerel.dev14581.app648897;

import static org.junit.Assert.assertEquals;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GlideConfigurationTest {
    @Test
    public void asksTheBuilderForFullColourWithAlpha() {
        // A one-slot array lets the anonymous subclass record the format; it stays null if
        // applyOptions never sets one.
        final DecodeFormat[] asked = new DecodeFormat[1];
        GlideBuilder builder = new GlideBuilder(RuntimeEnvironment.getApplication()) {
            @Override
            public GlideBuilder setDecodeFormat(DecodeFormat format) {
                asked[0] = format;
                return super.setDecodeFormat(format);
            }
        };

        new GlideConfiguration().applyOptions(RuntimeEnvironment.getApplication(), builder);

        assertEquals(DecodeFormat.PREFER_ARGB_8888, asked[0]);
    }
}
