/*
 * Encrypts and decrypts strings with layered DES, using a single password. The password bytes are
 * cut into 8-byte DES keys, and the last block is padded with '0'. encodes applies the keys in
 * order and hex-encodes the result, while decodes parses the hex and applies the keys in reverse
 * order. One static Cipher and one SecretKeyFactory serve every call, and each call re-initialises
 * the Cipher before use. A key or cipher step that fails is skipped or passed through unchanged
 * instead of throwing.
 */
package com.ixmevex.BatteryManager.util;

import android.util.Log;

import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.apache.http.impl.auth.UnsupportedDigestAlgorithmException;

/**
 *
 * DES对称加密解密
 *
 */
public final class DES {
    private static final String ALGORITHM = "DES";

    private static final String LOG_TAG = "DES";

    /**
     * One instance is shared by all calls. Each encode or decode runs init and then doFinal on it,
     * so the two steps of one call must not interleave with those of another call.
     */
    private static Cipher sCipher;

    private static SecretKeyFactory sKeyFactory;

    static {
        try {
            sCipher = Cipher.getInstance(ALGORITHM);
            sKeyFactory = SecretKeyFactory.getInstance(ALGORITHM);
        } catch (NoSuchAlgorithmException e) {
            Log.e(LOG_TAG, "Get " + ALGORITHM + " Digest failed.");
            // Failing here aborts class initialisation, so any later use of DES throws.
            throw new UnsupportedDigestAlgorithmException(ALGORITHM, e);
        } catch (NoSuchPaddingException e) {
            Log.e(LOG_TAG, "Get " + ALGORITHM + " Digest failed.");
            throw new IllegalArgumentException(ALGORITHM, e);
        }
    }

    private DES() {
    }

    /**
     * 根据密码生成密钥（每8字节一个，不足补'0'）
     */
    private static Key[] generateKeys(String key) {
        int modLen = key.getBytes().length % 8;
        int mulLen = key.getBytes().length / 8;
        int len = mulLen + (modLen > 0 ? 1 : 0);
        Key[] keys = new Key[len];
        int i, j;
        // This one buffer is overwritten for each block, and the key for that block is built from
        // it before the next block overwrites it.
        byte[] keyBytes = new byte[8];
        byte[] sourceBytes = key.getBytes();
        for (i = 0, j = 0; i < len; i++) {
            for (int k = 0; k < 8; k++) {
                if (j < sourceBytes.length) {
                    keyBytes[k] = sourceBytes[j];
                } else {
                    keyBytes[k] = '0';
                }
                j++;
            }

            try {
                DESKeySpec keySpec = new DESKeySpec(keyBytes);
                keys[i] = sKeyFactory.generateSecret(keySpec);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Get key failed. Use NULL.");
                keys[i] = null;
            }
        }

        return keys;
    }

    /**
     * 加密
     */
    public static String encodes(String key, String source) {
        // Each key encrypts the output of the previous key. Decoding therefore has to use the same
        // password and run the keys in reverse.
        Key[] keys = generateKeys(key);

        byte[] target = source.getBytes();
        for (Key k : keys) {
            if (k != null) {
                target = encode(k, target);
            }
        }

        return Utility.hexString(target);
    }

    private static byte[] encode(Key k, byte[] source) {
        byte[] target = null;
        try {
            sCipher.init(Cipher.ENCRYPT_MODE, k);
            target = sCipher.doFinal(source);
        } catch (Exception e) {
            // If encryption fails, the layer passes its input through unchanged. The output then
            // carries fewer layers, and decode has to tolerate that.
            Log.e(LOG_TAG, "Encoding failed, use source to instead.");
            target = source;
        }

        return target;
    }

    /**
     * 解密
     */
    public static String decodes(String key, String target) {
        Key[] keys = generateKeys(key);

        byte[] source = hexToByte(target);
        for (int i = keys.length - 1; i >= 0; i--) {
            Key k = keys[i];
            if (k != null) {
                source = decode(k, source);
            }
        }

        return new String(source);
    }

    private static byte[] decode(Key k, byte[] target) {
        byte[] source = null;
        try {
            sCipher.init(Cipher.DECRYPT_MODE, k);
            source = sCipher.doFinal(target);
        } catch (Exception e) {
            // A layer that fails to decrypt, for example because the input was never encrypted
            // with this key, passes its bytes on unchanged.
            Log.e(LOG_TAG, "Decoding failed, use source to instead.");
            source = target;
        }

        return source;
    }

    /**
     * Input that is null or of odd length throws NumberFormatException, and so does any character
     * that is not hex. Lower-casing first lets uppercase digits through. For example, "1F" becomes
     * "1f", giving hi 1 and lo 15, so the byte is 0x1F.
     */
    private static byte[] hexToByte(String hex) {
        if (hex == null || hex.length() % 2 != 0) {
            throw new NumberFormatException();
        }

        hex = hex.toLowerCase();
        final int len = hex.length() / 2;
        byte[] b = new byte[len];
        for (int i = 0, j = 0; i < len; i++) {
            int hi = charToInt(hex.charAt(j++));
            int lo = charToInt(hex.charAt(j++));
            b[i] = (byte) ((hi << 4) & 0xF0 | (lo & 0x0F));
        }

        return b;
    }

    private static int charToInt(char c) {
        if (c >= '0' && c <= '9')
            return c - '0';
        else if (c >= 'a' && c <= 'f') {
            return c - 'a' + 10;
        } else {
            throw new NumberFormatException();
        }
    }
}
