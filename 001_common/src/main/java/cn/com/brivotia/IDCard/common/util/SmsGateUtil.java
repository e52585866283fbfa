/*
 * Encrypts and decrypts text with a Base64-encoded key through CryptoHandler's AES mode. Text is
 * encoded as GBK before encryption and decoded as GBK after it, and ciphertext travels as Base64.
 */
package cn.com.brivotia.IDCard.common.util;

import cn.com.brivotia.IDCard.common.crypto.CryptoHandler;
import cn.com.brivotia.jce.provider.InfosecProvider;

import java.security.Security;

public class SmsGateUtil {
    static {
        // The Infosec JCE provider is registered once, when the class loads, before either method
        // reaches CryptoHandler.
        Security.addProvider(new InfosecProvider());
    }

    public static String encrypt(String base64Key, String plainData) throws Exception {
        // A null or empty key turns encryption off, so the plaintext is returned unchanged.
        if (base64Key == null || "".equals(base64Key)) return plainData;
        byte[] keyValue = Base64.decode(base64Key);
        CryptoHandler ch = CryptoHandler.getInstance();
        // 300 selects the symmetric algorithm in CryptoHandler
        byte[] enc = ch.encrypt(CryptoHandler.AES, keyValue, plainData.getBytes("GBK"));
        return Base64.encode(enc);
    }

    public static String decrypt(String base64Key, String base64EncData) throws Exception {
        // Mirrors encrypt: with no key the input is taken as plaintext already and returned as it
        // is.
        if (base64Key == null || "".equals(base64Key)) return base64EncData;
        byte[] keyValue = Base64.decode(base64Key);
        CryptoHandler ch = CryptoHandler.getInstance();
        byte[] plainData = ch.decrypt(CryptoHandler.AES, keyValue, Base64.decode(base64EncData));
        return new String(plainData, "GBK");
    }
}
