/*
 * Encrypts a string with AES in ECB mode with PKCS7 padding, using the key string's UTF-8 bytes
 * directly as the key. The ciphertext comes back as Base64 text with Android's default line
 * wrapping.
 */
package com.cynonex.wave.statistics.common;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AES256Encryptor {

    private static final String TAG = "AES256Encryptor";

    private static final String ALGORITHM = "AES";

    static final String BLOCK_MODE = "ECB";

    static final String ENCRYPTION_PADDING = "PKCS7Padding";

    private static final String TRANSFORMATION = ALGORITHM + "/" + BLOCK_MODE + "/" + ENCRYPTION_PADDING;


    public static String getAESEncode(String key, String content){
        try {
            // 创建 AES 的 Key 生产者
            byte[] aesKey = key.getBytes(StandardCharsets.UTF_8);
            // The key string's UTF-8 length must be 16, 24 or 32 bytes for AES; any other length
            // makes init throw, and the method then returns null.
            SecretKeySpec keySpec = new SecretKeySpec(aesKey,ALGORITHM);
            // 创建密码器
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            byte[] byteData = content.getBytes(StandardCharsets.UTF_8);
            // 加密
            return Base64.encodeToString(cipher.doFinal(byteData),Base64.DEFAULT);
        } catch (Exception e) {
            // Any failure, including a null key or null content, is printed, logged and turned
            // into a null result, so callers must check for null.
            e.printStackTrace();
            Log.d(TAG,"aes256 error :"+e);
            return null;
        }
    }
}
