/*
 * Works out a MIME type for a local file by sniffing its leading bytes with the image header
 * parsers registered in the app's Glide instance, rather than trusting the file name.
 * initMediaUtils installs an instance as the MediaUtils parser listener, after which MediaUtils
 * can call parse.
 */
package com.garnelio.common;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.ImageHeaderParserUtils;
import com.cynonex.wave.ucm.common.AndroidFileUtil;
import com.cynonex.wave.ucm.common.MediaUtils;
import com.cynonex.wave.ucm.common.UCMConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class GlideImageHeaderParserListenerImpl implements MediaUtils.GlideImageHeaderParserListener {
    public static void initMediaUtils() {
        MediaUtils.setParserListener(new GlideImageHeaderParserListenerImpl());
    }

    @Override
    public String parse(File file) {

        // The stream is closed by try-with-resources on every path, including the early returns
        // from inside the switch.
        try(FileInputStream inputStream = new FileInputStream(file);){
            Glide glide = Glide.get(UCMConfig.instance().getAppContext());
            ImageHeaderParser.ImageType imageType = ImageHeaderParserUtils.getType(glide.getRegistry().getImageHeaderParsers(),
                    inputStream, glide.getArrayPool());

            // Types with no case here, such as UNKNOWN, leave the switch and fall through to the
            // wildcard result below, as does any IOException.
            switch (imageType){
                case GIF:
                    return AndroidFileUtil.getMimeTypBySuffix(".gif");
                case JPEG:
                    return AndroidFileUtil.getMimeTypBySuffix(".jpg");
                case PNG_A:
                case PNG:
                    return AndroidFileUtil.getMimeTypBySuffix(".png");
                case WEBP:
                case WEBP_A:
                    return AndroidFileUtil.getMimeTypBySuffix(".webp");
                case RAW:
                    return AndroidFileUtil.getMimeTypBySuffix(".raw");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "*/*";
    }
}
