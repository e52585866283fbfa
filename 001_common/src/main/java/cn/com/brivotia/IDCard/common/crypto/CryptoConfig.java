/*
 * Holds the crypto settings for one server: a SOFT or HARD mode, a keystore file and passwords for
 * soft mode, or a token library, name and password for hard mode, plus a server id and a private
 * key label. Instances come only from getIntance, which fixes the mode. Callers then fill the
 * fields through setters and call checkValid, which throws if a field the chosen mode needs is
 * missing.
 */
package cn.com.brivotia.IDCard.common.crypto;

import java.io.File;

public class CryptoConfig {

    public static final String CRYPTOMODE = "CRYPTOMODE";
    public static final String KEYSTORE_FILE="KEYSTORE_FILE";
    public static final String KEYSTORE_KEYPASS="KEYSTORE_FILE";
    public static final String KEYSTORE_STOREPASS="KEYSTORE_FILE";
    public static final String TOKEN_LIB="KEYSTORE_FILE";
    public static final String TOKEN_NAME="KEYSTORE_FILE";
    public static final String TOKEN_PASSWORD="KEYSTORE_FILE";
    
    
    public static final String CRYPTOMODE_HARD = "HARD";
    
    public static final String CRYPTOMODE_SOFT = "SOFT";
    
    /**
     * The default is SOFT, but getIntance always overwrites it with the normalised mode it was
     * given.
     */
    private String  cryptoMode = "SOFT";
    
    private String keyStoreFileName = "";
    
    private String keyStoreKeyPass = "";
    
    private String keyStoreStorePass = "";
    
    private String tokenLib = "";
    
    private String tokenName = "";
    
    private String tokenPassword = "";
    //用于标识服务器本身
    private String serverId="";
    //开的密钥对，在使用时需要区分不同的服务器
    public static final String GENSERVER_KEYLABLE="GENKEY";
    public static final String AUTHSERVER_KEYLABLE="AUTHKEY";
    public static final String MANASERVER_KEYLABLE="MANAKEY";
    
    /**
     * checkValid does not examine this field; it is only stored and returned.
     */
    private String privateKeyLable="";
    
    public String getCryptoMode() {
        return cryptoMode;
    }
    /**
     * The constructor is private, so getIntance is the only way to create an instance.
     */
    private CryptoConfig() {
    }
    /**
     * 生成CryptoConfig对象实例的方法
     * @param mode
     * @return
     */
    public static CryptoConfig getIntance(String mode) {
        // Matching ignores case, so "soft" and "Soft" both give a config whose mode is stored as
        // "SOFT"; a null mode throws NullPointerException.
        CryptoConfig config = new CryptoConfig();
        if (mode.equalsIgnoreCase(CRYPTOMODE_SOFT)) {
            config.setCryptoMode(CRYPTOMODE_SOFT);
            return config;
        } else if (mode.equalsIgnoreCase(CRYPTOMODE_HARD)) {
            config.setCryptoMode(CRYPTOMODE_HARD);
            return config;
        } else {
            // Any other value, such as "MIXED", yields null, so callers must check the result
            // before using it.
            return null;
        }
    }
    /**
     * 设置加密模式hard/soft 不区分大小写
     * @param cryptoMode
     */
    public void setCryptoMode(String cryptoMode) {
        // Trims and upper-cases the text, so " hard " is stored as "HARD"; any other text is
        // accepted here and rejected only later by checkValid.
        this.cryptoMode = cryptoMode.trim().toUpperCase();
    }
    
    /**
     * 判断是否是硬件加密模式
     * @return
     */
    public boolean isCryptoHardMode() {
        if (this.cryptoMode.equalsIgnoreCase(CRYPTOMODE_HARD)) {
            return true;
        } else {
            return false;
        }
    }
    
    public String getKeyStoreFileName() {
        return keyStoreFileName;
    }
    public void setKeyStoreFileName(String keyStoreFileName) {
        this.keyStoreFileName = keyStoreFileName;
    }
    public String getKeyStoreKeyPass() {
        return keyStoreKeyPass;
    }
    public void setKeyStoreKeyPass(String keyStoreKeyPass) {
        this.keyStoreKeyPass = keyStoreKeyPass;
    }
    public String getKeyStoreStorePass() {
        return keyStoreStorePass;
    }
    public void setKeyStoreStorePass(String keyStoreStorePass) {
        this.keyStoreStorePass = keyStoreStorePass;
    }
    public String getTokenLib() {
        return tokenLib;
    }
    public void setTokenLib(String tokenLib) {
        this.tokenLib = tokenLib;
    }
    public String getTokenName() {
        return tokenName;
    }
    public void setTokenName(String tokenName) {
        this.tokenName = tokenName;
    }
    public String getTokenPassword() {
        return tokenPassword;
    }
    public void setTokenPassword(String tokenPassword) {
        this.tokenPassword = tokenPassword;
    }
    
    /**
     * Soft mode needs a non-blank keystore path that exists on disk; hard mode needs only a
     * non-blank token library, and token name and password are not checked.
     */
    public void checkValid() throws Exception {
        if (this.cryptoMode.equalsIgnoreCase(CRYPTOMODE_SOFT)) {
            if (this.keyStoreFileName == null || this.keyStoreFileName.trim().length() == 0) {
                throw new Exception("keystore file is null");
            }
            File f = new File(this.keyStoreFileName);
            if (!f.exists()) {
                throw new Exception("keystore file is null");
            }
            
        } else if (this.cryptoMode.equalsIgnoreCase(CRYPTOMODE_HARD)) {
            if (this.tokenLib == null || this.tokenLib.trim().length() == 0) {
                throw new Exception("tokenLib file is null");
            }
        } else {
            // Reached only when setCryptoMode was called with text other than SOFT or HARD.
            throw new Exception("invalid crypto mode");
        }
    }
	public String getServerId() {
		return serverId;
	}
	public void setServerId(String serverId) {
		this.serverId = serverId;
	}
	public String getPrivateKeyLable() {
		return privateKeyLable;
	}
	public void setPrivateKeyLable(String privateKeyLable) {
		this.privateKeyLable = privateKeyLable;
	}
    
}
