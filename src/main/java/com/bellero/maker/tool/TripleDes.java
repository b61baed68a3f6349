/*
 * Encrypts a string with Triple DES in ECB mode and returns the ciphertext as Base64 text. The key
 * comes from a value supplied by the native library loaded in the static block. getPrivateKey
 * truncates or pads that value to 8 characters and wraps it into a 24-character key string.
 */
package com.bellero.maker.tool;

import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class TripleDes {

    static {
        // Must run before any native method is called, or those calls throw UnsatisfiedLinkError.
        System.loadLibrary("md5-jni");
    }

    // 密鑰para1
    public static native String PasswordFromJNI();

    //密鑰para2
    public static native String PublishkeyFromJNI();

    public static String des3EncodeEBC(String value) throws Exception {
        DESedeKeySpec keySpec = new DESedeKeySpec(getPrivateKey(PasswordFromJNI()).getBytes("UTF-8"));// 指定密钥
        SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("desede");
        Key deskey = keyfactory.generateSecret(keySpec);
        // With NoPadding, the UTF-8 bytes of value must be a multiple of 8 bytes long, or doFinal
        // throws.
        Cipher cipher = Cipher.getInstance("desede/ECB/NoPadding");// 指定使用的沉余位方式
        cipher.init(Cipher.ENCRYPT_MODE, deskey);  // 指定三重加密算法操作模式
        byte[] bOut = cipher.doFinal(value.getBytes("UTF-8"));// 操作字符串
        // Flag 0 selects Base64.DEFAULT.
        return new String(Base64.encode(bOut, 0), "UTF-8");// 返回编码后的字符串
    }

    //將傳入值截斷或補 0 成 8 碼，再組成 24 碼的密鑰
    public static String getPrivateKey(String value) {
        String key = "";

        if (value.length() > 8)
            key = value.substring(0, 8);
        else if (value.length() < 8) {
            StringBuffer str = new StringBuffer();
            str = str.append(value);

            int diff = 8 - value.length();
            for (int i = 0; i < diff; i++) {
                str.append("0");
            }
            key = str.toString();
        } else
            key = value;

        // Example: "abc" is padded to "abc00000", giving 10 + 8 + 6 = 24 characters, the minimum
        // length DESedeKeySpec requires.
        key = "1234567890" + key + "123456";

        return key;
    }
}
