/*
 * Builds ringtone picker intents and resolves ringtone titles from URI strings.
 * getRingtoneTitleFromUri returns null for an empty URI or when RingtoneManager yields no
 * ringtone.
 */
package com.cynonex.wave.ucm.common;

import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;

public class RingtoneUtils {

    public static final String TAG = "RingtoneUtils";

    /**
     * The picker lists the default entry, hides the silent one and, when a URI is given,
     * preselects it; the context argument is not read.
     */
    public static Intent createRingtoneIntent(Context context, String uri) {
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
        if (!TextUtils.isEmpty(uri)) {
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(uri));
        }
        return intent;
    }

    public static String getRingtoneTitleFromUri(Context context, String uri) {
        String title = null;
        if (!TextUtils.isEmpty(uri)) {
            Ringtone ringtone = getRingtone(context, uri);
            if (ringtone != null) {
                title = ringtone.getTitle(context);
            }
        }
        return title;
    }

    private static Ringtone getRingtone(Context context, String uriString) {
        Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        Ringtone ringtone = null;
        if (TextUtils.isEmpty(uriString)) {
            ringtone = null;
        } else if (defaultUri.toString().equals(uriString)) {
            ringtone = RingtoneManager.getRingtone(context, defaultUri);
        } else {
            ringtone = RingtoneManager.getRingtone(context, Uri.parse(uriString));
        }
        return ringtone;
    }
}
