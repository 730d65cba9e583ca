/*
 * Builds a ScreenRecordUtil for a 720 by 1280, 320 dpi config on a plain activity and calls
 * setupMediaRecorder alone. It then reads the private recorder through reflection and checks that
 * its Robolectric shadow reached the prepared state with an output path ending in .mp4.
 */
package com.cynonex.wave.ucm.ui.chat.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

/** The screen recorder's setup, ahead of the display that feeds it. */
@RunWith(RobolectricTestRunner.class)
public class ScreenRecordUtilTest {

    @Test
    public void setupPreparesTheRecorderWithAVideoFile() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Fields are set directly; the name, size and dpi are the only ones this test fills in.
        ScreenRecordUtil.VirtualConfig config = new ScreenRecordUtil.VirtualConfig();
        config.name = "record";
        config.width = 720;
        config.height = 1280;
        config.dpi = 320;
        ScreenRecordUtil util = new ScreenRecordUtil();
        util.init(activity, config);

        util.setupMediaRecorder();

        // Read by field name, so renaming the field in ScreenRecordUtil breaks this test.
        MediaRecorder recorder = ReflectionHelpers.getField(util, "mMediaRecorder");
        assertEquals(ShadowMediaRecorder.STATE_PREPARED, shadowOf(recorder).getState());
        assertTrue(shadowOf(recorder).getOutputPath().endsWith(".mp4"));
    }
}
