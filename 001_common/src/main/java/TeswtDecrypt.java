/*
 * Decrypts an encrypted card file into a plain text file using a private key from a JKS keystore.
 * main calls loadStore first, which sets the static field pri, and then decryFile, which depends
 * on pri. decryFile copies the first two lines unchanged, RSA-decrypts the Base64 third line into
 * a symmetric key, skips the fourth line, and AES-decrypts each remaining Base64 line into one
 * output line.
 */
import cn.com.brivotia.IDCard.common.crypto.CryptoHandler;
import cn.com.brivotia.IDCard.common.crypto.CryptoUtil;
import cn.com.brivotia.IDCard.common.util.Base64;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.util.Enumeration;

public class TeswtDecrypt {

	/**
	 * Set only by loadStore; getKey and decryFile depend on it having been loaded first.
	 */
	private static PrivateKey pri = null;

	public static void loadStore(String keyStore, char[] storePass, char[] keyPass) throws Exception {
		FileInputStream fis = new FileInputStream(keyStore);
		KeyStore jksKeyStore = KeyStore.getInstance("JKS");
		jksKeyStore.load(fis, storePass);
		fis.close();

		Enumeration en = jksKeyStore.aliases();
		String keyName = null;
		// If several aliases are key entries, the last one enumerated is used, so the choice
		// follows the keystore's alias order.
		while (en.hasMoreElements()) {
			String n = (String) en.nextElement();
			if (jksKeyStore.isKeyEntry(n)) {
				keyName = n;
			}

		}

		// keyPass unlocks the key entry itself and may differ from storePass.
		pri = (PrivateKey) jksKeyStore.getKey(keyName, keyPass);
	}

	public static byte[] getKey(byte[] encKey) throws Exception {
		return CryptoHandler.getInstance().decryptWithRSAPriKey(CryptoUtil.getPrivateKey(pri), encKey);

	}

	public static void decryFile(String cardFile, String plainFile) throws Exception {

		FileInputStream fis = new FileInputStream(cardFile);
		BufferedReader br = new BufferedReader(new InputStreamReader(fis));

		FileOutputStream fos = new FileOutputStream(plainFile);
		PrintWriter bw = new PrintWriter(fos);

		String LN_1 = br.readLine();
		bw.println(LN_1);

		String LN_2 = br.readLine();
		bw.println(LN_2);

		String LN_3 = br.readLine();
		System.out.println("start decrypt key...");
		byte[] key = getKey(Base64.decode(LN_3));
		System.out.println("finish decrypt key");

		// 跳过Hash行，计算结果不做比较
		br.readLine();
		Base64.encode(CryptoHandler.getInstance().hash(CryptoHandler.SHA1, key));

		System.out.println("start decrpt data...");
		String str = br.readLine();
		while (str != null) {
			byte[] plainByte = CryptoHandler.getInstance().decrypt(CryptoHandler.AES, key, Base64.decode(str));
			// Decrypted bytes become text through the platform default charset.
			String str1 = new String(plainByte);
			bw.println(str1);
			str = br.readLine();
		}
		System.out.println("finish decrypt data");
		bw.close();
		fos.close();
		br.close();

	}

	public static void main(String[] args) {

		// Exactly five arguments are required; otherwise only the usage line is printed and no
		// file is opened.
		if (args.length != 5) {
			System.out.println("Usage: DecryptTool <storeName> <storepass> <keypass> <encryptFile> <plainFile>");
			return;
		}

		try {
			TeswtDecrypt.loadStore(args[0], args[1].toCharArray(), args[2].toCharArray());
			TeswtDecrypt.decryFile(args[3], args[4]);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
