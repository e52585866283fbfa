/*
 * Reads a JKS keystore and writes to a file the bytes that CryptoUtil.getPublicKey makes from the
 * public key of one key entry's certificate. main checks the arguments, getPublicKey loads the
 * store and picks the alias, and main then writes the result.
 */
package cn.com.brivotia.IDCard.common.util;

import cn.com.brivotia.IDCard.common.crypto.CryptoUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Enumeration;

/**
 * PublicKeyUtil = Java public key extract utility.
 * 
 */
public class PublicKeyUtil {
    public static void main(String[] args) {

        // Exactly three arguments are needed: keystore path, store password and output file. Any
        // other count prints usage and returns.
        if (args.length != 3) {
            System.out.println("Usage: ExportPublicKey <store> <storepass> <pubkeyFile> ");
            return;
        }

        try {
            byte[] pubkey = getPublicKey(args[0], args[1].toCharArray());

            // The stream is closed in the finally block, so it is released even when the write
            // fails.
            FileOutputStream fos = new FileOutputStream(args[2]);
            try {
                fos.write(pubkey);
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static byte[] getPublicKey(String keyStore, char[] storePass) throws Exception {

        FileInputStream fis = new FileInputStream(keyStore);

        KeyStore jksKeyStore;
        try {
            jksKeyStore = KeyStore.getInstance("JKS");
            // The same password both opens the store and is checked against its integrity.
            jksKeyStore.load(fis, storePass);
        } finally {
            fis.close();
        }
        Enumeration en = jksKeyStore.aliases();
        String keyName = null;
        // When the store holds several key entries, the last alias enumerated is the one kept.
        // Certificate-only entries are skipped.
        while (en.hasMoreElements()) {
            String n = (String) en.nextElement();
            if (jksKeyStore.isKeyEntry(n)) {
                keyName = n;
            }
        }

        // Get the certificate chain from the keystore
        Certificate[] certs = jksKeyStore.getCertificateChain(keyName);

        // The first certificate of a chain is the one that belongs to the entry's own key.
        return CryptoUtil.getPublicKey(certs[0].getPublicKey());
    }
}
