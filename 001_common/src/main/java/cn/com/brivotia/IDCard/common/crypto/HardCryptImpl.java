/*
 * Fronts a hardware crypto device reached through JNI, while symmetric ciphers, signing, hashing,
 * RSA public-key encryption and big random numbers go to a software implementation. Both helpers
 * are static, so every instance shares one device session and the once-per-JVM init and free
 * flags. Label-based RSA calls go straight to the device after init, which also registers a
 * shutdown hook that calls free. Private helpers build and parse the device's TLV layout: a
 * one-byte tag, a four-byte big-endian length, then the value, with RSA keys packed as consecutive
 * TLV fields.
 */
package cn.com.brivotia.IDCard.common.crypto;

import cn.com.brivotia.IDCard.common.util.LoggerUtil;

import java.math.BigInteger;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Vector;

/**
 * 硬件密码设备实现，对称加解密、签名、散列等操作交由软件实现完成
 */
public class HardCryptImpl extends HardCryptoAdapter {

	/**
	 * 虚拟机内只允许一次初始化
	 */
	private static boolean isInit = false;
	
	/**
	 * 虚拟机内只允许一次free
	 */
	private static boolean isFinalize = false;

	/**
	 * Creating this loads ICKCryptImpl, whose static block loads the IDCardCrypto native library;
	 * if that library is missing, System.loadLibrary throws UnsatisfiedLinkError and HardCryptImpl
	 * fails to initialize.
	 */
	private static ICKCryptImpl ickImpl = new ICKCryptImpl();

	private static SoftCryptImpl softImpl = new SoftCryptImpl();

	/**
	 * Package-private, so only classes in this package create instances.
	 */
	HardCryptImpl() {
	}

	/**
	 * 初始化设备，其中dllname为设备库的绝对路径名，并注册退出时释放设备的钩子
	 */
	public synchronized void init(String dllname, String tokenName,
			String tokenPassword) throws CryptoException {
		// Once an init has succeeded, later calls return at once and their path, token name and
		// password are ignored.
		if (isInit) {
			return;
		}
		// The flag is set only after the device call returns, so if init throws, isInit stays
		// false and a later call tries again.
		ickImpl.init(dllname, tokenName, tokenPassword);
		isInit = true;
		LoggerUtil.systemlog("ick init is ok");
		// Reached only after a successful device init; the hook calls free on this instance when
		// the JVM shuts down.
		Runtime.getRuntime().addShutdownHook(new ReleaseICKHook(this));
	}

	
	/**
	 * 销毁设备
	 */
	public synchronized void free() throws CryptoException {
		if (isFinalize) {
			return;
		}
		ickImpl.free();
		// Once set, later free calls do nothing, including the shutdown hook's call; because
		// isInit also stays true, init cannot reopen the device in this JVM.
		isFinalize = true;
	}

	/**
	 * 根据给定的密钥，将原始数据加密成密文
	 * 
	 * @param alg
	 *            int 加密算法 从Algorithm中选择
	 * @param key
	 *            byte[] 密钥数据
	 * @param plaindata
	 *            byte[] 原始数据
	 * @param iv
	 *            byte[] 初始向量
	 * @throws CryptoException
	 * @return byte[] 加密后的密文
	 */
	public byte[] encrypt(int alg, byte[] key, byte[] plaindata, byte[] iv)
			throws CryptoException {
		// Passed unchanged to the software implementation; the device takes no part, as with
		// decrypt, RSA public-key encryption, sign and hash below.
		return softImpl.encrypt(alg, key, plaindata, iv);
	}

	/**
	 * 根据给定的密钥，将密文解密成原始数据
	 * 
	 * @param alg
	 *            int 解密算法 从Algorithm中选择
	 * @param key
	 *            byte[] 密钥数据
	 * @param encdata
	 *            byte[] 密文数据
	 * @param iv
	 *            byte[] 初始向量
	 * @throws CryptoException
	 * @return byte[] 解密后的原始数据
	 */
	public byte[] decrypt(int alg, byte[] key, byte[] encdata, byte[] iv)
			throws CryptoException {
		return softImpl.decrypt(alg, key, encdata, iv);
	}

	/**
	 * 利用给定的RSA公钥加密数据，加密算法为RSA算法
	 * 
	 * @param pubkey
	 *            byte[] DER编码的SubjectPublicKeyInfo
	 * @throws CryptoException
	 * @return byte[]
	 */
	public byte[] encryptWithRSAPubkey(byte[] pubkey, byte[] value)
			throws CryptoException {
		return softImpl.encryptWithRSAPubkey(pubkey, value);
	}

	/**
	 * 根据给定的私钥做信息签名
	 * 
	 * @param priKey
	 *            byte[] 私钥
	 * @param srcdata
	 *            byte[] 原始文
	 * @throws CryptoException
	 * @return byte[]
	 */
	public byte[] sign(byte[] priKey, byte[] srcdata) throws CryptoException {
		return softImpl.sign(priKey, srcdata);
	}

	/**
	 * 根据指定的散列算法将原始数据做信息摘要
	 * 
	 * @param alg
	 *            int 散列算法，从Algorithm中选择
	 * @param srcdata
	 *            byte[] 原始数据
	 * @throws CryptoException
	 * @return byte[] 信息摘要
	 */
	public byte[] hash(int alg, byte[] srcdata) throws CryptoException {
		return softImpl.hash(alg, srcdata);
	}

   
	/**
	 * 生成较大随机数
	 * 
	 * @param len
	 *            int
	 * @return BigInteger
	 */
	public BigInteger genLongRandom(int len) {
		// Replaces the adapter default, which throws UnsupportedOperationException, with the
		// software generator.
		return softImpl.genLongRandom(len);
	}

	
	/**
	 * 传给设备的数据必须是TLV编码的，Tag=1字节 Len=4字节 value=？字节
	 * 
	 * @param tag
	 *            byte
	 * @param sourcedata
	 *            byte[]
	 * @return byte[]
	 */
	private byte[] constructHardData(byte tag, byte[] sourcedata) {
		int intLen = sourcedata.length;
		byte[] bytelen = getDataLength(intLen);
		// Five header bytes precede the value: tag 1 with data d0,d1,d2 gives
		// {1,0,0,0,3,d0,d1,d2}.
		byte[] result = new byte[5 + intLen];
		result[0] = tag;
		result[1] = bytelen[0];
		result[2] = bytelen[1];
		result[3] = bytelen[2];
		result[4] = bytelen[3];
		for (int i = 0; i < intLen; i++)
			result[5 + i] = sourcedata[i];
		return result;
	}

	/**
	 * client端取得的数据是硬件返回的，而硬件返回的数据是TLV的，应该滤掉前5个字节
	 * 
	 * @param sourcedata
	 *            byte[]
	 * @return byte[]
	 */
	private byte[] clearHardData(byte[] sourcedata) {
		// Bytes 1 to 4 hold the big-endian value length, and the tag in byte 0 is not checked.
		// Input shorter than 5 plus that length makes the copy throw
		// ArrayIndexOutOfBoundsException, and bytes after the value are dropped.
		byte[] byteLen = { sourcedata[1], sourcedata[2], sourcedata[3],
				sourcedata[4], };
		int intLen = getDataLength(byteLen);
		byte[] result = new byte[intLen];
		for (int i = 0; i < intLen; i++)
			result[i] = sourcedata[5 + i];
		return result;
	}

	/**
	 * 将int转化为4位byte[]
	 * 
	 * @param intLen
	 *            int
	 * @return byte[]
	 */
	private static byte[] getDataLength(final int intLen) {
		byte[] result = new byte[4];
		// Most significant byte first: 300 (0x12C) gives {0x00,0x00,0x01,0x2C}.
		result[0] = (byte) (0x000000ff & (intLen >> 24));
		result[1] = (byte) (0x000000ff & (intLen >> 16));
		result[2] = (byte) (0x000000ff & (intLen >> 8));
		result[3] = (byte) (0x000000ff & (intLen >> 0));
		return result;
	}

	/**
	 * 将byte[4]转化为与其等值的int
	 * 
	 * @param len
	 *            byte[]
	 * @return int
	 */
	private static int getDataLength(byte[] len) {
		// BigInteger reads the array as a big-endian two's-complement number, so
		// {0x00,0x00,0x01,0x2C} gives 300, which is then parsed back from its decimal string into
		// an int.
		BigInteger bi = new BigInteger(len);
		String result = bi.toString(10);
		return Integer.valueOf(result).intValue();
	}

	/**
	 * 取出硬件RSA公钥里面的模和指数,返回值为一个二维byte数组
	 * result[0][]为模(n),result[1][]为指数(e)
	 * 
	 * @param hardpubkey
	 *            byte[]
	 * @return byte[][]
	 */
	private static byte[][] splitHardPublicKey(byte[] hardpubkey) {
		byte[] byteLen_N = { hardpubkey[1], hardpubkey[2], hardpubkey[3],
				hardpubkey[4], };
		int intLen_N = getDataLength(byteLen_N);
		// Pos is the offset of the exponent's tag byte, just past the first tag, four length bytes
		// and modulus: for a 129-byte modulus, Pos is 134, the exponent length sits at 135 to 138
		// and the exponent starts at 139.
		int Pos = 4 + intLen_N + 1;
		byte[] byteLen_E = { hardpubkey[Pos + 1], hardpubkey[Pos + 2],
				hardpubkey[Pos + 3], hardpubkey[Pos + 4], };
		int intLen_E = getDataLength(byteLen_E);

		byte[] pubkey_N = new byte[intLen_N];
		byte[] pubkey_E = new byte[intLen_E];

		System.arraycopy(hardpubkey, 5, pubkey_N, 0, intLen_N);
		System.arraycopy(hardpubkey, Pos + 5, pubkey_E, 0, intLen_E);
		return new byte[][]{pubkey_N,pubkey_E};
	}

	/**
	 * 分解设备传出私钥里面的各个大数
	 * 
	 * @param hardprikey
	 *            byte[]
	 * @return Vector
	 */
	private static Vector splitHardPrivateKey(byte[] hardprikey) {
		// Read as eight back-to-back TLV fields in the order N, E, D, P, Q, DP, DQ, A, returned at
		// Vector indices 0 to 7; the tag bytes are skipped without being checked.
		byte[] byteLen_N = { hardprikey[1], hardprikey[2], hardprikey[3],
				hardprikey[4], };
		int intLen_N = getDataLength(byteLen_N);
		byte[] prikey_N = new byte[intLen_N];
		System.arraycopy(hardprikey, 5, prikey_N, 0, intLen_N);
		int Pos_E = 4 + intLen_N + 1;
		byte[] byteLen_E = { hardprikey[Pos_E + 1], hardprikey[Pos_E + 2],
				hardprikey[Pos_E + 3], hardprikey[Pos_E + 4], };
		int intLen_E = getDataLength(byteLen_E);
		byte[] prikey_E = new byte[intLen_E];
		System.arraycopy(hardprikey, Pos_E + 5, prikey_E, 0, intLen_E);
		// Each field's offset is the previous offset plus 5 header bytes plus the previous value
		// length.
		int Pos_D = Pos_E + 4 + intLen_E + 1;
		byte[] byteLen_D = { hardprikey[Pos_D + 1], hardprikey[Pos_D + 2],
				hardprikey[Pos_D + 3], hardprikey[Pos_D + 4], };
		int intLen_D = getDataLength(byteLen_D);
		byte[] prikey_D = new byte[intLen_D];
		System.arraycopy(hardprikey, Pos_D + 5, prikey_D, 0, intLen_D);
		int Pos_P = Pos_D + 4 + intLen_D + 1;
		byte[] byteLen_P = { hardprikey[Pos_P + 1], hardprikey[Pos_P + 2],
				hardprikey[Pos_P + 3], hardprikey[Pos_P + 4], };
		int intLen_P = getDataLength(byteLen_P);
		byte[] prikey_P = new byte[intLen_P];
		System.arraycopy(hardprikey, Pos_P + 5, prikey_P, 0, intLen_P);
		int Pos_Q = Pos_P + 4 + intLen_P + 1;
		byte[] byteLen_Q = { hardprikey[Pos_Q + 1], hardprikey[Pos_Q + 2],
				hardprikey[Pos_Q + 3], hardprikey[Pos_Q + 4], };
		int intLen_Q = getDataLength(byteLen_Q);
		byte[] prikey_Q = new byte[intLen_Q];
		System.arraycopy(hardprikey, Pos_Q + 5, prikey_Q, 0, intLen_Q);
		int Pos_DP = Pos_Q + 4 + intLen_Q + 1;
		byte[] byteLen_DP = { hardprikey[Pos_DP + 1], hardprikey[Pos_DP + 2],
				hardprikey[Pos_DP + 3], hardprikey[Pos_DP + 4], };
		int intLen_DP = getDataLength(byteLen_DP);
		byte[] prikey_DP = new byte[intLen_DP];
		System.arraycopy(hardprikey, Pos_DP + 5, prikey_DP, 0, intLen_DP);
		int Pos_DQ = Pos_DP + 4 + intLen_DP + 1;
		byte[] byteLen_DQ = { hardprikey[Pos_DQ + 1], hardprikey[Pos_DQ + 2],
				hardprikey[Pos_DQ + 3], hardprikey[Pos_DQ + 4], };
		int intLen_DQ = getDataLength(byteLen_DQ);
		byte[] prikey_DQ = new byte[intLen_DQ];
		System.arraycopy(hardprikey, Pos_DQ + 5, prikey_DQ, 0, intLen_DQ);
		int Pos_A = Pos_DQ + 4 + intLen_DQ + 1;
		byte[] byteLen_A = { hardprikey[Pos_A + 1], hardprikey[Pos_A + 2],
				hardprikey[Pos_A + 3], hardprikey[Pos_A + 4], };

		int intLen_A = getDataLength(byteLen_A);
		byte[] prikey_A = new byte[intLen_A];
		System.arraycopy(hardprikey, Pos_A + 5, prikey_A, 0, intLen_A);

		Vector vResult = new Vector();
		vResult.add(0, prikey_N);
		vResult.add(1, prikey_E);
		vResult.add(2, prikey_D);
		vResult.add(3, prikey_P);
		vResult.add(4, prikey_Q);
		vResult.add(5, prikey_DP);
		vResult.add(6, prikey_DQ);
		vResult.add(7, prikey_A);

		return vResult;
	}

	/**
	 * 将传过来的RSA公钥封装成硬件密码设备所能接受的形式
	 * 
	 * @param pubkey
	 *            DER编码byte[]公钥
	 * @return byte[] 封装结果
	 * @throws CryptoException
	 */
	private static byte[] constructHardPublicKey(byte[] pubkey)
			throws CryptoException {
		PublicKey pk = CryptoUtil.getPublicKey("RSA", pubkey);
		RSAPublicKey rpk = (RSAPublicKey) pk;
		// toByteArray gives the minimal two's-complement form, so a 1024-bit modulus with its top
		// bit set yields 129 bytes with a leading zero, and exponent 65537 yields
		// {0x01,0x00,0x01}.
		byte[] pk_n = rpk.getModulus().toByteArray();
		byte[] pk_e = rpk.getPublicExponent().toByteArray();
		int intLen_N = pk_n.length;
		int intLen_E = pk_e.length;
		byte[] bytePkn = getDataLength(intLen_N);
		byte[] bytePke = getDataLength(intLen_E);
		// Two 5-byte headers plus both values: a 129-byte modulus and 3-byte exponent give 142
		// bytes, with the exponent under tag 2 after the modulus under tag 1, the layout
		// splitHardPublicKey reads back.
		int totallen = 5 + intLen_N + 1 + 4 + intLen_E;
		byte[] resultPubkey = new byte[totallen];
		resultPubkey[0] = (byte) 1;
		resultPubkey[1] = bytePkn[0];
		resultPubkey[2] = bytePkn[1];
		resultPubkey[3] = bytePkn[2];
		resultPubkey[4] = bytePkn[3];
		for (int i = 0; i < intLen_N; i++)
			resultPubkey[5 + i] = pk_n[i];

		int Pos_E = 4 + intLen_N + 1;
		resultPubkey[Pos_E] = (byte) 2;
		resultPubkey[Pos_E + 1] = bytePke[0];
		resultPubkey[Pos_E + 2] = bytePke[1];
		resultPubkey[Pos_E + 3] = bytePke[2];
		resultPubkey[Pos_E + 4] = bytePke[3];
		int curPos_E = Pos_E + 5;
		for (int i = 0; i < intLen_E; i++)
			resultPubkey[curPos_E + i] = pk_e[i];
		return resultPubkey;
	}

	
	public byte[] genRSAKeyPair(String labelName) throws CryptoException{
		return ickImpl.generateRSAKeyPair(labelName);
	}
	
	/**
	 * Decrypts with the device key named by the label; this overloads, and does not override, the
	 * adapter's byte[]-key form.
	 */
	public byte[] decryptWithRSAPrikey(String privKeyLable, byte[] value) throws CryptoException {
		return ickImpl.decryptWithRSAPriKey(privKeyLable, value);
	}
	
	
	@Override
	public void destroyRSAKey(String keyName) throws CryptoException {
		ickImpl.destroyRSAKey(keyName);
	}

	public int findObjects(String labelName) throws CryptoException {
		return ickImpl.findObjects(labelName);
	}
}
