package cn.com.brivotia.IDCard.common.crypto;

/**
 * ICKCryptImpl类提供了对于密码设备的各种操作，包括：随机、对称加解密、公私钥操作，这些接口都是通过JNI调C实现
 */

public class ICKCryptImpl {
	/**
	 * 加载动态链接库
	 */
	static {
		// Runs once when the class is initialised. The library is resolved by name from
		// java.library.path, and if it is absent the class fails to load, so no native method can
		// be called.
		System.loadLibrary("IDCardCrypto");
	}
	
	/**
	 * 清空设备
	 * @param tokenName String
	 * @param password String
	 * @throws CryptoException
	 */
	public native void initializeCard(String tokenName, String password) throws CryptoException;

	/**
	 * 初始化设备，startDevice为设备库的绝对路径名
	 * 
	 * @param startDevice
	 *            String
	 * @throws CryptoException
	 */
	public native void init(String startDevice, String tokenName, String password) throws CryptoException;

	/**
	 * 销毁设备
	 * 
	 * @throws CryptoException
	 */
	public native void free() throws CryptoException;
	
	
	/**
	 * 利用设备内给定名称的RSA私钥解密数据
	 * 
	 * @param keyName
	 *            String 私钥名称
	 * @param value
	 *            byte[] 密文数据
	 * @return byte[] 明文数据
	 * @throws CryptoException
	 */
	public native byte[] decryptWithRSAPriKey(String keyName, byte[] value) throws CryptoException;

	
	/**
	 * Creates an RSA key pair on the device under keyName. The format of the returned bytes is set
	 * by the native side.
	 */
	public native byte[] generateRSAKeyPair(String keyName) throws CryptoException;
	
	/**
	 * 生成密钥，保存在keyName中
	 * @param keyName String
	 * @throws CryptoException
	 */
	public native void generateKey(String keyName) throws CryptoException;

	/**
	 * destroyKey and destroyRSAKey are separate native entry points and are not interchangeable.
	 */
	public native void destroyKey(String keyName) throws CryptoException;

	
	public native void destroyRSAKey(String keyName) throws CryptoException;

	
	/**
	 * The int result comes from the native side unchanged.
	 */
	public native int findObjects(String labelName) throws CryptoException;
	
	
	/**
	 * 导出用keyName加密后的wrapKey
	 * @param keyName String
	 * @param key byte[]
	 * @return byte[]
	 */
	public native byte[] warpKey(String keyName,byte[] key) throws CryptoException;
	
	
	/**
	 * 导入加密后的wrapkey，保存在keyName中
	 * @param wrappedKeyName String
	 * @param keyName String
	 * @param wrappedKey byte[]
	 */
	public native void unWarpKey(String wrappedKeyName,String keyName,byte[] wrappedKey) throws CryptoException;


	/**
	 * 加密
	 * @param keyName String
	 * @param plain byte[]
	 * @return byte[]
	 */
	public native byte[] encrypt(String keyName,byte[] plain) throws CryptoException;
	
	
	/**
	 * 解密
	 * @param keyName String
	 * @param encryptedData byte[]
	 * @return byte[]
	 */
	public native byte[] decrypt(String keyName,byte[] encryptedData) throws CryptoException;
	
	
	/**
	 * 生成随机数
	 * @param length int
	 * @return byte[]
	 */
	public native byte[] generateRandom(int length) throws CryptoException;
	
}
