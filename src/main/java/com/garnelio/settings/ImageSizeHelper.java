/*
 * Converts between five stored video-size setting values, their positions in a fixed table and
 * pixel dimensions. It also picks a camera size for a requested resolution and reads a video bit
 * rate through Settings.getSafeNvram. The value table is the shared state: getValueByIndex and
 * getIndexByValue translate positions to and from its strings, and getSizeByValue turns a string
 * into an ImageSize. getMaxSize and getBitRate do not touch the table.
 */
package com.garnelio.settings;

import android.content.Context;
import android.hardware.Camera;
import android.text.TextUtils;

import com.cynonex.wave.ucm.account.AccountService;

import java.util.List;

public class ImageSizeHelper {

    /**
     * A value's position in this array is the index the other methods use; getSizeByValue ties
     * index 0 to 1280x720 down to index 4 at 176x144, so reordering entries changes every mapping.
     */
    private final static String[] VIDEO_IMAGE_SIZE_VALUES = new String[] {
        "9", "1", "5", "0", "6"
    };
    
    private ImageSizeHelper()
    {
    }
    
    /**
     * Linear search for an exact, case-sensitive match; an unknown value falls back to index 0
     * rather than failing, and a null value throws NullPointerException.
     */
    public static int getIndexByValue(String value)
    {
        int index = 0;
        for (int i = 0; i < VIDEO_IMAGE_SIZE_VALUES.length; i++ )
        {
            if (value.equals(VIDEO_IMAGE_SIZE_VALUES[i]))
            {
                index = i;
                break;
            }
        }
        return index;
    }
    
    /**
     * Returns null for any index outside 0..4, so callers must handle a missing value.
     */
    public static String getValueByIndex(int index)
    {
        String value = null;
        if (index >= 0 && index < VIDEO_IMAGE_SIZE_VALUES.length)
        {
            value = VIDEO_IMAGE_SIZE_VALUES[index];
        }
        return value;
    }
    
    /**
     * Each check compares against one table entry; a value matching none leaves the size at 0x0,
     * and a null value throws NullPointerException.
     */
    public static ImageSize getSizeByValue(String value)
    {
        ImageSize size = new ImageSize();
        if (value.equals(VIDEO_IMAGE_SIZE_VALUES[0]))
        {
            size.width = 1280;
            size.height = 720;
        }
        if (value.equals(VIDEO_IMAGE_SIZE_VALUES[1]))
        {
            size.width = 640;
            size.height = 480;
        }
        if (value.equals(VIDEO_IMAGE_SIZE_VALUES[2]))
        {
            size.width = 352;
            size.height = 288;
        }
        if (value.equals(VIDEO_IMAGE_SIZE_VALUES[3]))
        {
            size.width = 320;
            size.height = 240;
        }
        if (value.equals(VIDEO_IMAGE_SIZE_VALUES[4]))
        {
            size.width = 176;
            size.height = 144;
        }
        return size;
       
    }
    
    // Exact match first; otherwise the largest listed size whose area does not exceed the requested one.
    public static ImageSize getMaxSize(Context context, int width, int height,
            List<Camera.Size> list)
    {
        // Context is only null-checked here and not otherwise used; a null or empty list yields
        // null.
        if (context == null || list == null || list.size() == 0)
        {            
            return null;
        }
        ImageSize maxSize = new ImageSize();
        ImageSize tempSize = new ImageSize();
        
        tempSize.width = width;
        tempSize.height = height;
        
        for (int i = 0; i < list.size(); i++)
        {
            Camera.Size size = list.get(i);
            
            if (size.width == tempSize.width && size.height == tempSize.height)
            {
                maxSize.height = tempSize.height;
                maxSize.width = tempSize.width;
                return maxSize;
            }
        }
        
        // The whole list is walked, so the largest fitting size is returned whatever the camera's
        // order.
        for (int i = 0; i < list.size(); i++)
        {
            Camera.Size size = list.get(i);
            
            // Example: an 800x600 request has area 480000; from 1280x720, 640x480 and 320x240 only
            // the last two fit, and 640x480 wins with 307200.
            if (size.width * size.height <= width * height
                    && size.width * size.height > maxSize.width * maxSize.height)
            {
                maxSize.height = size.height;
                maxSize.width = size.width;
            }
        }
        
        // Null when every listed size is larger than the request.
        return maxSize.width > 0 ? maxSize : null;
    }
    
    /**
     * Falls back to 512000 when the stored setting is null or blank; otherwise the number is
     * scaled by 1000, so "768" gives 768000, and a non-numeric entry makes Integer.valueOf throw
     * NumberFormatException.
     */
    public static int getBitRate(int values)
    {
        int bit = 512 * 1000;
        
        String value = Settings.getSafeNvram(AccountService.VIDEO_BIT_RATE[values]);
        if (value != null && !TextUtils.isEmpty(value.trim()))
        {
            bit = Integer.valueOf(value.trim()) * 1000;
        }
        return bit;
    }
    
    /**
     * Mutable width and height pair; a fresh instance is 0x0, which marks no match in
     * getSizeByValue and getMaxSize.
     */
    public static class ImageSize
    {
        public int width;
        public int height;
    }
}
