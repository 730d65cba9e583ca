/*
 * Compresses text into zlib bytes with Deflater, and turns such bytes back into text with
 * Inflater. Each method drains its codec through a 1024-byte buffer into a growing byte stream.
 * When the codec throws, each method logs through IMUtil and returns its own input unchanged, so
 * the caller gets no error signal.
 */
package com.cynonex.im.sdk.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class ZlibUtil {

    public static final String TAG = "ZlibUtil";

    /*
     * 压缩String数据，返回byte数组
     */
    public static byte[] compress(String text) {
        byte[] output;
        // Encoded with the platform default charset, and uncompress decodes with that same
        // default, so a round trip only holds when both sides share it.
        byte[] input = text.getBytes();
        Deflater deflater = new Deflater();
        deflater.reset();
        deflater.setInput(input);
        deflater.finish();
        ByteArrayOutputStream bos = new ByteArrayOutputStream(input.length);
        try {
            byte[] buff = new byte[1024];
            // One deflate call may not emit everything, so the loop runs until finished; for
            // example, 3000 compressed bytes may come out as 1024, 1024 and 952.
            while (!deflater.finished()) {
                int n = deflater.deflate(buff);
                bos.write(buff, 0, n);
            }
            output = bos.toByteArray();
        } catch (Exception e) {
            // The fallback is the raw uncompressed text bytes, so a caller that expects zlib data
            // gets plain bytes instead.
            output = input;
            IMUtil.printErrorLog(TAG, "compress", e);
        } finally {
            try {
                bos.close();
            } catch (IOException e) {
                IMUtil.printErrorLog(TAG, "compress finally", e);
            }
        }
        // Frees the Deflater's native zlib memory after either the success path or a caught
        // exception.
        deflater.end();
        return output;
    }

    /*
     * 解压缩byte数组数据，返回String
     */
    public static String uncompress(byte[] compressed) {
        byte[] output;
        Inflater decompresser = new Inflater();
        decompresser.reset();
        decompresser.setInput(compressed);
        ByteArrayOutputStream bos = new ByteArrayOutputStream(compressed.length);
        try {
            byte[] buff = new byte[1024];
            // Input that is truncated never reaches finished; once inflate returns 0 and needs more
            // input, the loop ends with an exception, otherwise it ends on a complete stream.
            while (!decompresser.finished()) {
                int i = decompresser.inflate(buff);
                if (i == 0 && (decompresser.needsInput() || decompresser.needsDictionary())) {
                    throw new IOException("incomplete compressed data");
                }
                bos.write(buff, 0, i);
            }
            output = bos.toByteArray();
        } catch (Exception e) {
            // The fallback hands back the compressed bytes, which are then decoded as text below
            // as if they were the result.
            output = compressed;
            IMUtil.printErrorLog(TAG, "uncompress", e);
        } finally {
            try {
                bos.close();
            } catch (IOException e) {
                IMUtil.printErrorLog(TAG, "uncompress finally", e);
            }
        }
        // Releases the Inflater's native memory, just as end does in compress.
        decompresser.end();
        // The platform default charset is used here, matching compress.
        return new String(output);
    }

    public static void main(String[] args) {

    }

}
