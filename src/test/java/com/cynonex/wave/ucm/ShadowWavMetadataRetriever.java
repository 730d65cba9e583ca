package com.cynonex.wave.ucm;

import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Robolectric's retriever knows only what a test registered, where a device's reads the file.
 * This reads a WAV file's duration from its header (byte rate and data size), as a device does.
 */
@Implements(MediaMetadataRetriever.class)
public class ShadowWavMetadataRetriever extends ShadowMediaMetadataRetriever {

    @Implementation
    @Override
    protected void setDataSource(String path) {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            byte[] header = new byte[44];
            file.readFully(header);
            if (new String(header, 0, 4, "US-ASCII").equals("RIFF") && new String(header, 8, 4, "US-ASCII").equals("WAVE")) {
                long duration = le(header, 40) * 1000L / le(header, 28);
                addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(duration));
            }
        } catch (IOException | ArithmeticException e) {
            // not a WAV file: nothing known of it
        }
        super.setDataSource(path);
    }

    private static long le(byte[] b, int at) {
        return (b[at] & 0xFFL) | (b[at + 1] & 0xFFL) << 8 | (b[at + 2] & 0xFFL) << 16 | (b[at + 3] & 0xFFL) << 24;
    }
}
