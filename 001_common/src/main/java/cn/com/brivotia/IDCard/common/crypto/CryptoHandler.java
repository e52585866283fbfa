/*
 * A facade over a CryptoInterface implementation: getInstance picks the software or hardware
 * implementation, and every instance method forwards to it. The class adds only a fixed IV for
 * symmetric ciphers and an empty-result guard in hash. Static helpers translate between the
 * integer algorithm ids declared here and JCA algorithm names, and the class registers the INFOSEC
 * provider when it loads.
 */
package cn.com.brivotia.IDCard.common.crypto;

import cn.com.brivotia.jce.provider.InfosecProvider;

import java.math.BigInteger;
import java.security.Security;
import java.security.cert.Certificate;

/**
 * 所有的加密接口接口的使用必须通过使用CryptoIterface的handler来完成业务的调用
 */
public class CryptoHandler {
    /**
     * Returned unchanged by getVersion.
     */
    private static final String version = "NetPass CryptoHander Version:2.2.029.6 Build:200712251450";
    public static final int SHA1 = 100;

    public static final int MD5 = 101;

    public static final int KEY_128 = 128;

    public static final int KEY_192 = 192;

    public static final int KEY_256 = 256;

    public static final int KEY_512 = 512;

    public static final int KEY_1024 = 1024;

    public static final int KEY_2048 = 2048;

    public static final int KEY_4096 = 4096;

    public static final int SOFTMODE = 0;

    public static final int HARDMODE = 1;

    /**
     * This id and several below (KEY_RC4, KEY_SCB2, RC4, SCB2, RSA, RSAKeyPair) are not final, so
     * assigning them at run time changes what getCipherAlg, getDesc and getAlgID map.
     */
    public static int SHA1_WITH_RSA = 200;

    public static final int KEY_AES = 1300;

    public static final int KEY_TRIPLEDESCBC = 1301;
    
    public static int KEY_RC4 = 1302;

    public static int KEY_SCB2 = 1303;
    
    public static final int AES = 300;

    public static final int TRIPLEDESCBC = 301;

    public static int RC4 = 302;

    public static int SCB2 = 303;
    

    public static int RSA = 400;

    public static int RSAKeyPair = 500;

    public static final int TRIPLEDES = 501;

    private int mode = SOFTMODE;

    /**
     * Stays null when getInstance receives a mode other than 0 or 1; every forwarding method
     * except hash then fails with NullPointerException.
     */
    private CryptoInterface cInterface = null;
    
    static {
        // Security.addProvider does not add a provider whose name is already installed, so several
        // classes each registering InfosecProvider leave one copy.
        Security.addProvider(new InfosecProvider());
    }
    private CryptoHandler() {

    }
    /**
     * 
     * @param mode :0. soft 1. hard
     * @return
     */
    static public CryptoHandler getInstance(int mode) {
        CryptoHandler handler = new CryptoHandler();
        // Mode 1 (HARDMODE) selects HardCryptImpl and mode 0 (SOFTMODE) selects SoftCryptImpl; no
        // exception is thrown for other values.
        if (mode == 1) {
            handler.cInterface = new HardCryptImpl();
        } else if (mode == 0) {
            handler.cInterface = new SoftCryptImpl();
        }

        return handler;
    }

    /**
     * 使用软件模式(SOFTMODE)
     * @return
     */
    static public CryptoHandler getInstance() {
        return getInstance(SOFTMODE);
    }

    public void init(String dllname, String tokenName, String tokenPassword) throws CryptoException {
         cInterface.init(dllname, tokenName, tokenPassword);
    }
    
    public void free() throws CryptoException {
        cInterface.free();
    }

    /**
     * The same 8-byte IV goes to every encrypt and decrypt call, so data encrypted here decrypts
     * only through a path that passes these same bytes.
     */
    private static byte[] iv = { 1, 2, 3, 4, 5, 6, 7, 8 };

    public byte[] encrypt(int alg, byte key[], byte[] plaindata) throws CryptoException {
        return cInterface.encrypt(alg, key, plaindata, iv);
    }

    public byte[] decrypt(int alg, byte[] key, byte[] encdata) throws CryptoException {
        return cInterface.decrypt(alg, key, encdata, iv);
    }

    public byte[] encryptWithRSAPubkey(byte[] pubkey, byte[] value) throws CryptoException {
        return cInterface.encryptWithRSAPubkey(pubkey, value);

    }

    public byte[] decryptWithRSAPriKey(byte[] prikey, byte[] value) throws CryptoException {
        // Passes raw private-key bytes, whereas the decryptWithRSAPrikey overload further down
        // identifies the key by a label.
        return cInterface.decryptWithRSAPrikey(prikey, value);

    }

    public byte[] sign(byte[] priKey, byte[] srcdata) throws CryptoException {
        return cInterface.sign(priKey, srcdata);
    }

    public boolean verify(byte[] pubkey, byte[] srcdata, byte[] signeddata)
            throws CryptoException {
        return cInterface.verify(pubkey, srcdata, signeddata);
    }

    public byte[] hash(int alg, byte[] srcdata) throws CryptoException {
        if (cInterface == null) {
            // Unlike the other forwarders, a missing implementation yields an empty array instead
            // of an exception.
            return new byte[] {};
        }
        return cInterface.hash(alg, srcdata);
        
    }

    public byte[] p7sign(byte[] priKey, Certificate[] chain, byte[] srcData)
            throws CryptoException {
        return cInterface.p7sign(priKey, chain, srcData);
    }

    public byte[][] genKeyPair(int alg, int length) throws CryptoException {
        return cInterface.genKeyPair( alg, length);
    }

    public byte[] genSecretKey(int alg, int length) throws CryptoException {
        return cInterface.genSecretKey(alg, length);
    }
    
    public byte[] genSecretKey(int alg, int length, String pass) throws CryptoException {
        return cInterface.genSecretKey(alg, length, pass);
    }

    /**
     * Unlike the other forwarders, this declares no CryptoException, matching the interface.
     */
    public BigInteger genLongRandom(int len) {
        return cInterface.genLongRandom(len);
    }

    /**
     * Maps ids to JCA names. For example, TRIPLEDESCBC (301) gives the OID string
     * "1.2.840.113549.3.7" and RSA (400) gives "RSA/ECB/PKCS1Padding"; the KEY_* ids and SCB2 are
     * not listed and throw CryptoException with code 50.
     */
    static public String getCipherAlg(int alg) throws CryptoException {
        if (alg == SHA1)
            return "SHA1";
        else if (alg == MD5)
            return "MD5";

        else if (alg == SHA1_WITH_RSA)
            return "SHA1withRSA";
        else if (alg == AES)
            return "AES";
        else if (alg == RSAKeyPair)
            return "RSA";
        else if (alg == RC4)
            return "RC4";
        else if (alg == TRIPLEDES) 
            return "DESEDE";
        else if (alg == TRIPLEDESCBC)
            return "1.2.840.113549.3.7";
        else if (alg == RSA)
            return "RSA/ECB/PKCS1Padding";
        else
            throw new CryptoException((short) 50,
                    "Algorithmic " + alg + " not yet implemented.");
    }

    
    /**
     * Performs exactly the same mapping as getCipherAlg, id by id.
     */
    static public String getDesc(int alg) throws CryptoException {
        if (alg == SHA1)
            return "SHA1";
        else if (alg == MD5)
            return "MD5";

        else if (alg == SHA1_WITH_RSA)
            return "SHA1withRSA";
        else if (alg == AES)
            return "AES";
        else if (alg == RSAKeyPair)
            return "RSA";
        else if (alg == RC4)
            return "RC4";
        else if (alg == TRIPLEDES) 
            return "DESEDE";
        else if (alg == TRIPLEDESCBC)
            return "1.2.840.113549.3.7";
        else if (alg == RSA)
            return "RSA/ECB/PKCS1Padding";
        else
            throw new CryptoException((short) 50,
                    "Algorithmic " + alg + " not yet implemented.");
    }
    
    static public int getAlgID(String alg) throws CryptoException {

        // The inverse of getCipherAlg, using case-sensitive equals: "RSA" returns RSAKeyPair
        // (500), not RSA (400), which comes back only for "RSA/ECB/PKCS1Padding"; a null name
        // throws NullPointerException.
        if (alg.equals("SHA1"))
            return SHA1;
        else if (alg.equals("MD5"))
            return MD5;

        else if (alg.equals("SHA1withRSA"))
            return SHA1_WITH_RSA;
            
        else if (alg.equals("AES"))
            return AES;
        else if (alg.equals("RSA"))
            return RSAKeyPair;
        else if (alg.equals("RC4"))
            return RC4;
        else if (alg.equals("DESEDE")) 
            return TRIPLEDES;
        else if (alg.equals("1.2.840.113549.3.7"))
            return TRIPLEDESCBC;
        else if (alg.equals("RSA/ECB/PKCS1Padding"))
            return RSA;
        else
            throw new CryptoException((short) 50,
                    "Algorithmic " + alg + " not yet implemented.");
    }
    
    
    /**
     * This method and the label-based methods after it address keys by a label string instead of
     * key bytes, leaving key lookup to the implementation.
     */
    public byte[] genRSAKeyPair(String labelName) throws CryptoException
    {
    	return cInterface.genRSAKeyPair(labelName);
    }
    public byte[] decryptWithRSAPrikey(String privKeyLable, byte[] value) throws CryptoException
    {
    	return cInterface.decryptWithRSAPrikey(privKeyLable, value);
    }
    
    
    public static String getVersion(){
        return version;
    }
    
    public void destroyRSAKey(String keyName) throws CryptoException
    {
    	cInterface.destroyRSAKey(keyName);
    }
    
    public int findObjects(String labelName) throws CryptoException
    {
    	return cInterface.findObjects(labelName);
    }
}
