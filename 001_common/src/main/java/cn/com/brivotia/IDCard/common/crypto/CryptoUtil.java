/*
 * Converts between RSA keys, certificates and their encoded byte forms: PKCS#8 and PKCS#1 private
 * keys, PKCS#1 and SubjectPublicKeyInfo public keys, raw modulus/exponent pairs, a length-prefixed
 * hard public key layout, X.509 certificates, PKCS#7 certificate chains and PKCS#10 requests, plus
 * RSA PKCS#1 encryption and decryption. All methods are static and share no state except the
 * provider registered at class load, which each factory and Cipher lookup requests by name. Most
 * failures are wrapped in CryptoException with a short code, while a few methods let parse or cast
 * errors escape unchecked.
 */
package cn.com.brivotia.IDCard.common.crypto;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERConstructedSequence;
import org.bouncycastle.asn1.DERInputStream;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.pkcs.CertificationRequest;
import org.bouncycastle.asn1.pkcs.CertificationRequestInfo;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.SignedData;
import org.bouncycastle.asn1.x509.RSAPublicKeyStructure;
import org.bouncycastle.asn1.x509.X509CertificateStructure;
import cn.com.brivotia.jce.provider.InfosecProvider;
import org.bouncycastle.jce.provider.X509CertificateObject;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;

import javax.crypto.Cipher;

/**
 * 该类提供了一些密钥、证书的转换方法
 */
public class CryptoUtil {
	static {
		// Runs once at class load, so the named-provider lookups below work without callers
		// registering the provider themselves.
		Security.addProvider(new InfosecProvider());
	}

	/**
	 * 构造PKCS8格式的私钥对象 <li>alg:算法名称 <li>privKey：PKCS8数据
	 */
	public static PrivateKey getPrivateKey(String alg, byte[] privKey)
			throws CryptoException {
		// Expects DER bytes of a PKCS#8 PrivateKeyInfo; an unknown algorithm, malformed encoding
		// or rejected key all end in the same CryptoException, without the original cause.
		try {
			// 把私钥信息数据转换为私钥实例
			PKCS8EncodedKeySpec p8 = new PKCS8EncodedKeySpec(privKey);	
			// 生成 RSA 密钥工厂,或DSA密钥工厂
			KeyFactory kf = KeyFactory.getInstance(alg, "INFOSEC");
			PrivateKey pk = kf.generatePrivate(p8);
			return pk;
		} catch (Exception e) {
			throw new CryptoException(
					(short) 16,
					"Can not convert PrivateKey(Not PrivateKeyInfo) bytearray to Privatekey object");
		}
	}

	/**
	 * 把私钥转换成PKCS8格式的私钥字节数组<br>
	 * 
	 * @param prikey
	 *            私钥信息
	 * @return PKCS8格式私钥
	 */
	public static byte[] getPrivateKeyInfo(PrivateKey prikey){
		return prikey.getEncoded();
	}

	/**
	 * 得到PKCS1格式的Private key
	 */
	
	public static byte[] getPrivateKey(PrivateKey prikey)
	throws CryptoException 
		{
		byte[] p1priK = null;
		ByteArrayInputStream bis = new
		ByteArrayInputStream(prikey.getEncoded());
		DERInputStream din = new DERInputStream(bis);
		try { 
			// PrivateKeyInfo is SEQUENCE { version, algorithm, privateKey OCTET STRING }, so
			// element 2 holds the inner PKCS#1 RSAPrivateKey DER; a different structure fails the
			// cast with an unchecked exception the IOException handler does not catch.
			ASN1Sequence derSeqP8 = (ASN1Sequence)din.readObject();
			DEROctetString derP1octetString = (DEROctetString)derSeqP8.getObjectAt(2);
		    p1priK = derP1octetString.getOctets();
		    bis.close();
		    din.close();
		    return p1priK;
		} catch(IOException ex) {
			throw new CryptoException(
					(short) 16,
					"Can not convert PrivateKey object to PKCS1 Privatekey bytearray");
		}
	}


	/**
	 * 构造PKCS1格式的RSA公钥对象
	 * <li> alg:算法名称
	 * <li> pubKey：PKCS1公钥数据
	 */
	public static PublicKey getPublicKey(String alg, byte[] pubKey) throws CryptoException
	{
		// Parses a DER PKCS#1 RSAPublicKey, SEQUENCE { modulus, publicExponent }, not a
		// SubjectPublicKeyInfo; only modulus and exponent reach the factory, via RSAPublicKeySpec.
		try {
			ByteArrayInputStream bIn=new ByteArrayInputStream(pubKey);
			DERInputStream dIn=new DERInputStream(bIn);
			RSAPublicKeyStructure ps=new RSAPublicKeyStructure((DERConstructedSequence)dIn.readObject());
			KeyFactory f=KeyFactory.getInstance(alg,"INFOSEC");
			PublicKey k=null;
			bIn.close();
			k=f.generatePublic(new RSAPublicKeySpec(
					ps.getModulus(),ps.getPublicExponent()));
			return (k);
		} catch (Exception e) {
			throw new CryptoException(
					(short) 17,
					"Can not convert PublicKey(Not PublicKeyInfo) bytearray to PublicKey object");
		}	
	}
/**
 * 获得PKCS1格式的公钥数据
 * @param pubKey 公钥对象
 * @return 公钥数据
 */
public static byte[] getPublicKey(PublicKey pubKey)throws CryptoException
{
	byte[] pubkey=null;
	byte[] pubkeyinfo=pubKey.getEncoded();
	ByteArrayInputStream bIn=new ByteArrayInputStream(pubkeyinfo);
	DERInputStream dIn=new DERInputStream(bIn);
	DERConstructedSequence derseq = null;
	try {
		derseq = (DERConstructedSequence)dIn.readObject();
	} catch (IOException ex) {
		throw new CryptoException(
				(short) 17,
				"Can not convert PublicKey Object to  PublicKey(Not PublicKeyInfo) bytearray");
	}
	// SubjectPublicKeyInfo is SEQUENCE { algorithm, subjectPublicKey BIT STRING }; element 1's
	// content is the PKCS#1 key that getPublicKey(String, byte[]) parses, so the two methods
	// round-trip.
	DERBitString bitpubkey =(DERBitString)derseq.getObjectAt(1);
	return bitpubkey.getBytes();
}

/**
 * 从数据流中得到X509Certificate对象
 * @return X509Certificate 对象
 */
public static X509Certificate getX509Certificate(byte[] byteCert) throws CryptoException 
	{
	try {
		 CertificateFactory certFactory = CertificateFactory.getInstance("X.509", "INFOSEC"); 
		 X509Certificate x509Cert = (X509Certificate)certFactory.generateCertificate(new ByteArrayInputStream(byteCert));
		 if(x509Cert==null) {
		 	throw new Exception("can not generate x509 certificate");
		 }
		 return x509Cert;
	} catch(Exception ex) {
		throw new CryptoException(
				(short) 23,
				"Can not convert bytearray to X509Certificate Object");
	}
}
/**
 * 从PKCS7 SignedData数据中取出证书链
 */
public static Certificate[] getCertChain(byte[] in)throws CryptoException {
	DERObject pkcs;
	DERInputStream din = new DERInputStream(new ByteArrayInputStream(in));
	try {
		pkcs = din.readObject();
	}
	catch (IOException e) {
		throw new CryptoException("can't decode PKCS7SignedData object");
	}

	// Three checks run in order, each with its own message: top-level sequence, ContentInfo type
	// of signed-data, then the content read as SignedData.
	if (!(pkcs instanceof DERConstructedSequence))
	{
		throw new CryptoException(
			"Not a valid PKCS#7 object - not a sequence");
	}

	ContentInfo content = ContentInfo.getInstance(pkcs);

	if (!content.getContentType().equals(
			PKCSObjectIdentifiers.signedData))
	{
		throw new CryptoException(
			"Not a valid PKCS#7 signed-data object - wrong header "+ content.getContentType().getId());
	}

	SignedData data = SignedData.getInstance(content.getContent());
	Collection certs = new ArrayList();

	if (data.getCertificates() != null) {
		Enumeration      ec = ASN1Set.getInstance(data.getCertificates()).getObjects();

		while (ec.hasMoreElements()) {
			try {
				certs.add(
						new X509CertificateObject(
								X509CertificateStructure.getInstance(ec.nextElement())));
			} catch (java.security.cert.CertificateParsingException e) {
				throw new CryptoException(e.getMessage());
			}
		}
	}
	// An absent certificates field gives an empty array, not null; the runtime array type is
	// X509Certificate[], so callers may cast elements to X509Certificate.
	return (Certificate[])certs.toArray(new X509Certificate[0]);
}
/**
 * 从公钥数据的N & E 两部分构造出公钥,算法标识为 RSA
 * @param pubkeyN 公钥数据中的 N部分
 * @param pubkeyE 公钥数据中的 E 部分
 * @return 公钥对象
 */
public static PublicKey getPublicKey(byte[] pubkeyN,byte[]pubkeyE) throws CryptoException
{
  try{
	// Signum 1 reads each array as an unsigned big-endian magnitude, so a leading 0x80 byte does
	// not make N negative.
	BigInteger biN = new BigInteger(1,pubkeyN);
	BigInteger biE = new BigInteger(1,pubkeyE);
	RSAPublicKeySpec pubKeySpec = new RSAPublicKeySpec(biN, biE);
	KeyFactory fact = KeyFactory.getInstance("RSA", "INFOSEC");
	PublicKey pubKey = fact.generatePublic(pubKeySpec);
	return pubKey;
  }
   catch(Exception ex){
	throw new CryptoException(
			(short) 17,
			"Can not convert PublicKey( N & E) bytearray to PublicKey object");
   }
}
/**
 * 从硬公钥的数据中得到软公钥对象
 * @param pubKey 硬公钥数据
 * @return 软公钥对象
 * @throws Exception
 */
public static PublicKey getPublicKey(byte[] pubKey)throws Exception
{
	byte[] N=new byte[128];
	// Takes exactly 128 bytes from offset 4 as the modulus (1024 bits) with a fixed three-byte
	// exponent; input shorter than 132 bytes throws an IndexOutOfBoundsException.
	System.arraycopy(pubKey,4,N,0,N.length);
	byte[] E={0x01,0x00,0x01};
	RSAPublicKeySpec pubspec=new RSAPublicKeySpec(new BigInteger(1,N),new BigInteger(1,E));
	KeyFactory kf=KeyFactory.getInstance("RSA","INFOSEC");
	PublicKey p=kf.generatePublic(pubspec);
	return p;
}

/**
 * Components are unsigned big-endian in RSAPrivateCrtKeySpec order: modulus, public and private
 * exponent, primes p and q, d mod (p-1), d mod (q-1), and prikeyA as the CRT coefficient.
 */
public static PrivateKey getPrivateKey(byte[] pubkeyN,byte[]pubkeyE,byte[] prikeyD,byte[] prikeyP,byte[]prikeyQ,byte[]prikeyDP
		,byte[]prikeyDQ,byte[]prikeyA)throws CryptoException
{
	try{
		BigInteger biN = new BigInteger(1,pubkeyN);
		BigInteger biE = new BigInteger(1,pubkeyE);
		BigInteger biD = new BigInteger(1,prikeyD);
		BigInteger biP = new BigInteger(1,prikeyP);
		BigInteger biQ = new BigInteger(1,prikeyQ);
		BigInteger biDP = new BigInteger(1,prikeyDP);
		BigInteger biDQ = new BigInteger(1,prikeyDQ);
		BigInteger biA = new BigInteger(1,prikeyA);
		
		RSAPublicKeySpec pubKeySpec=new RSAPublicKeySpec(biN,biE);
		KeyFactory fact = KeyFactory.getInstance("RSA", "INFOSEC");
		RSAPrivateCrtKeySpec isoPrivKeySpec= 
		    new RSAPrivateCrtKeySpec(biN, biE,
		    		biD, biP, biQ,biDP,biDQ,biA);
		PrivateKey privKey = fact.generatePrivate(isoPrivKeySpec);
		return privKey;
	   
	  }
	   catch(Exception ex){
		throw new CryptoException(
				(short) 17,
				"Can not convert PublicKey( N & E) bytearray to PublicKey object");
	   }

}
/**
 * 从文件中得到PKCS1格式的公钥
 * @param filename 公钥文件名称
 * @return PublicKey 公钥对象
 */
public static PublicKey getPublicKey(String filename)throws CryptoException
{
	try{
	FileInputStream fi=new FileInputStream(filename);
	// Sizes the buffer from available() and reads once; the file must hold a DER PKCS#1 public
	// key, and a missing file or bad encoding give the same CryptoException.
	byte[] data=new byte[fi.available()];
	fi.read(data);
	fi.close();
	PublicKey pubKey=getPublicKey("RSA",data);
	return pubKey;
	}
	catch(Exception ex){
		throw new CryptoException(
				(short) 17,
				"Can not convert PublicKey file to  PublicKey(Not PublicKeyInfo) ");
	}
}

/**
 * 	
 *	从P10的CertificationRequestInfo数据得到 PublicKey
 * @return CertReqInfo Public key byte array
 */
public static byte[] getPublicKeyFromPKCS10(byte[] p10data)throws IOException
{
	ByteArrayInputStream bis=new ByteArrayInputStream(p10data);
	DERInputStream din=new DERInputStream(bis);
	bis.close();
	ASN1Sequence derRep =null;
	// A top-level object that is not a sequence fails this cast with ClassCastException rather
	// than IOException.
	derRep=(ASN1Sequence)din.readObject();
	CertificationRequest c1 = new CertificationRequest(derRep);
	CertificationRequestInfo cinfo=c1.getCertificationRequestInfo();
	if(cinfo==null){
		throw new IOException("Certification RequestInfo is NULL in the PKCS10");
	}
	if(cinfo.getSubjectPublicKeyInfo()==null)	{
		throw new IOException("Subject PublicKey Info is NULL in the Certification RequestInfo of the PKCS10");
	}
	if(cinfo.getSubjectPublicKeyInfo().getPublicKeyData()==null)
	throw new IOException("PublicKey Data is NULL in the Certification RequestInfo of the PKCS10");
// For an RSA request these bytes are the PKCS#1 key accepted by getPublicKey(String, byte[]).
return cinfo.getSubjectPublicKeyInfo().getPublicKeyData().getBytes();
}
public static byte[] decryptWithRSAPrivate(PrivateKey priKey,byte[] encData)throws CryptoException
{
	try{
		// encData must be one modulus-length block, e.g. 128 bytes for a 1024-bit key; errors are
		// rethrown carrying only the original message.
		Cipher c=Cipher.getInstance("RSA/ECB/PKCS1Padding","INFOSEC");
		if(c==null)  throw new CryptoException((short) 21,"Cipher construct fail");
		c.init(Cipher.DECRYPT_MODE,priKey);
		byte[] plain=c.doFinal(encData);
		return plain;
	}
	catch(Exception e){
		throw new CryptoException((short) 21,e.getMessage());
	}
}
private static int getDataLength(byte[] len){
	// Reads the bytes as a signed big-endian integer, then via a decimal string back to int:
	// {0x00,0x00,0x00,0x80} gives 128, while a first byte of 0x80 or more gives a negative length.
	BigInteger bi=new BigInteger(len);
	String result=bi.toString(10);
	return Integer.valueOf(result).intValue();
}
/**
 * 拆分硬公钥数据为N和E两部分，每部分前有1字节标记和4字节长度
 */
public static byte[][] splitHardPublicKey(byte[] hardpubkey){
	// Byte 0 is N's tag, bytes 1 to 4 its length, N starts at 5; E's tag is at Pos = 5 + lenN, its
	// length at Pos+1 to Pos+4, its data at Pos+5. With lenN 128 and lenE 3, Pos is 133, E starts
	// at 138 and the input spans 141 bytes.
	byte[] byteLen_N={hardpubkey[1],hardpubkey[2],hardpubkey[3],hardpubkey[4]};
	int intLen_N=getDataLength(byteLen_N);
	int Pos=4+intLen_N+1;
	byte[] byteLen_E={hardpubkey[Pos+1],hardpubkey[Pos+2],hardpubkey[Pos+3],hardpubkey[Pos+4]};
	int intLen_E=getDataLength(byteLen_E);
	byte[] pubkey_N=new byte[intLen_N];
	byte[] pubkey_E=new byte[intLen_E];
	System.arraycopy(hardpubkey,5,pubkey_N,0,intLen_N);
	System.arraycopy(hardpubkey,(Pos+5),pubkey_E,0,intLen_E);
	return (new byte[][]{pubkey_N,pubkey_E});	
}
public static byte[] encryptWithPubKey(PublicKey pubkey,byte[] data)throws Exception
{
	Cipher c=null;
	byte[] encKey=null;
	// Errors propagate unwrapped; PKCS#1 v1.5 padding allows at most the modulus length minus 11
	// bytes, e.g. 117 for a 1024-bit key.
	c=Cipher.getInstance("RSA/ECB/PKCS1Padding","INFOSEC");
	if(c==null)
	throw new CryptoException((short) 21,"Cipher construct fail");
	c.init(Cipher.ENCRYPT_MODE,pubkey);
	encKey=c.doFinal(data);
	return encKey;
}
public static final String RSA="RSA";
public static void main(String[] args) {
try {
	// Loads a PKCS#7 chain from a fixed local path and casts each entry to X509Certificate, which
	// works because getCertChain builds an X509Certificate array; exceptions are only printed.
	FileInputStream fisP7 = new FileInputStream("C:\\Program Files\\CAServer\\cert_old\\certchainsample.p7b");
	int p7len = fisP7.available();
	byte[] bsP7 = new byte[p7len];
	fisP7.read(bsP7);
	fisP7.close();
	Certificate chain[] = CryptoUtil.getCertChain(bsP7);
	X509Certificate caSignningCertChain[] = new X509Certificate [ chain.length ];
	
	for(int i=0;i<chain.length;i++){
		caSignningCertChain[i] = (X509Certificate)chain[i];
	}
  }
catch(Exception ex){
	ex.printStackTrace();
}
		
}

}
