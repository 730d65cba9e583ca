/*
 * Turns facility codes from conference-time data into display text. A code that matches one of the
 * five known constants becomes its localized string resource, and any other code falls back to a
 * name the caller supplies. The single-facility overload passes the facility's own code and name
 * into that lookup. The list overload joins each converted facility with " | ".
 */
package com.cynonex.wave.ucm.ui.meeting;

import android.content.Context;

import com.cynonex.wave.ucm.ui.schedule.entity.OfflineConferenceTime;
import com.cynonex.wavesdk.R;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.List;

public class MeetingFactory {
    /**
     * This is a source-retention annotation used only as a holder for string constants. Its fields
     * are implicitly public static final, so they are read as FACILITY.FACILITY_PROJECTOR and so
     * on.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.TYPE, ElementType.FIELD, ElementType.METHOD, 
    	ElementType.LOCAL_VARIABLE, ElementType.TYPE_PARAMETER } )
    public @interface FACILITY {
        public  String FACILITY_PROJECTOR = "FACILITY_PROJECTOR";
        public  String FACILITY_WHITEBOARD = "FACILITY_WHITEBOARD";
        public  String FACILITY_LASER_POINTER = "FACILITY_LASER_POINTER";
        public  String FACILITY_VIDEO_EQUIPMENT = "FACILITY_VIDEO_EQUIPMENT";
        public  String FACILITY_LAPTOP_CONVERTER = "FACILITY_LAPTOP_CONVERTER";
    }

    /**
     * The constant is the receiver of equals, so a null or unknown code does not throw and simply
     * returns defaultFacility unchanged.
     */
    public static String facilityFactory(Context context, String code, String defaultFacility) {
        if (FACILITY.FACILITY_PROJECTOR.equals(code)) {
            return context.getString(R.string.meeting_facility_projector);
        } else if (FACILITY.FACILITY_WHITEBOARD.equals(code)) {
            return context.getString(R.string.meeting_facility_whiteboard);
        } else if (FACILITY.FACILITY_LASER_POINTER.equals(code)) {
            return context.getString(R.string.meeting_facility_laser_pointer);
        } else if (FACILITY.FACILITY_VIDEO_EQUIPMENT.equals(code)) {
            return context.getString(R.string.meeting_facility_video_equipment);
        } else if (FACILITY.FACILITY_LAPTOP_CONVERTER.equals(code)) {
            return context.getString(R.string.meeting_facility_laptop_converter);
        } else {
            return defaultFacility;
        }
    }

    public static String facilityFactory(Context context, OfflineConferenceTime.Facility facility) {
        return facilityFactory(context, facility.getConf_facility_code(), facility.getConf_facility_name());
    }

    /**
     * Each element goes through the per-facility lookup, and " | " is inserted only before the
     * second and later entries. An empty list gives "" and two facilities give "A | B".
     */
    public static String facilityFactory(Context context, List<OfflineConferenceTime.Facility>
            facilities) {
        StringBuilder temp = new StringBuilder();
        for (int i = 0; i < facilities.size(); i++) {
            if (i > 0) {
                temp.append(" | ");
            }
            temp.append(facilityFactory(context, facilities.get(i)));
        }
        return temp.toString();
    }
}
