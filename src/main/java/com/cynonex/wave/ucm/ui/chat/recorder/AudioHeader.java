package com.cynonex.wave.ucm.ui.chat.recorder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The 44-byte RIFF/WAVE header put in front of recorded PCM data. Numbers are written
 * little-endian, as the format requires.
 */
public class AudioHeader {

    public final char[] fileID = {'R', 'I', 'F', 'F'};
    /** Bytes after this field: data length + 36. */
    public int fileLength;
    public final char[] wavTag = {'W', 'A', 'V', 'E'};
    public final char[] FmtHdrID = {'f', 'm', 't', ' '};
    public int FmtHdrLength;
    public short FormatTag;
    public short Channels;
    public int SamplesPerSec;
    public int AvgBytesPerSec;
    public short BlockAlign;
    public short BitsPerSample;
    public final char[] DataHdrID = {'d', 'a', 't', 'a'};
    public int DataHdrLength;

    public byte[] getHeader() throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        writeChar(bos, fileID);
        writeInt(bos, fileLength);
        writeChar(bos, wavTag);
        writeChar(bos, FmtHdrID);
        writeInt(bos, FmtHdrLength);
        writeShort(bos, FormatTag);
        writeShort(bos, Channels);
        writeInt(bos, SamplesPerSec);
        writeInt(bos, AvgBytesPerSec);
        writeShort(bos, BlockAlign);
        writeShort(bos, BitsPerSample);
        writeChar(bos, DataHdrID);
        writeInt(bos, DataHdrLength);
        bos.flush();
        byte[] header = bos.toByteArray();
        bos.close();
        return header;
    }

    private static void writeShort(ByteArrayOutputStream bos, int s) {
        bos.write(s & 0xFF);
        bos.write((s >> 8) & 0xFF);
    }

    private static void writeInt(ByteArrayOutputStream bos, int n) {
        bos.write(n & 0xFF);
        bos.write((n >> 8) & 0xFF);
        bos.write((n >> 16) & 0xFF);
        bos.write((n >> 24) & 0xFF);
    }

    private static void writeChar(ByteArrayOutputStream bos, char[] id) {
        for (char c : id) {
            bos.write(c);
        }
    }
}
