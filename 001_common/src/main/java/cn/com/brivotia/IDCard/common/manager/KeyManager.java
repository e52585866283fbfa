/*
 * Holds one server's key material in static state: an RSA private key (software mode) and a
 * KeyList of symmetric keys, each stored in the database encrypted under a server's RSA public
 * key, with the SHA-1 digest of the plaintext key as a check value. setCryptoConfig must run first
 * because nearly every method reads config. initializeGenServer does the one-time setup of the RSA
 * pair and the first symmetric key. loadServerCryptoData then loads the private key and decrypts
 * this server's key rows into the shared list. Later calls rotate in new keys, register or update
 * authentication servers by re-encrypting every loaded key under their public keys, and resolve
 * keys by id with a database fallback.
 */
package cn.com.brivotia.IDCard.common.manager;

import cn.com.brivotia.IDCard.common.crypto.CryptoConfig;
import cn.com.brivotia.IDCard.common.crypto.CryptoException;
import cn.com.brivotia.IDCard.common.crypto.CryptoHandler;
import cn.com.brivotia.IDCard.common.crypto.CryptoUtil;
import cn.com.brivotia.IDCard.common.crypto.KeyList;
import cn.com.brivotia.IDCard.common.crypto.SymKey;
import cn.com.brivotia.IDCard.common.storager.DefaultStorager;
import cn.com.brivotia.IDCard.common.storager.entity.CardServer;
import cn.com.brivotia.IDCard.common.storager.entity.CardServerKey;
import cn.com.brivotia.IDCard.common.util.FishManUtil;
import cn.com.brivotia.IDCard.common.util.LoggerUtil;
import cn.com.brivotia.IDCard.common.util.StringUtil;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.X509Principal;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import cn.com.brivotia.IDCard.common.util.Base64;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;

/**
 *
 * Manage the key using of identity card star   			<br/>
 */
public class KeyManager {
	/**symmetrical key algorithm*/
	private static final int symKeyAlg = 300;
	/**
	 * Passed with symKeyAlg to genSecretKey, and recorded as the key length on every key row this
	 * class writes.
	 */
	private static final int symKeySize = 128;
	
	/**idcard device's generate server id */
	public static final int GENSERVERID = 10000;
	/** first asymmetric key id*/
	private static final int firstKeyId = 20000;
	/** The length of RSA key pair*/
	private static final int RSAKeySize = 1024;
	/**key list*/
	private static KeyList keys = null;	
	
	/**server's asymmetric private key */
	private static java.security.PrivateKey serverPriKey = null;
	/**
	 * Default label; setCryptoConfig replaces it whenever the configured label is non-blank.
	 */
	private static String PRIVEKEY_LABEL = "INFOSEC_PRIVKEY";
	
	/** crypto object*/
	private static CryptoConfig config = null;
	private static CryptoHandler ick = null;

	/**
	 * Set crpto config
	 * @param cfg
	 * @throws Exception 
	 */
	public static void setCryptoConfig(CryptoConfig cfg) throws Exception{
		// The config is stored before the label is examined, so the rest of the class sees the new
		// config even when the label is left unchanged.
		config = cfg;
		
		// A null or blank label keeps the previous PRIVEKEY_LABEL. The stored value is the trimmed
		// label.
		if(cfg.getPrivateKeyLable()!=null && cfg.getPrivateKeyLable().trim().length()>0){
			PRIVEKEY_LABEL = cfg.getPrivateKeyLable().trim();
			LoggerUtil.systemlog("PRIVEKEY_LABEL:"+PRIVEKEY_LABEL);
		}
	}
	
	
	/**
	 * add new authentication
	 * @param strAuthServerId
	 * @param remark
	 * @param base64PubKey
	 */
	public static void addNewAuthServer(String strAuthServerId, String remark, String base64PubKey) throws Exception{
		
		// Registers a new authentication server. It stores the server's public key with its SHA-1
		// digest, plus one row per symmetric key currently in memory, each encrypted under that
		// public key so only the holder of the matching private key can recover it.
		DefaultStorager storager = DefaultStorager.getDefaultInstance();		
		// step 1: check if authentication's public key has be exist
		CardServer[] servers = storager.getCardServer();
		// Requires at least one server row, which initializeGenServer writes, so registration
		// cannot happen before setup.
		if(servers == null || servers.length == 0){
			throw new Exception("server hasn't be initialize ");
		}
		for(int i=0; i<servers.length; i++){
			// The comparison is exact and case-sensitive. An id differing only in letter case is
			// treated as new.
			if((servers[i].getServerId()).equals(strAuthServerId)){
				throw new Exception("invalid server id, because it already existed");
			}
		}
		
		CryptoHandler ch = CryptoHandler.getInstance();
		
		// step2: genernate card server's database entity
		CardServer authServer = null;
		CardServer[] authServers = new CardServer[1];
		
		byte[] pubkey = null;
		byte[] macPubkey = null;
		String base64MacPubKey = null;
	
	
		// decode authentication public key
		pubkey = Base64.decode(base64PubKey);
		// The digest covers the decoded key bytes. generateNewSymKey recomputes it and compares
		// before encrypting anything to this key.
		macPubkey = ch.hash(CryptoHandler.SHA1, pubkey);
		base64MacPubKey = Base64.encode(macPubkey);
		
		authServer = new CardServer();
		authServer.setServerId(strAuthServerId);
		authServer.setKeyAlg("RSA");
		// The recorded length is the fixed RSAKeySize; it is not measured from the supplied key.
		authServer.setKeyLen(RSAKeySize);
		authServer.setPubKey(base64PubKey);
		authServer.setMac(base64MacPubKey);
		authServer.setStatus(0);
		// A blank or null remark is stored as a single space.
		if(remark == null || remark.trim().length()==0) remark = " ";
		authServer.setRemark(remark);
		authServers[0] = authServer;
		
		// step3: generate card server key's database entity
		SymKey[] symKeys = keys.getAllKeys();
		if(symKeys==null || symKeys.length==0){
			throw new Exception("can't found symmetrical key in database");
		}
		
		CardServerKey[] csks = new CardServerKey[symKeys.length];
		for(int i=0; i<csks.length; i++){
			SymKey sk = symKeys[i];
			byte[] keyValue = sk.getKeyValue();
			
			// The digest is taken of the plaintext key. The same value therefore appears on every
			// server's row for a given key id, and a reader can check it after decrypting.
			byte[] macKey  = ch.hash(CryptoHandler.SHA1, keyValue);
			String base64MacKey = Base64.encode(macKey);
			
			// One row per loaded key. For example, keys 20000, 20001 and 20002 give three rows,
			// all with this server id.
			byte[] encKey = ch.encryptWithRSAPubkey(pubkey, keyValue);
			String base64EncKey = Base64.encode(encKey);
			
			
			CardServerKey cks = new CardServerKey();
			cks.setServerId(strAuthServerId);
			cks.setKeyId(sk.getKeyid());
			cks.setKeyAlg(sk.getAlg());
			cks.setKeyLen(sk.getSize());
			cks.setKeyCrypt(base64EncKey);
			cks.setMac(base64MacKey);
			cks.setRemark("  ");
			
			csks[i] = cks;
		}
		
		// The server row and its key rows are passed to storage in a single call.
		storager.saveCardServersAndCardServerKeys(authServers, csks);
	}
	
	/**
	 * Initialize generate server RSA keypair
	 * @return RSA public key
	 * @throws Exception
	 */
	public static final String initializeNewServerRSAKey() throws Exception{
		// Creates an RSA pair through FishManUtil, proves it with an encrypt/decrypt round trip,
		// and returns the public key in Base64. Nothing is written to the database here.
		try{
			LoggerUtil.systemlog("Generate RSA Keypair, label "+config.getPrivateKeyLable());
			
			
			int serverID = Integer.parseInt(config.getServerId());
			// The generation server's id 10000 maps to 0 for FishManUtil; any other id passes
			// through unchanged. So "10000" gives 0 and "10005" gives 10005. decryptWithRSAPriKey
			// and initializeGenServer apply the same mapping and must stay in step with it. A
			// non-numeric id makes parseInt throw NumberFormatException.
			if(serverID==GENSERVERID) serverID = 0;
			byte[] bsPubKey = FishManUtil.genRSAKeypair(serverID);
			java.security.PublicKey pubKey = CryptoUtil.getPublicKey(bsPubKey);
			// The returned encoding is rebuilt by CryptoUtil from the parsed key, not copied from
			// the raw bytes FishManUtil returned.
			String base64PubKey = Base64.encode(CryptoUtil.getPublicKey(pubKey));
			
			// fixed test data to verify the new key pair by an encrypt/decrypt round trip
			byte[] data = new byte[128 / 8];
			data[0] = (byte) 0x01;
			data[1] = (byte) 0x02;
			data[2] = (byte) 0x03;
			data[3] = (byte) 0x04;
			data[4] = (byte) 0x05;
			data[5] = (byte) 0x06;
			data[6] = (byte) 0x07;
			data[7] = (byte) 0x08;
			data[8] = (byte) 0x09;
			data[10] = (byte) 0x01;
			data[11] = (byte) 0x02;
			data[12] = (byte) 0x03;
			data[13] = (byte) 0x04;
			data[14] = (byte) 0x05;
			data[15] = (byte) 0x06;
			
			// Encryption runs in software with the parsed public key, and decryption goes through
			// FishManUtil under the same mapped id. Equal bytes show the two halves belong
			// together.
			byte[] encData = CryptoUtil.encryptWithPubKey(pubKey, data);
			byte[] plainData = FishManUtil.decryptRAS(serverID, encData);
			// checkByte compares the original and decrypted buffers. Any difference aborts with an
			// exception, and no key is returned.
			if(!StringUtil.checkByte(data, plainData)){
				throw new Exception("Generated new RSA key invalid");
			}
			
			return base64PubKey;
		}catch(RuntimeException e){
			throw e;
		}
	}
	
	/**
	 * Initialize generate serverID
	 * @throws Exception
	 */
	public static void initializeGenServer() throws Exception{
		
		// The first symmetric key gets id 20000. generateNewSymKey derives each later id as the
		// current id plus one.
		int keyId = firstKeyId;
		DefaultStorager storage = DefaultStorager.getDefaultInstance();
		
		try{
			//1. Read card server information from database
			CardServer[] cardServers = storage.getCardServer();
			// Setup runs only on empty tables. Any existing server row or key row stops it before
			// a key is generated.
			if(cardServers != null && cardServers.length > 0)
				throw new Exception("cann't generate server key because card server's data has be exists in database");
			
			//2. Read symmetrical key encypted information from database
			CardServerKey[] cardServerKeys = storage.getCardServerKey();
			if(cardServerKeys != null && cardServerKeys.length > 0)
				throw new Exception("cann't generate server key because card server's key data has be exists in database");
						
			
		}catch(Exception e){
			throw e;
		}
		
		
		// Only "SOFT" (any letter case) selects software keys; every other value takes the hard
		// branch.
		String cryptoMode = config.getCryptoMode();
		java.security.PublicKey pubkey = null;
		CryptoHandler ch = null;
		
		String base64PubKey=null;
		String base64MacPubKey=null;
		String base64EncKey=null;
		String base64MacKey=null;
		
		// 1 use soft mode
		if(cryptoMode.equalsIgnoreCase("SOFT")){	
			
			//genernate RSA keypair
			ch = CryptoHandler.getInstance();
			// keyPair[0] is read as the public key and keyPair[1] as the private key.
			byte[][] keyPair = ch.genKeyPair(CryptoHandler.RSAKeyPair, RSAKeySize);
			pubkey = CryptoUtil.getPublicKey("RSA", keyPair[0]);
			java.security.PrivateKey prikey = CryptoUtil.getPrivateKey("RSA",keyPair[1]);

			//store rsa keypair the keystore file
			String keystore = config.getKeyStoreFileName();
			String storepass = config.getKeyStoreStorePass();
			String keypass = config.getKeyStoreKeyPass();
			
			try{
					// The argument order (keypass before storepass) matches
					// storeKeyToKeyStoreFile's parameter list. Swapping them would protect the
					// file and the entry with the wrong passwords.
					storeKeyToKeyStoreFile(keystore, keypass, storepass, prikey, pubkey);
			}catch(Exception e){
				throw new Exception("Store ras key to keystore file error,"+e.getMessage());
			}			
			
		}else{
		// 2 use hard mode
			
			//2.1 generate RSA keypair from fish man card
			try{
				int serverID = Integer.parseInt(config.getServerId());
				if(serverID==GENSERVERID) serverID = 0;
				// In hard mode only the public key comes back. The private key stays with
				// FishManUtil, so no keystore file is written.
				byte[] bsPubKeyFromICK = FishManUtil.genRSAKeypair(serverID);
				pubkey = CryptoUtil.getPublicKey(bsPubKeyFromICK);
			}catch(Exception e){
				LoggerUtil.errorlog("Generate hard RSA key error,",e);
				throw new Exception("Generate hard RSA key error,"+e.getMessage());
			}
			
			//2.2 initialize idcard 
			ch = CryptoHandler.getInstance();
		}
		
	
		
		//3.generate key		
		try{
			// Both modes join here: ch and pubkey are set in either branch.
			byte[] baPubKey = CryptoUtil.getPublicKey(pubkey);
			base64PubKey = Base64.encode(baPubKey); 
			
			byte[] macPubKey = ch.hash(CryptoHandler.SHA1, baPubKey);
			base64MacPubKey = Base64.encode(macPubKey);
		
			byte[] symkey = ch.genSecretKey(symKeyAlg, symKeySize);
			byte[] macKey  = ch.hash(CryptoHandler.SHA1, symkey);
			base64MacKey = Base64.encode(macKey);
			
			// The first symmetric key is encrypted under this server's own public key, so
			// loadServerCryptoData can later decrypt it with the matching private key.
			byte[] enckey = ch.encryptWithRSAPubkey(baPubKey, symkey);
			base64EncKey = Base64.encode(enckey);
		}catch(Exception e1){
			throw new Exception("Generator key error, "+e1.getMessage());			
		}
		
		//4.save card server information to database
		try{
			CardServer cardserver = new CardServer();
			
			// The row is always filed under GENSERVERID, whatever server id is configured.
			// loadServerSymmetricalKeys fetches rows by the configured id.
			cardserver.setServerId(String.valueOf(GENSERVERID));   //must be 10000
			cardserver.setKeyAlg("RSA");
			cardserver.setKeyLen(RSAKeySize);  		// RSA key's length must be 1024
			cardserver.setPubKey(base64PubKey);
			cardserver.setMac(base64MacPubKey);			
			cardserver.setStatus(0);
			
			
			CardServerKey cardServerKey = new CardServerKey();
			cardServerKey.setKeyId(keyId);
			cardServerKey.setServerId(String.valueOf(GENSERVERID));
			// The algorithm column holds the description from getDesc, not the numeric constant.
			cardServerKey.setKeyAlg(CryptoHandler.getDesc(symKeyAlg));
			cardServerKey.setKeyLen(symKeySize); 
			cardServerKey.setKeyCrypt(base64EncKey);
			cardServerKey.setMac(base64MacKey);
			
			cardServerKey.setRemark("for genserver");			
			
			CardServerKey[] csks = new CardServerKey[1];
			csks[0] = cardServerKey;
			
			// Unlike addNewAuthServer, this saves a single server object together with its key
			// array.
			storage.saveCardServerAndCardServerKeys(cardserver, csks);
		}catch(Exception e){			
			throw new Exception("Save to DB error, "+e.getMessage());			
		}
		
	}
	
	/**
	 * load server crypt data
	 * @throws Exception
	 */
	public static void loadServerCryptoData() throws Exception{
		
		// The private key is loaded before the symmetric keys because in software mode decrypting
		// each key row needs serverPriKey.
		LoggerUtil.systemlog("crypto mode is "+config.getCryptoMode());
		
		
		//load asymetric key from keystore file
		if(!config.isCryptoHardMode()){		
			
			LoggerUtil.systemlog("load keystore file ...");
			
		    String storefile = config.getKeyStoreFileName();
		    String storepass = config.getKeyStoreStorePass();
		    String keypass = config.getKeyStoreKeyPass();
		    
			KeyStore ks = KeyStore.getInstance("JKS");
			LoggerUtil.systemlog("keystore file is "+storefile);
			
			// The stream is closed in the finally block even when the store password is wrong and
			// load throws.
			FileInputStream fin =new FileInputStream(storefile);
			try{
				ks.load(fin, storepass.toCharArray());
			}finally{
				fin.close();
			}
			
			// This local keys shadows the static key list; the field is set only later, by
			// loadServerSymmetricalKeys. The first key-entry alias found is used, whatever its
			// name, and it must open with the configured key password.
			Enumeration keys = ks.aliases();
			boolean isOk = false;
			while(keys.hasMoreElements()){
				String alias = (String)keys.nextElement();
				if(ks.isKeyEntry(alias)){
					
					Object objKey = ks.getKey(alias, keypass.toCharArray());
					java.security.PrivateKey priKey = (java.security.PrivateKey)objKey;
										
					serverPriKey = priKey;
					isOk = true;
					break;
				}
			}
			
			// A keystore that holds only certificates fails here, before any symmetric key is
			// read.
			if(!isOk){
				throw new Exception("not found private key from keystore file");
			}
			LoggerUtil.systemlog("load keystore file is OK");
			
		}else{
			// Hard mode loads no private key; each decryption goes to FishManUtil instead.
			LoggerUtil.systemlog("load fish man card file ... ");
		}
		
		//load symmetrincal key from database
		LoggerUtil.systemlog("load server symmetrical key");
		loadServerSymmetricalKeys();
	}
	
	/**
	 * judge use soft mode or hard mode
	 * @param encData
	 * @return
	 * @throws Exception
	 */
	private static byte[] decryptWithRSAPriKey(byte[] encData) throws Exception{
		// Hard mode decrypts through FishManUtil with the mapped server id. Software mode needs
		// serverPriKey, which loadServerCryptoData sets.
		if(config.isCryptoHardMode()){
			
			int serverID = Integer.parseInt(config.getServerId());
			if(serverID==GENSERVERID) serverID = 0;
			return FishManUtil.decryptRAS(serverID, encData);		
		}else{
			return CryptoUtil.decryptWithRSAPrivate(serverPriKey,encData);
		}
	}
				
	/**
	 * keypass and storepass
	 * @param storefile
	 * @param keypass
	 * @param storepass
	 * @param priKey
	 * @param pubkey
	 * @throws Exception
	 */
	private static void storeKeyToKeyStoreFile(String storefile, String keypass, String storepass, 
		java.security.PrivateKey priKey, java.security.PublicKey pubkey) throws Exception{
		
		// Opening the stream truncates any existing keystore at this path once the new entry is
		// built.
		String dn = "cn=test,o=keystore.example";
		// The certificate is self-signed: subject and issuer use the same DN, and it is signed
		// with the private key it describes. A JKS key entry has to carry a certificate chain.
		BigInteger sn = new BigInteger("10000001"); 
		X509V3CertificateGenerator certGenerator = new X509V3CertificateGenerator();				
		certGenerator.setSubjectDN(new X509Name(dn));
		certGenerator.setSerialNumber(sn);
		certGenerator.setNotBefore(new Date());
		certGenerator.setNotAfter(new Date());
		certGenerator.setPublicKey(pubkey);
		certGenerator.setIssuerDN(new X509Principal(dn));
		certGenerator.setSignatureAlgorithm("SHA1withRSA");
		X509Certificate cert = certGenerator.generateX509Certificate(priKey);
		KeyStore ks = KeyStore.getInstance("JKS");
		// Loading with null creates an empty in-memory keystore to hold the single entry.
		ks.load(null,null);
		// Stored under alias "IDCard" with the key password. loadServerCryptoData accepts any
		// key-entry alias, so it finds this entry.
		ks.setKeyEntry("IDCard", priKey, keypass.toCharArray(), new java.security.cert.X509Certificate[]{cert});
		FileOutputStream fos =new FileOutputStream(storefile);
		try{
			ks.store(fos, storepass.toCharArray());
		}finally{
			fos.close();
		}
		
	}
	
	/**
	 * Load symmetrical key from database
	 * @throws Exception
	 */
	public static void loadServerSymmetricalKeys() throws Exception{
		// The complete list is built first and assigned only if every row decrypts and verifies,
		// so a failure leaves the previous list in place.
		LoggerUtil.systemlog("load server key, serverid:"+config.getServerId());
		KeyList kl = getKeyList(config.getServerId());
		keys = kl;
	}
	    
	/**
	 * Get last one symmetrical key object
	 * @return
	 */
	public static SymKey getLastSymKey(){
		// Both accessors need a loaded list and return whatever KeyList treats as current.
		return keys.getCurrentKey();		
	}
	
	/**
	 * Get last symmetrical key id
	 * @return
	 */
	public static int getLastSymKeyID(){
		return keys.getCurrentKey().getKeyid();
	}
	
	/**
	 * generate new symmetrical key
	 */
	public static void generateNewSymKey() throws Exception{	
	
		// 1. load authentication's information data
		DefaultStorager storager = DefaultStorager.getDefaultInstance();
		// With no server rows at all, this throws with an empty message.
		CardServer[] cardservers = storager.getCardServer();
		if(cardservers==null || cardservers.length==0){
			throw new Exception("");
		}
		
		CardServer genserver = null;
		String strGenServerID = String.valueOf(GENSERVERID);
		// The match ignores letter case; if several rows match, the last one wins. Rotation
		// requires the generation server row to exist.
		for(int i=0; i<cardservers.length; i++){
			if(cardservers[i].getServerId().equalsIgnoreCase(strGenServerID)){
				genserver = cardservers[i];
			}
		}	
		
		if(genserver==null){
			throw new Exception("can't found management server info from DB");
		}
		//======================================
		// 2. Generate symmetrical key
		CryptoHandler ch = CryptoHandler.getInstance();
		byte[] newSymKey = ch.genSecretKey(symKeyAlg, symKeySize);
		byte[] macKey = ch.hash(CryptoHandler.SHA1, newSymKey);
		String base64MacKey = Base64.encode(macKey);
	
		LoggerUtil.systemlog("keys:"+keys);
		LoggerUtil.systemlog("keys.getCurrentKey():"+keys.getCurrentKey());
		LoggerUtil.systemlog("keys.getCurrentKey().getKeyid():"+keys.getCurrentKey().getKeyid());
		
		// The new id is one above the current key's id. For example, current id 20003 gives 20004.
		int newSymKeyId = keys.getCurrentKey().getKeyid() + 1;
		
		SymKey newSk = new SymKey();
		newSk.setKeyid(newSymKeyId);
		newSk.setAlg(CryptoHandler.getDesc(symKeyAlg));
		newSk.setSize(symKeySize);
		newSk.setKeyValue(newSymKey);
		
		
		//=======================================
		// 3. encrypt symmetrical key and save it with public key from every machine
		CardServerKey[] csks = new CardServerKey[cardservers.length];
		// One row per card server, the generation server included, each encrypted under that
		// server's own public key.
		for(int i=0; i<cardservers.length; i++){
			CardServer cs = cardservers[i];
			
			// 3.1 verify public key in authentication server's database entity 
			byte[] serverPubKey = Base64.decode(cs.getPubKey());
			byte[] macServerPubkey = Base64.decode(cs.getMac());
			
			byte[] macServerPubkey1 = ch.hash(CryptoHandler.SHA1, serverPubKey);
			// The stored digest of each public key is compared byte by byte with a fresh SHA-1 of
			// the decoded key. Any mismatch aborts the rotation inside this loop, before any row
			// is saved.
			if(macServerPubkey.length != macServerPubkey1.length){
				throw new Exception("invalid server's public key mac value");
			}
			
			for(int j=0; j<macServerPubkey1.length; j++){
				if(macServerPubkey[j]!= macServerPubkey1[j]){
					throw new Exception("invalid server's public key mac value");	
				}
			}
			
			// 3.2 enencrypt generated symmetrical key by public key from authentication server
			byte[] encKey = ch.encryptWithRSAPubkey(serverPubKey, newSymKey);
			String base64EncKey = Base64.encode(encKey);
			
			// 3.3 save it to database
			CardServerKey csk = new CardServerKey();
			csk.setServerId(cs.getServerId());
			csk.setKeyId(newSymKeyId);
			csk.setKeyAlg(CryptoHandler.getDesc(symKeyAlg));  
			csk.setKeyLen(symKeySize); 
			csk.setKeyCrypt(base64EncKey);
			csk.setMac(base64MacKey);
			
			csk.setRemark(" ");
			
			csks[i] = csk;
		}

		//Save symmetrical key
		for(int i=0; i<csks.length; i++){
			// Rows are saved one call at a time, after every server has been verified and
			// encrypted.
			storager.saveCardServerKey(csks[i]);
		}
		
		//=======================================
		// 5. add to keylist
		keys.addKey(newSk.getKeyid(), newSk);
	}//generateNewSymKey

	/**
	 *  get symmetrical key according keyid
	 * @param keyid
	 * @return
	 * @throws CryptoException
	 */
	public static SymKey getSymKey(int keyid) throws CryptoException {
		// An unloaded list fails at once, rather than falling through to the database.
		if(keys == null)
			throw new CryptoException("keylist is null");

		SymKey sk = keys.getSymKey(keyid);
		if(sk==null){
			// try get symmetrical key from database
			try{
				// On a miss, the key is read from the database, decrypted and verified. It is then
				// cached in the list, so later calls for the same id skip the database. Any
				// failure is rethrown as a CryptoException carrying only the message.
				SymKey sk1 = getSymKeyFromDB(config.getServerId(),keyid);
				// and add it to key list
				keys.addKey(keyid, sk1);
				return sk1;
			}catch(Exception e){
				throw new CryptoException(e.getMessage());
			}			
		}
		return sk;
	}

	public static void updateAuthServer(String strAuthServerId, String remark, String base64PubKey) throws Exception{
		
		// Same as addNewAuthServer, except the server id must already exist and storage is asked
		// to update rather than insert.
		DefaultStorager storager = DefaultStorager.getDefaultInstance();		
		// step 1: check that the authentication server exists
		CardServer[] servers = storager.getCardServer();
		if(servers == null || servers.length == 0){
			throw new Exception("server hasn't be initialize ");
		}
		
		boolean isExist = false;
		for(int i=0; i<servers.length; i++){
			if((servers[i].getServerId()).equals(strAuthServerId)){
				isExist = true;
				break;
			}
		}
		
		if(!isExist){
			throw new Exception("can't update authserver key, because it isn't exist");
		}
		
		CryptoHandler ch = CryptoHandler.getInstance();
		
		// step 2: genernate card server's database entity
		CardServer authServer = null;
		CardServer authServer1 = null;
		// Slot 1 is filled only when two public keys are supplied.
		CardServer[] authServers = new CardServer[2];
		
		byte[] pubkey = null;
		byte[] pubkey1 = null;
		byte[] macPubkey = null;
		String base64MacPubKey = null;
		
		
		// base64PubKey may hold two public keys separated by '@'
		String[] temp = base64PubKey.split("@");
	
		CardServerKey cks1 = null;
		// With exactly two parts, temp[1] becomes this server's key and temp[0] goes to a
		// companion server. The companion id is built by string concatenation, so "30001" + 99
		// gives "3000199".
		if(temp.length == 2){	
			pubkey = Base64.decode(temp[1]);
			macPubkey = ch.hash(CryptoHandler.SHA1, pubkey);
			base64MacPubKey = Base64.encode(macPubkey);
			
			authServer = new CardServer();
			authServer.setServerId(strAuthServerId);
			authServer.setKeyAlg("RSA");
			authServer.setKeyLen(RSAKeySize);
			authServer.setPubKey(temp[1]);
			authServer.setMac(base64MacPubKey);
			authServer.setStatus(0);
			if(remark == null || remark.trim().length()==0) remark = " ";
			authServer.setRemark(remark);
			authServers[0] = authServer;
			
			// decode second authentication public key
			pubkey1 = Base64.decode(temp[0]);
			macPubkey = ch.hash(CryptoHandler.SHA1, pubkey1);
			String base64MacPubKey1 = Base64.encode(macPubkey);
			
			authServer1 = new CardServer();
			authServer1.setServerId(strAuthServerId + 99);
			authServer1.setKeyAlg("RSA");
			authServer1.setKeyLen(RSAKeySize);
			authServer1.setPubKey(temp[0]);
			authServer1.setMac(base64MacPubKey1);
			authServer1.setStatus(0);
			if(remark == null || remark.trim().length()==0) remark = " ";
			authServer1.setRemark(remark);
			authServers[1] = authServer1;
			
		}else{
		
			// decode authentication public key
			pubkey = Base64.decode(base64PubKey);
			macPubkey = ch.hash(CryptoHandler.SHA1, pubkey);
			base64MacPubKey = Base64.encode(macPubkey);
			
			authServer = new CardServer();
			authServer.setServerId(strAuthServerId);
			authServer.setKeyAlg("RSA");
			authServer.setKeyLen(RSAKeySize);
			authServer.setPubKey(base64PubKey);
			authServer.setMac(base64MacPubKey);
			authServer.setStatus(0);
			if(remark == null || remark.trim().length()==0) remark = " ";
			authServer.setRemark(remark);
			authServers[0] = authServer;
		}

		// step3: generate card server key's database entity
		SymKey[] symKeys = keys.getAllKeys();
		if(symKeys==null || symKeys.length==0){
			throw new Exception("can't found symmetrical key in database");
		}
		
		// Twice as many slots as keys; the loop runs once per key. For 3 keys, i runs 0 to 2 and
		// fills slots 0 to 5: even slots for this server, odd slots for the companion.
		CardServerKey[] csks = new CardServerKey[2*symKeys.length];
		for(int i=0; i<csks.length/2; i++){
			SymKey sk = symKeys[i];
			byte[] keyValue = sk.getKeyValue();
			
			byte[] macKey  = ch.hash(CryptoHandler.SHA1, keyValue);
			String base64MacKey = Base64.encode(macKey);
			
			byte[] encKey = ch.encryptWithRSAPubkey(pubkey, keyValue);
			String base64EncKey = Base64.encode(encKey);
			
			if(temp.length == 2){	
				byte[] encKey1 = ch.encryptWithRSAPubkey(pubkey1, keyValue);
				String base64EncKey1 = Base64.encode(encKey1);
				
				cks1 = new CardServerKey();
				cks1.setServerId(strAuthServerId + 99);
				cks1.setKeyId(sk.getKeyid());
				cks1.setKeyAlg(sk.getAlg());
				cks1.setKeyLen(sk.getSize());
				cks1.setKeyCrypt(base64EncKey1);
				cks1.setMac(base64MacKey);
				cks1.setRemark("  ");
				
			}
			
			CardServerKey cks = new CardServerKey();
			cks.setServerId(strAuthServerId);
			cks.setKeyId(sk.getKeyid());
			cks.setKeyAlg(sk.getAlg());
			cks.setKeyLen(sk.getSize());
			cks.setKeyCrypt(base64EncKey);
			cks.setMac(base64MacKey);
			cks.setRemark("  ");
			
			csks[2*i] = cks;
			// Odd slots receive the companion row; they hold null when only one public key was
			// supplied.
			csks[2*i+1] = cks1;
		}
		
		// The server rows and key rows are passed together in one update call.
		storager.updateCardServersAndCardServerKeys(authServers, csks);
	
	}
	
	/**
	 * get symmetrical key object
	 * @param keyid
	 * @return
	 * @throws Exception
	 */
	public static SymKey getSymKeyFromDB(String serverID, int keyid) throws Exception{
		// Fetches one key row, decrypts it with this server's private key, and accepts it only if
		// the SHA-1 of the result equals the stored digest.
		CryptoHandler ch = CryptoHandler.getInstance();
		
		//Read symmetrical key encypted information from database
		CardServerKey csk;

		try {
			DefaultStorager defaultStorager = DefaultStorager.getDefaultInstance();

			// The lookup key is the configured server id together with keyid.
			csk = defaultStorager.getCardServerKey(config.getServerId(), keyid);
		} catch (Exception e1) {
			throw new Exception("get server key from database error, "+e1.getMessage());
		}
		
		if(csk==null)
			throw new Exception("not found card server key from database[serverid:"+serverID+" keyid:"+String.valueOf(keyid)+"]");
				
		byte[] encKey = Base64.decode(csk.getKeyCrypt());
		byte[] macKey = Base64.decode(csk.getMac());
		
		// Decrypt symmetrical key
		byte[] key = decryptWithRSAPriKey(encKey);
		byte[] macKey1 = ch.hash(CryptoHandler.SHA1, key);
		
		// A length or byte mismatch means a wrong private key or altered data, and the key is
		// rejected.
		if(macKey.length!=macKey1.length){
			throw new Exception("invalid symmetrical key");
		}

		for(int j=0; j<macKey1.length; j++){
			if(macKey[j]!=macKey1[j]){
				throw new Exception("invalid symmetrical key");
			}
		}
		
		SymKey sk = new SymKey();
		sk.setKeyid(keyid);
		sk.setAlg(csk.getKeyAlg());
		sk.setSize(csk.getKeyLen());
		sk.setKeyValue(key);
		return sk;
	}
	
	/**
	 * get key LIST
	 * @param serverID
	 * @return
	 * @throws Exception
	 */
	public static KeyList getKeyList(String serverID) throws Exception{
		// Decrypts and verifies every key row for serverID. One failing row aborts the whole list,
		// so no partial list is returned.
		CryptoHandler ch = CryptoHandler.getInstance();
		
		//Read symmetrical key encypted information from database
		CardServerKey[] csks = null;
		
		try {
			DefaultStorager defaultStorager = DefaultStorager.getDefaultInstance();
			csks = defaultStorager.getCardServerKey(serverID);
		} catch (Exception e1) {
			throw new Exception("get server key from database error, "+e1.getMessage());
		}

		// An empty result is an error, so a loaded list always holds at least one key.
		if(csks == null || csks.length == 0)
			throw new Exception("not found card server key from database");
		
		/** key list*/
		KeyList kl = new KeyList();
		
		for(int i=0; i<csks.length; i++){
		
			CardServerKey csk = csks[i];
			byte[] encKey = Base64.decode(csk.getKeyCrypt());
			byte[] macKey = Base64.decode(csk.getMac());
	
			// Decrypt symmetrical key
			byte[] key = decryptWithRSAPriKey(encKey);
			byte[] macKey1 = ch.hash(CryptoHandler.SHA1, key);
			
			if(macKey.length!=macKey1.length){
				throw new Exception("invalid symmetrical key");
			}
	
			for(int j=0; j<macKey1.length; j++){
				if(macKey[j]!=macKey1[j]){
					throw new Exception("invalid symmetrical key");
				}
			}
			
			SymKey sk = new SymKey();
			sk.setKeyid(csk.getKeyId());
			sk.setAlg(csk.getKeyAlg());
			sk.setSize(csk.getKeyLen());
			sk.setKeyValue(key);
			
			// Entries are keyed by the row's own key id.
			kl.addKey(sk.getKeyid(), sk);
		}//end for
			
		return kl;
	}
	
	/**
	 * export public key from keystore file
	 * @param keyStore
	 * @param storePass
	 * @param pubkeyfile
	 * @throws Exception
	 */
	public static void exportPubKeyFromKeyStore(String keyStore, String storePass,String pubkeyfile) throws Exception{
		// This loop keeps the last key-entry alias, whereas loadServerCryptoData takes the first;
		// they can differ when a keystore holds several keys. The public key is taken from the
		// first certificate in that alias's chain and written as Base64 text.
		try{
		    FileInputStream fis=new FileInputStream(keyStore);
		    KeyStore jksKeyStore=java.security.KeyStore.getInstance("JKS");
			try{
				jksKeyStore.load(fis,storePass.toCharArray());
			}finally{
				fis.close();
			}
			Enumeration en = jksKeyStore.aliases();
			String keyName = null;
			while(en.hasMoreElements()){
				String n = (String)en.nextElement();
				if(jksKeyStore.isKeyEntry(n)){
					keyName = n;
				}
			}
			Certificate[] certs = jksKeyStore.getCertificateChain(keyName);
			java.security.PublicKey pubKey = certs[0].getPublicKey();
			String base64 = Base64.encode(CryptoUtil.getPublicKey(pubKey));
	
			java.io.FileOutputStream fos = new java.io.FileOutputStream(pubkeyfile);
			fos.write(base64.getBytes());
			fos.close();
			
		}catch(Exception e){
			throw e;
		}
	}
	
	/** 
	 * export certificate from keystore file
	 */
	 public static void exportCertFromKeyStore(String keyStore, String storePass,String certfile) throws Exception{
		// Picks the alias the same way as exportPubKeyFromKeyStore, but writes the certificate's
		// binary encoded form instead of Base64 text.
		try{
		    FileInputStream fis=new FileInputStream(keyStore);
		    KeyStore jksKeyStore=java.security.KeyStore.getInstance("JKS");
			try{
				jksKeyStore.load(fis,storePass.toCharArray());
			}finally{
				fis.close();
			}
			Enumeration en = jksKeyStore.aliases();
			String keyName = null;
			while(en.hasMoreElements()){
				String n = (String)en.nextElement();
				if(jksKeyStore.isKeyEntry(n)){
					keyName = n;
				}
			}
			Certificate[] certs = jksKeyStore.getCertificateChain(keyName);			
			byte[] bs = certs[0].getEncoded();
			
			java.io.FileOutputStream fos = new java.io.FileOutputStream(certfile);
			fos.write(bs);
			fos.close();
			
		}catch(Exception e){
			throw e;
		}
	}

	 /**
	  * get key list
	  * @return
	  */
	public static KeyList getKeys() {
		// Returns the shared list itself, so changes made by the caller affect every later key
		// lookup.
		return keys;
	}

	/**
	 * Set Key list
	 * @param keys
	 *
	 */
	public static void setKeys(KeyList keys) {
		// Replaces the shared list directly, without the decryption and digest checks that
		// loadServerSymmetricalKeys performs.
		KeyManager.keys = keys;
	}

}//end class
