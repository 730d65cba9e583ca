package com.garnelio.phone.bean;

import android.text.TextUtils;

/**
 * Reads the codecs a call settled on from the engine's codec message: the audio codec, then the
 * video codec if any, separated by ',' or ';'.
 */
public class CallCodec {

    public static Codec getCodec(String msgcontain) {
        Codec codec = new Codec();
        if (TextUtils.isEmpty(msgcontain)) {
            return codec;
        }
        String[] parts = msgcontain.split("[,;]");
        codec.mAudioCodec = parts[0].trim();
        if (parts.length > 1) {
            codec.mVideoCodec = parts[1].trim();
        }
        return codec;
    }

    public static class Codec {
        public String mAudioCodec = "";
        public String mVideoCodec = "";
    }
}
