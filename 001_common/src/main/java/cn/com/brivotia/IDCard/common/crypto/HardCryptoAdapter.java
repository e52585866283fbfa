/*
 * Abstract base for device-backed CryptoInterface implementations: each subclass must write init
 * and free, while every other operation has a default body that throws, so a subclass overrides
 * only what it supports. Defaults throw CryptoException with code 2, except genLongRandom, which
 * throws UnsupportedOperationException.
 */
package cn.com.brivotia.IDCard.common.crypto;

import java.math.BigInteger;
import java.security.cert.Certificate;

/**
 * <p>Description: 适配器类，硬件密码接口的实现应继承该适配器 </p>
 */

public abstract class  HardCryptoAdapter implements CryptoInterface {
	
	/**
	 * HardCryptImpl passes all three values to the native device init.
	 */
	public abstract void init(String dllPath,String tokenName,String tokenPassword) throws CryptoException;
	
	/**
     * 销毁设备
     */
    public abstract void free()throws cn.com.brivotia.IDCard.common.crypto.CryptoException;
	
	/**
	 * Code 2 is what every checked default here uses for an operation the subclass does not
	 * provide.
	 */
	public byte[] encrypt(int alg,byte[] key,byte[] plaindata,byte[] iv) throws CryptoException{
		throw new CryptoException((short) 2, "Method encrypt() not yet implemented.");
    }

	public byte[] decrypt(int alg,byte[] key,byte[] encdata,byte[] iv) throws CryptoException{
		throw new CryptoException((short) 2, "Method decrypt() not yet implemented.");
	}

	public byte[] encryptWithRSAPubkey(byte[] pubkey,byte[] values) throws CryptoException{
		throw new CryptoException((short) 2, "Method decrypt() not yet implemented.");
    }

    /**
     * HardCryptImpl does not override this byte[]-key form; its label-based decryptWithRSAPrikey
     * is a separate overload, so this one still throws there.
     */
    public byte[] decryptWithRSAPrikey(byte[] prikey,byte[] values) throws CryptoException{
		throw new CryptoException((short) 2, "Method decrypt() not yet implemented.");
	}

	public byte[] sign(byte[] prikey,byte[] srcdata)throws CryptoException{
		throw new CryptoException((short) 2, "Method sign() not yet implemented.");
	}

	/**
	 * Not overridden by HardCryptImpl, so verify always throws through it.
	 */
	public boolean verify(byte[] pubkey,byte[] srcdata,byte[] signeddata) throws CryptoException{
		throw new CryptoException((short) 2, "Method verify() not yet implemented.");
	}

	public byte[] hash(int alg,byte[] srcdata)throws CryptoException{
		throw new CryptoException((short) 2, "Method hash() not yet implemented.");
	}

	/**
	 * p7sign, kmcEnv, genKeyPair and both genSecretKey forms are likewise left throwing in
	 * HardCryptImpl.
	 */
	public byte[] p7sign(byte[] prikey,Certificate[] certChain,byte[] srcdata)throws CryptoException{
		throw new CryptoException((short) 2, "Method p7sign() not yet implemented.");
	}

	public byte[] kmcEnv(byte[] pubkey,byte[] srcdata) throws CryptoException{
		throw new CryptoException((short) 2, "Method kmcEnv() not yet implemented.");
		}

	public byte[][] genKeyPair(int alg,int length) throws CryptoException {
		throw new CryptoException((short) 2, "Method genKeyPair() not yet implemented.");
  }

  public byte[] genSecretKey(int alg,int length) throws CryptoException {
		throw new CryptoException((short) 2, "Method genSecretKey() not yet implemented.");
  }

  public byte[] genSecretKey(int alg,int length,String pass) throws CryptoException {
		throw new CryptoException((short) 2, "Method genSecretKey() not yet implemented.");
  }
  
  /**
   * Throws unless overridden; the interface declares no CryptoException, so it is unchecked.
   */
  public BigInteger genLongRandom(int len){
		throw new UnsupportedOperationException("Method genLongRandom() not yet implemented.");
  }
  
  public void destroyRSAKey(String keyName) throws CryptoException{
	  throw new CryptoException((short) 2, "Method genSecretKey() not yet implemented.");
  }
  
  public int findObjects(String labelName) throws CryptoException{
	  throw new CryptoException((short) 2, "Method genSecretKey() not yet implemented.");
  }
  
}
