/*
 * A Robolectric test that writes one log file into the app's source log folder and then opens the
 * welcome screen. From there it checks that settings leads to ExportLogActivity and that the
 * language row leads to LanguageActivity. It then starts the export and polls until the zip file
 * holds the log.
 */
package com.cynonex.wave.ucm.ui.setting;

import static com.cynonex.wave.ucm.ui.UiTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cynonex.wave.R;
import com.cynonex.wave.ucm.LoginTestSupport;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.ui.welcome.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class ExportLogActivityTest {

    /** The welcome screen's settings export the app's logs into one zip; its language row opens the languages. */
    @Test
    public void exportsTheLogsAsAZip() throws Exception {
        File logs = new File(UCMConfig.instance().getSrcLogPath());
        // Creating the folder first lets the write below succeed on a fresh test file system.
        logs.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(logs, "ucm.log"))) {
            out.write("a log line\n".getBytes());
        }
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.first_action_bar).findViewById(R.id.action_bar_layout_right).performClick();
        assertEquals(ExportLogActivity.class.getName(), nextStarted(welcome));

        // The activity is built directly, apart from the intent recorded just above.
        ExportLogActivity activity = Robolectric.buildActivity(ExportLogActivity.class).setup().get();
        activity.findViewById(R.id.tv_settings_language).performClick();
        assertEquals(LanguageActivity.class.getName(), nextStarted(activity));

        activity.findViewById(R.id.export_layout).performClick();
        // The file name is joined straight onto the destination path, so that path must already
        // end in a separator.
        File zip = new File(UCMConfig.instance().getDestPath() + "sip_message.zip");
        // The export finishes asynchronously, so the test polls for up to 30 seconds rather than
        // checking once.
        assertTrue(LoginTestSupport.idleUntil(() -> hasEntry(zip, "ucm.log"), 30_000));
    }

    /**
     * Matching on the name's ending also accepts an entry stored under a folder prefix. Any
     * exception, such as a zip that is missing or only partly written, counts as not done yet.
     */
    private static boolean hasEntry(File zip, String name) {
        try (ZipFile entries = new ZipFile(zip)) {
            return entries.stream().anyMatch(e -> e.getName().endsWith(name));
        } catch (Exception notYetWritten) {
            return false;
        }
    }
}
