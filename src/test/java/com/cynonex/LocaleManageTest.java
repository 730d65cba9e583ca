/*
 * Robolectric tests for choosing the app language. The first drives the language list as a user
 * would: it builds one row, binds it to position 2, clicks it, runs the main looper, then checks
 * the stored tag, the locale of the app's resources and the language IM reports. The others call
 * LocaleManage directly to check how tags are read and when the system locale is used. tearDown
 * puts back the JVM default, the system locale and the app's resources, because the LocaleManage
 * instance lives across tests.
 */
package com.cynonex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.im.sdk.common.IMUtil;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.ui.setting.LanguageAdapter;
import com.garnelio.common.LanguageUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/** The app's language: picking one stores it, changes the app's resources and what IM tells the server. */
@RunWith(RobolectricTestRunner.class)
public class LocaleManageTest {

    /**
     * Taken when the test object is built, before any test changes the default, so tearDown can
     * restore it.
     */
    private final Locale original = Locale.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(original);
        // An empty chosen language falls back to the system locale, as the last step of the second
        // test shows, so this leaves only the original system locale in force.
        LocaleManage.instance().setSystemLocale(original, "");
        // Reapplies the restored language to the app's resources so that later tests start from
        // the original configuration.
        LanguageUtil.updateLanguage(RuntimeEnvironment.getApplication());
    }

    @Test
    public void pickingALanguageStoresAndAppliesIt() {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Raw cast so the adapter's generic methods can be called with a plain ViewHolder.
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter) new LanguageAdapter(activity);
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        // Position 2 is the Simplified Chinese row, as the asserted "zh-CN" tag shows.
        adapter.onBindViewHolder(row, 2);
        row.itemView.performClick();
        // The click's work is posted to the main looper; idle runs it before the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("zh-CN", SharePreferenceUtil.getLanguage(app));
        assertEquals(Locale.SIMPLIFIED_CHINESE, app.getResources().getConfiguration().getLocales().get(0));
        assertEquals("zh", IMUtil.getLanguage());
    }

    @Test
    public void languageTagsAndTheSystemFallback() {
        LocaleManage manage = LocaleManage.instance();
        // With a US system and "es" chosen, the locale is Spanish and IM is told "es-419".
        manage.setSystemLocale(Locale.US, "es");
        assertEquals(new Locale("es"), manage.getLocale());
        assertEquals("es-419", IMUtil.getLanguage());
        // The trailing "-x" is dropped, leaving Portuguese for Brazil.
        manage.setLocal("pt-BR-x");
        assertEquals(new Locale("pt", "BR"), manage.getLocale());
        manage.setLocal("");
        assertEquals(Locale.US, manage.getLocale());
    }

    /** A tag with a script, such as Traditional Chinese for Taiwan, keeps the script and the country. */
    @Test
    public void aTagWithAScriptKeepsItsCountry() {
        LocaleManage.instance().setLocal("zh-Hant-TW");
        // Built with Locale.Builder because the Locale constructors cannot set a script.
        assertEquals(new Locale.Builder().setLanguage("zh").setScript("Hant").setRegion("TW").build(),
                LocaleManage.instance().getLocale());
    }
}
