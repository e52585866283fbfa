/*
 * Software implementations of the SoftCryptoAdapter operations, built on JCE: symmetric encryption
 * and decryption, RSA encryption with PKCS#1 padding, SHA1withRSA signing and verification, PKCS#7
 * signing, a DER digital envelope, hashing, key generation and bounded random numbers.
 * Key-algorithm and cipher names come from CryptoHandler.getDesc and getCipherAlg, and CryptoUtil
 * converts encoded RSA keys to key objects. Most operations request a JCE provider by name, so
 * that provider must be registered before they are called. Failures are wrapped in CryptoException
 * with a numeric code for each operation, for example 10 for encrypt, 11 decrypt, 14 envelope, 18
 * hash, 19 key pair, 20 secret key and 21 RSA.
 */
package cn.com.brivotia.IDCard.common.crypto;

import cn.com.brivotia.IDCard.common.util.LoggerUtil;
import org.bouncycastle.asn1.DERConstructedSequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DEROutputStream;
import org.bouncycastle.jce.PKCS7SignedData;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class SoftCryptImpl extends SoftCryptoAdapter{

    private  static char charnumber[]={'0','1','2','3','4','5','6','7','8','9'}; 
    
    /**
     * Initialises the cipher without explicit parameters. Every failure, including a
     * CryptoException from the name lookup, is rethrown as code 10 with the original message.
     */
    public byte[] encrypt(int alg, byte[] key, byte[] plaindata)
            throws CryptoException {
        try{
        	String strAlg = CryptoHandler.getDesc(alg);
        	SecretKey sk = new SecretKeySpec(key, strAlg);
        	// getCipherAlg supplies the full cipher transformation, while getDesc names only the
        	// key algorithm given to SecretKeySpec.
        	Cipher c = Cipher.getInstance(CryptoHandler.getCipherAlg(alg), "INFOSEC");
        	c.init(Cipher.ENCRYPT_MODE, sk);
        	byte edata[] = c.doFinal(plaindata);
        	return edata;
        }catch(CryptoException ce){
            LoggerUtil.errorlog("Encrypt data error", ce);
        	throw new CryptoException((short) 10, ce.getMessage());
        }catch(Exception e){
            LoggerUtil.errorlog("Encrypt data error", e);
        	throw new CryptoException((short) 10, e.getMessage());
        }
    }

    /**
     * Unlike encrypt, this passes a CryptoException through with its own code; other failures,
     * such as padding or key mismatches from doFinal, become code 11.
     */
    public byte[] decrypt(int alg, byte[] key, byte[] encdata)
            throws CryptoException {
        try{
        	String strAlg = CryptoHandler.getDesc(alg);
        	SecretKey sk = new SecretKeySpec(key, strAlg);
        	byte edata[] = encdata;
        	Cipher c = Cipher.getInstance(CryptoHandler.getCipherAlg(alg),"INFOSEC");
        	c.init(Cipher.DECRYPT_MODE, sk);
        	byte dedata[] = c.doFinal(edata);
        	return dedata;
        }catch(CryptoException ce){
            LoggerUtil.errorlog("Decrypt data error", ce);
        	throw ce;
        }catch(Exception e){
            LoggerUtil.errorlog("Decrypt data error", e);
        	throw new CryptoException((short) 11, e.getMessage());
        }
    }
    
    /**
     * Encrypts value with RSA PKCS#1 v1.5 padding, so it must fit in one block: the key length in
     * bytes minus 11. Any failure becomes code 21.
     */
    @Override
    public byte[] encryptWithRSAPubkey(byte [] pubkey, byte[] value) throws CryptoException {
        try {
            PublicKey pubk = CryptoUtil.getPublicKey("RSA", pubkey);
            javax.crypto.Cipher c = null;
            byte[] encKey = null;
            c = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding","INFOSEC");
            if(c == null){
            	throw new CryptoException ( (short) 21, "Cipher construct fail" );
            }
            c.init(javax.crypto.Cipher.ENCRYPT_MODE,pubk);
            encKey = c.doFinal(value);
            return encKey;
        }catch(Exception e){
            LoggerUtil.errorlog("Encrypt with RSA public key error", e);
        	throw new CryptoException ( (short) 21, e.getMessage() );
        }
    }

    /**
     * Reverses encryptWithRSAPubkey with the matching private key. A wrong key or a damaged block
     * fails in doFinal and becomes code 21.
     */
    @Override
    public byte[] decryptWithRSAPrikey(byte [] prikey, byte[] value) throws CryptoException {
        try{
            PrivateKey pk = CryptoUtil.getPrivateKey("RSA", prikey);
            javax.crypto.Cipher c = null;
            byte[] encKey = null;
            c = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding","INFOSEC");
            if(c == null){
            	throw new CryptoException ( (short) 21, "Cipher construct fail" );
            }
            c.init(javax.crypto.Cipher.DECRYPT_MODE,pk);
            encKey = c.doFinal(value);
            return encKey;
        }catch(Exception e){
            e.printStackTrace();
            LoggerUtil.errorlog("Decrypt with RSA Private key error", e);
            throw new CryptoException ( (short) 21, e.getMessage() );
        }
    }    
    
    /**
     * Returns a raw SHA1withRSA signature over all of srcdata, not wrapped in any container;
     * verify checks it with the matching public key.
     */
    @Override
    public byte[] sign(byte[] priKey, byte[] srcdata)
            throws CryptoException {
        try {
        	java.security.Signature sig = java.security.Signature.getInstance(CryptoHandler.getDesc(CryptoHandler.SHA1_WITH_RSA),"INFOSEC");
			if ( sig == null ) {
				throw new CryptoException ( (short) 12, "Signature generator fail" );
			}
          PrivateKey pk = CryptoUtil.getPrivateKey("RSA", priKey);
          sig.initSign(pk);
          sig.update (srcdata, 0, srcdata.length );
          return sig.sign();
        }catch(CryptoException ce){
            throw ce;
        }catch(Exception e) {
          throw new CryptoException((short) 12, e.getMessage());
        }
    }

    /**
     * Returns false when the signature does not match. Errors such as a malformed key or a bad
     * signature encoding are thrown as code 12 instead.
     */
    @Override
    public boolean verify(byte[] pubkey,byte[] srcdata, byte[] signeddata) throws CryptoException {
    	try {
    		java.security.Signature sig = java.security.Signature.getInstance(CryptoHandler.getDesc(CryptoHandler.SHA1_WITH_RSA),"INFOSEC");
    		if ( sig == null ) {
    			throw new CryptoException ( (short) 22, "Signature generator fail" );
    		}
    		PublicKey pk = CryptoUtil.getPublicKey("RSA", pubkey);
          sig.initVerify(pk);
          sig.update (srcdata, 0, srcdata.length );
          return sig.verify(signeddata);
        }catch(CryptoException ce){
            throw ce;
        }catch(Exception e) {
          throw new CryptoException((short) 12, e.getMessage());
        }
    }

    /**
     * Uses Bouncy Castle to combine a SHA-1 RSA signature over srcdata with certChain into a
     * PKCS#7 signed-data structure, and returns its encoding. Failures become code 13.
     */
    @Override
    public byte[] p7sign(byte[] priKey, Certificate[] certChain,
            byte[] srcdata) throws CryptoException {
        try{
            PrivateKey pk = CryptoUtil.getPrivateKey("RSA", priKey);
            PKCS7SignedData pkcs7 = new PKCS7SignedData(pk,certChain,"SHA1");
            pkcs7.update(srcdata,0,srcdata.length);
            return pkcs7.getEncoded();
        }catch(CryptoException ce){
            throw ce;
        }catch(Exception e){
            throw new CryptoException((short) 13, e.getMessage());
        }
    }

    /**
     * Builds a digital envelope. A fresh AES key of length CryptoHandler.KEY_256 is encrypted
     * under the recipient's RSA public key, and srcdata is encrypted under the AES key. Both go
     * into a DER SEQUENCE of two OCTET STRINGs, the wrapped key first and the ciphertext second,
     * so a reader must unwrap the first with the private key before it can decrypt the second.
     */
    @Override
    public byte[] kmcEnv(byte[] pubkey, byte[] srcdata)
            throws CryptoException {
        try{
            byte []key = this.genSecretKey(CryptoHandler.AES,CryptoHandler.KEY_256);
    		SecretKey sk = new SecretKeySpec(key, "AES");
    		if ( sk == null ) {
    			throw new CryptoException ( (short) 14,"SecretKey generator fail" );
    		}
    		byte [] keyData = sk.getEncoded();
            //公钥加密对称密钥
            PublicKey pubk = CryptoUtil.getPublicKey("RSA", pubkey);
            javax.crypto.Cipher c = null;
            byte[] encKey = null;
            c = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding","INFOSEC");
            if(c == null){
            	throw new CryptoException ( (short) 14, "Cipher construct fail" );
            }
            c.init(javax.crypto.Cipher.ENCRYPT_MODE,pubk);
            encKey = c.doFinal(keyData);
            //创建DER结构
            DERConstructedSequence env = new DERConstructedSequence();
            DEROctetString derEncKey = new DEROctetString(encKey);
            env.addObject(derEncKey);
            
            //加密数据
    		byte[] iv = new String("12345678").getBytes();
    	    byte [] endata = this.encrypt(CryptoHandler.AES,key,srcdata,iv);
    	    derEncKey = new DEROctetString(endata);
    	    env.addObject(derEncKey);
    	    //生成数字信封数据包
    	    java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
    	    DEROutputStream dout = new DEROutputStream(baos);
    	    try {
    		// A failed DER write is reported as code 15, separate from the general envelope code
    		// 14.
    		dout.writeObject(env);
    	    } catch(java.io.IOException ex) {
    	    	throw new CryptoException((short) 15,
    			"write Envelop Data Error!");
    	    }
    	    byte []bs = baos.toByteArray();
    	    baos.close();
    	    return bs;
        }catch(CryptoException ce){
            throw ce;
        }catch(Exception e){
            throw new CryptoException((short) 14, e.getMessage());
        }
    }

    /**
     * Feeds srcdata to the digest one byte at a time through a buffered stream, which gives the
     * same digest as hashing the whole array at once. The digest is looked up without a provider
     * name, so the default providers apply. Null srcdata fails in the stream constructor and
     * becomes code 18.
     */
    @Override
    public byte[] hash(int alg, byte[] srcdata) throws CryptoException {
        try{
			byte[] theDigest = null;
			String strAlg = CryptoHandler.getDesc(alg);
			java.security.MessageDigest md = java.security.MessageDigest.getInstance(strAlg);
			if ( md == null ) {
				throw new CryptoException ( (short) 18,"Message Digest construct fail" );
			}
			int theByte = 0;

			ByteArrayInputStream bi = new ByteArrayInputStream(srcdata);
			BufferedInputStream in = new BufferedInputStream(bi);
			if ( in == null )
				throw new CryptoException ( (short) 18,
					"source data is invalid" );

            while ( (theByte = in.read()) != -1 ) {
               md.update( (byte)theByte );
            }
			in.close();
			theDigest = md.digest();
            return theDigest;
        }catch(CryptoException ce){
            throw ce;
        }catch(Exception e){
            throw new CryptoException((short) 18, e.getMessage());
        }
    }

    /**
     * Returns a two-element array: the encoded public key at index 0 and the encoded private key
     * at index 1, both produced by CryptoUtil. length is the key size in bits; failures become
     * code 19.
     */
    @Override
    public byte[][] genKeyPair(int alg, int length) throws CryptoException {
        try{
            KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance(CryptoHandler.getDesc(alg),"INFOSEC");
            if(keyPairGen == null){
            	throw new CryptoException ( (short) 19, "KeyPairGenerator construct fail" );
            }
            keyPairGen.initialize(length, new java.security.SecureRandom());
            KeyPair keyPair = keyPairGen.generateKeyPair();
            if(keyPair == null){
                throw new CryptoException ( (short) 19, "KeyPair generator fail" );
            }
            PublicKey pubKey = keyPair.getPublic();
            PrivateKey privKey = keyPair.getPrivate();
            byte[] bResult2 = CryptoUtil.getPrivateKey(privKey);
            byte[] bResult1 = CryptoUtil.getPublicKey(pubKey);
            byte [][] bResult = {bResult1,bResult2};
            return bResult;
        }catch(Exception e){
            LoggerUtil.errorlog("Generate key pair error", e);
            throw new CryptoException ( (short) 19, e.getMessage() );
        }
    }

    /**
     * Generates a key of length bits using a new SecureRandom and returns its raw encoded bytes;
     * failures become code 20.
     */
    @Override
    public byte[] genSecretKey(int alg, int length) throws CryptoException {
        try {
        	String strAlg = CryptoHandler.getDesc(alg);
        	KeyGenerator keyGenerator = KeyGenerator.getInstance(strAlg,"INFOSEC");
            if(keyGenerator == null){
            	throw new CryptoException ( (short) 20, "KeyGenerator construct fail" );
            }
            keyGenerator.init(length, new SecureRandom());
            SecretKey key = keyGenerator.generateKey();
            if(key == null){
            	throw new CryptoException ( (short) 20, "SecretKey generator fail" );
            }
            return key.getEncoded();	
        }catch(CryptoException ce){
            LoggerUtil.errorlog("Generate sym key error", ce);
            throw ce;
        }catch(Exception e) {
            LoggerUtil.errorlog("Generate sym key error", e);
        	throw new CryptoException ( (short) 20, e.getMessage() );
        }
    }
 
    /**
     * Uses the bytes of pass, in the platform default charset, directly as key material and passes
     * them through the algorithm's SecretKeyFactory from the default providers. The key's length
     * therefore follows the password's byte length.
     */
    @Override
    public byte[] genSecretKey(int alg, int length, String pass) throws CryptoException {
        try {
        	String strAlg = CryptoHandler.getDesc(alg);
        	javax.crypto.spec.SecretKeySpec keySpec = new javax.crypto.spec.SecretKeySpec(pass.getBytes(),strAlg);
        	javax.crypto.SecretKeyFactory keyFactory = javax.crypto.SecretKeyFactory.getInstance(strAlg);
        	if(keyFactory == null){
        		throw new CryptoException ( (short) 20, "SecretKeyFactory construct fail" );
        	}
        	SecretKey sk = keyFactory.generateSecret(keySpec);
        	if(sk == null){
        		throw new CryptoException ( (short) 20, "SecretKey generator fail" );
        	}
            return sk.getEncoded();
        }catch(CryptoException ce){
            throw ce;
        }catch(Exception e){
            throw new CryptoException ( (short) 20, e.getMessage() );
        }    
    }

    /**
     * Initialises the cipher in one of two ways. For RC4, a stream cipher, or when iv is null, no
     * parameters are given; otherwise iv becomes an IvParameterSpec and must match the length the
     * cipher mode expects.
     */
    @Override
    public byte []encrypt(int alg, byte[] key, byte[] plaindata, byte[] iv) throws CryptoException {
        try {
        	String strAlg = CryptoHandler.getDesc(alg);
        	SecretKey sk = new SecretKeySpec(key, strAlg);
        	Cipher c = Cipher.getInstance(CryptoHandler.getCipherAlg(alg),"INFOSEC");
        	if(c == null){
            	throw new CryptoException ( (short) 10, "Cipher construct fail" );
            }
        	byte edata[] = null;
        	if(alg==CryptoHandler.RC4||iv==null)
        	{
        		c.init(Cipher.ENCRYPT_MODE, sk);
        		edata = c.doFinal(plaindata);
        	}
        	else
        	{
        	    IvParameterSpec paramSpec = new IvParameterSpec(iv);
        		c.init(Cipher.ENCRYPT_MODE, sk, paramSpec);
        		edata = c.doFinal(plaindata);
        	}
        	return edata;
        }catch(CryptoException ce){
            LoggerUtil.errorlog("Encrypt data error", ce);
        	throw new CryptoException((short) 10, ce.getMessage());
        }catch(Exception e){
            LoggerUtil.errorlog("Encrypt data error", e);
        	throw new CryptoException((short) 10, e.getMessage());
        }
    }

    /**
     * Applies the same RC4-or-null test as the four-argument encrypt to decide whether iv is used,
     * so decryption must pass the iv that encryption used.
     */
    @Override
    public byte[] decrypt(int alg,byte[] key, byte[] encdata, byte[] iv) throws CryptoException {
        try {
        	String strAlg = CryptoHandler.getDesc(alg);
        	SecretKey sk = new SecretKeySpec(key, strAlg);
        	byte endata []= encdata;
        	Cipher c = Cipher.getInstance(CryptoHandler.getCipherAlg(alg),"INFOSEC");
        	if(c == null){
            	throw new CryptoException ( (short) 11, "Cipher construct fail" );
            }
        	byte[] dedata = null;
        	if(alg == CryptoHandler.RC4||iv==null)
        	{
        		c.init(Cipher.DECRYPT_MODE, sk);
        		dedata = c.doFinal(endata);
        	}
        	else
        	{
        		IvParameterSpec paramSpec = new IvParameterSpec(iv);
        		c.init(Cipher.DECRYPT_MODE, sk, paramSpec);
                dedata = c.doFinal(endata);
        	}
        	return dedata;
        
        }catch(CryptoException ce){
            LoggerUtil.errorlog("Decrypt data error", ce);
            throw ce;
        }catch(Exception e) {
            LoggerUtil.errorlog("Decrypt data error", e);
        	throw new CryptoException ( (short) 11, e.getMessage() );
        }
    }

    /**
     * Returns a uniformly distributed integer with exactly len decimal digits, found by rejection
     * sampling. lower is 1 followed by len - 1 zeros, upper is len nines, and range = upper -
     * lower + 1. Example for len 3: lower 100, upper 999, range 900; 900 needs 10 bits, so draws
     * span 0..1023, values 900..1023 are drawn again, and a kept value plus 100 falls in 100..999.
     */
    @Override
    public BigInteger genLongRandom(int len) {
        long lRandom = 0;
        BigDecimal biRandom, upper, lower;
        String strUpper = "9";
        String strLower = "1";

        SecureRandom secrandom = null;
        try {
            secrandom = SecureRandom.getInstance("SHA1PRNG","SUN");
        } catch (Exception ex) {
            return BigInteger.valueOf(0);
        }

        // For len 1 or less this loop does not run, so the result is a single digit from 1 to 9.
        for(int i = 0 ; i < len - 1; i++){
        	strUpper += "9";
        	strLower += "0";
        }

        upper = new BigDecimal(strUpper);
        lower = new BigDecimal(strLower);

        BigInteger range = upper.subtract(lower).toBigInteger().add(BigInteger.ONE);
        BigInteger r;
        // Each draw is uniform over 0 to 2^bitLength - 1, so discarding values at or above range
        // leaves every kept value equally likely. Because range is at least half that span, fewer
        // than half of the draws are discarded.
        do {
            r = new BigInteger(range.bitLength(), secrandom);
        } while (r.compareTo(range) >= 0);
        biRandom = new BigDecimal(r).add(lower);

        return biRandom.toBigInteger();
    }

    /**
     * Times 100001 calls of genLongRandom(30) by printing the wall-clock time before and after the
     * loop.
     */
    public static void main(String[] argv){
    	SoftCryptImpl sc = new SoftCryptImpl();
    	BigInteger big = null;
    	System.out.println(new Date(System.currentTimeMillis()));
    	for(int i=0;i<=100000;i++){
    		big = sc.genLongRandom(30);
    	}
    	System.out.print(new Date(System.currentTimeMillis()));
    }
}
