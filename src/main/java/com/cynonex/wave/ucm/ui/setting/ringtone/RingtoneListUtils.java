/*
 * Static helpers for the ringtone list. They read the ringtone name array, resolve a name to a raw
 * resource id by reflection and read the device default ringtone URI. The constants are the entry
 * signs that the settings screen switches on.
 */
package com.cynonex.wave.ucm.ui.setting.ringtone;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;

import com.cynonex.wavesdk.R;

import java.lang.reflect.Field;
import java.util.Locale;

public class RingtoneListUtils {

    public static final int DEFAULT_RINGTONE_INDEX = 0;

    public static final int FOLLOW_THE_SYSTEM_RINGTONE_INDEX = 1;

    public static final int CUSTOM_RINGTONE_INDEX = 7;

    public static String[] getNameList(Context context) {
        return context.getResources().getStringArray(R.array.ringtone_name_array);
    }

    public static String getRingtoneName(int index, Context context) {
        String[] ringtoneNameArray =
                context.getResources().getStringArray(R.array.ringtone_name_array);

        // Indexes past the end are clamped; for example, 10 with six names returns name 5.
        if (index > (ringtoneNameArray.length - 1)) {
            index = ringtoneNameArray.length - 1;
        }
        return ringtoneNameArray[index];
    }

    // Resolves a resource id by its lower-cased field name, -1 if not found
    public static int getResId(String name, Class<?> clazz) {
        name = name.toLowerCase(Locale.ROOT);
        int ret = -1;
        try {
            Field field = clazz.getDeclaredField(name);
            // For a static field the object argument is ignored. Any failure, such as no field
            // with that name, leaves -1.
            ret = field.getInt(field);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    public static Uri getDefaultRingtone(Context context) {
        Uri defaultRingtoneUri =
                RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
        return defaultRingtoneUri;
    }
}
