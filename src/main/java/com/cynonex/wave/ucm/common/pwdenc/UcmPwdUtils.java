/*
 * Stores and reads back the login password through SharePreferenceUtil. The encrypted text, IV and
 * tag length are written together with a provider mark, and getPwd picks its path by that mark. An
 * AES key is made in the Android key store on first use and reused after. If encryption fails, the
 * password is written unencrypted under the raw mark instead. migrate moves the old single
 * password field into this scheme.
 */
package com.cynonex.wave.ucm.common.pwdenc;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Base64;

import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.UCMLog;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Keeps the login password encrypted with an AES-GCM key held in the Android key store (provider
 * 1). Where the key store can't be used the password is kept as it is (provider 0).
 */
public class UcmPwdUtils {

    private static final String TAG = "UcmPwdUtils";
    private static final String KEY_STORE = "AndroidKeyStore";
    private static final String KEY_ALIAS = "ucm_login_pwd";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int PROVIDER_RAW = 0;
    private static final int PROVIDER_KEY_STORE = 1;

    public static void setPwd(Context context, String pwd) {
        // Clearing leaves the provider mark as it was. With either mark, getPwd then returns "",
        // because the raw field and the encrypted fields are all blanked.
        if (TextUtils.isEmpty(pwd)) {
            SharePreferenceUtil.setUCMPwdEnc(context, "");
            SharePreferenceUtil.setUCMPwdIv(context, "");
            SharePreferenceUtil.setUCMPwdRaw(context, "");
            return;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // No IV is passed, so the cipher picks one on init. That is why the IV and tag length
            // must be stored next to the text.
            cipher.init(Cipher.ENCRYPT_MODE, getKey());
            byte[] enc = cipher.doFinal(pwd.getBytes(StandardCharsets.UTF_8));
            GCMParameterSpec spec = cipher.getParameters().getParameterSpec(GCMParameterSpec.class);
            SharePreferenceUtil.setUCMPwdEnc(context, Base64.encodeToString(enc, Base64.NO_WRAP));
            SharePreferenceUtil.setUCMPwdIv(context, Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP));
            SharePreferenceUtil.setUCMPwdTLen(context, spec.getTLen());
            SharePreferenceUtil.setUCMPwdRaw(context, "");
            SharePreferenceUtil.setUCMPwdEncProvider(context, PROVIDER_KEY_STORE);
        } catch (Exception e) {
            UCMLog.printErrorLog(TAG, "setPwd", e);
            SharePreferenceUtil.setUCMPwdEnc(context, "");
            SharePreferenceUtil.setUCMPwdIv(context, "");
            SharePreferenceUtil.setUCMPwdRaw(context, pwd);
            SharePreferenceUtil.setUCMPwdEncProvider(context, PROVIDER_RAW);
        }
    }

    /**
     * The stored password, or "" when none is stored or it can no longer be decrypted.
     */
    public static String getPwd(Context context) {
        // Any mark other than the key store one, including one never written, is read as raw.
        if (SharePreferenceUtil.getUCMPwdEncProvider(context) != PROVIDER_KEY_STORE) {
            return SharePreferenceUtil.getUCMPwdRaw(context);
        }
        String enc = SharePreferenceUtil.getUCMPwdEnc(context);
        String iv = SharePreferenceUtil.getUCMPwdIv(context);
        if (TextUtils.isEmpty(enc) || TextUtils.isEmpty(iv)) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, getKey(), new GCMParameterSpec(
                    SharePreferenceUtil.getUCMPwdTLen(context), Base64.decode(iv, Base64.NO_WRAP)));
            return new String(cipher.doFinal(Base64.decode(enc, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            UCMLog.printErrorLog(TAG, "getPwd", e);
            return "";
        }
    }

    /**
     * Moves a password stored in plain text by older versions into the encrypted store.
     */
    public static void migrate(Context context) {
        String old = SharePreferenceUtil.getUCMPassword(context);
        if (TextUtils.isEmpty(old)) {
            return;
        }
        // The old field is blanked only after setPwd has written the new fields. A second call
        // finds it empty and returns at once.
        setPwd(context, old);
        SharePreferenceUtil.setUCMPassword(context, "");
    }

    private static SecretKey getKey() throws Exception {
        KeyStore keyStore = KeyStore.getInstance(KEY_STORE);
        // The Android key store must be loaded, with a null parameter, before its aliases can be
        // read.
        keyStore.load(null);
        if (keyStore.containsAlias(KEY_ALIAS)) {
            // The alias is reused once made, so passwords stored earlier stay readable.
            return (SecretKey) keyStore.getKey(KEY_ALIAS, null);
        }
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE);
        generator.init(new KeyGenParameterSpec.Builder(KEY_ALIAS,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .build());
        return generator.generateKey();
    }
}
