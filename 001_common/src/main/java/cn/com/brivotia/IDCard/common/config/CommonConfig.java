/*
 * Loads settings from a JDOM configuration document and exposes them through getters and setters.
 * loadConfigFile must run first. It keeps references to the storager child elements for database
 * settings, and copies crypto entries into a Properties table, Base64-decoding values marked
 * encrypt="true". Database setters write straight into the held XML elements, while password
 * setters update only Properties or a field. A static isModify flag is set by any plaintext secret
 * found at load and by every setter call, and all instances share it.
 */
package cn.com.brivotia.IDCard.common.config;

import cn.com.brivotia.IDCard.common.util.Base64;
import cn.com.brivotia.IDCard.common.util.LoggerUtil;

import java.util.Iterator;
import java.util.Properties;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

public class CommonConfig {

    protected Element root = null;

    protected Document doc = null;

    protected Attribute edbClass = null;

    protected Element edbDriver = null;

    protected Element edbUrl = null;

    protected Element edbMaxconn = null;

    protected Element edbTimeout = null;
    
    protected Element edbQueryTimeout = null;

    protected Element edbUser = null;

    protected Element edbPassword = null;

    protected Element eKeyPass = null;

    protected Element eStorePass = null;
    
    protected Element eTokenPass = null;
    
    protected static final String ENCRYPT = "encrypt";
    
    /**
     * Static, so a change or plaintext secret seen by any instance sets it for all of them;
     * nothing shown here resets it.
     */
    protected static boolean isModify = false;
    
    protected String dbPassword = "";
    
    /**
     * Holds cryptomode plus every crypto entry under its name as written; getValueFromProperties
     * reads from it.
     */
    protected Properties pro = new Properties();
    protected Element edbMinconn = null;
    protected Element eNoUsedTimeout = null;
    protected Element eNoUsedSleepTime = null;
    
    
	public static final  String WAITTIMEOUT = "dbtimeout";

    /**
     * The storager and crypto children are both required, and mode must be SOFT or HARD, in any
     * case; otherwise loading stops with an exception.
     */
    public void loadConfigFile(Document doc) throws Exception {

        this.root = doc.getRootElement();

        Element root = doc.getRootElement();

        if (root == null) {
            throw new CommonConfigException("config file error");
        }

        Element eStorager = root.getChild("storager");

        Element eCrypto = root.getChild("crypto");

        if (eStorager == null) {
            throw new CommonConfigException("can't found storager element");
        }

        if (eCrypto == null) {
            throw new CommonConfigException("can't found crypto element");
        }

        String mode = eCrypto.getAttributeValue("mode");

        if (!"SOFT".equalsIgnoreCase(mode) && !"HARD".equalsIgnoreCase(mode)) {
            throw new Exception("crypt mode value is invalid must soft or hard");
        }

        pro.setProperty("cryptomode", mode);

        // Each entry needs name and value attributes, because Properties rejects null keys and
        // values with NullPointerException.
        java.util.List lCrypto = eCrypto.getChildren("entry");

        for (Iterator itCrypto = lCrypto.iterator(); itCrypto.hasNext(); ) {
            Element e = (Element) itCrypto.next();
            String name = e.getAttributeValue("name");
            String value = e.getAttributeValue("value");

            String type = e.getAttributeValue(ENCRYPT);
            
            // Only the text true, in any case, marks a value as encoded; any other value, or a
            // missing attribute, keeps the value as written.
            if(type!=null&&type.equalsIgnoreCase("true")){
            	value = decrypt(value);
            }

            pro.setProperty(name, value);

            // A keypass, storepass or password entry stored as plain text sets isModify. The name
            // match here ignores case, but Properties keys keep the file's case while the getters
            // look up lowercase names.
            if (name.equalsIgnoreCase("keypass")) {
            	
                eKeyPass = e;
                
                if(type==null||!type.equalsIgnoreCase("true")){
                	isModify = true;
                }
                
            }
            
            if (name.equalsIgnoreCase("storepass")) {
                eStorePass = e;
                
                if(type==null||!type.equalsIgnoreCase("true")){
                	isModify = true;
                }                
            }

            if (name.equalsIgnoreCase("password")) {
                eTokenPass = e;

                if(type==null||!type.equalsIgnoreCase("true")){
                	isModify = true;
                }
            }
            
        }


        // Only references are kept. dbdriver, dburl, maxconn, timeout and dbuser are read and
        // written without null checks, so their getters and setters throw NullPointerException if
        // the element is absent.
        this.edbClass = eStorager.getAttribute("class");
        this.edbDriver = eStorager.getChild("dbdriver");
        this.edbUrl = eStorager.getChild("dburl");
        this.edbMaxconn = eStorager.getChild("maxconn");
        this.edbMinconn = eStorager.getChild("minconn");
        this.edbTimeout = eStorager.getChild("timeout");
        this.edbQueryTimeout = eStorager.getChild("queryTimeout");
        this.edbUser = eStorager.getChild("dbuser");
        this.edbPassword = eStorager.getChild("dbpassword");        
        
        // dbpassword must be present; its decoded text is cached in dbPassword, and a plaintext
        // password sets isModify.
        dbPassword = edbPassword.getText();
        
        String encrypt = edbPassword.getAttributeValue(ENCRYPT);
        
        if(encrypt!=null&&encrypt.equalsIgnoreCase("true")){
        	dbPassword = decrypt(dbPassword);
        }
        else
        	isModify= true;
        
        // Optional elements; their getters return "0" when the element is missing, but their
        // setters still need it.
        this.eNoUsedTimeout = eStorager.getChild("noUsedTimeout");
        this.eNoUsedSleepTime = eStorager.getChild("noUsedSleepTime");
        
    }

    public String  getDBClass() {
    	
    	// A missing class attribute yields an empty string instead of an error.
    	if(edbClass==null){
    		return "";
    	}
        return this.edbClass.getValue();
    }    
    public void setDBClass(String dbClass) {
        edbClass.setValue(dbClass);
        isModify = true;
    }    

    public String getDBDriver() {
        return  edbDriver.getText();

    }

    public void setDBDriver(String dbDriver) {
        this.edbDriver.setText( dbDriver);
        isModify = true;

    }

    public String getDBMaxconn() {
        return this.edbMaxconn.getText();
    }

    public void setDBMaxconn(String dbMaxconn) {
        this.edbMaxconn.setText(dbMaxconn);
        isModify = true;
    }


    public String getDBPassword() {
        return this.dbPassword;
    }

    /**
     * Changes only the cached field, not the text of the dbpassword element.
     */
    public void setDBPassword(String dbPassword) {        

        this.dbPassword = dbPassword;
        
        isModify = true;
    }

    public String getDBTimeout() {
        return this.edbTimeout.getText();
    }

    public void setDBTimeout(String dbTimeout) {
        this.edbTimeout.setText(dbTimeout);
        isModify = true;
    }

    public String getDBUrl() {
        return this.edbUrl.getText();
    }

    public void setDBUrl(String dbUrl) {
        this.edbUrl.setText(dbUrl);

        isModify = true;
    }

    public String getDBUser() {
        return this.edbUser.getText();
    }

    public void setDBUser(String dbUser) {
        this.edbUser.setText(dbUser);
        
        isModify = true;
    }

    /**
     * Missing keys yield an empty string, never null.
     */
    protected String getValueFromProperties(String name){
    	Object o = pro.get(name);
    	if(o==null)
    		return "";
        return (String) o;
    }    
    
    
    public String getKeyStore() {
        return getValueFromProperties("keystore");
    }    
    
    public String getKeyPass() {
        return getValueFromProperties("keypass");
    }

    public String getStorePass() {
        return getValueFromProperties("storepass");
    }

    /**
     * Updates only the Properties value; the keypass element held in eKeyPass is left unchanged.
     */
    public void setKeyPass(String pass) {
        pro.setProperty("keypass", pass);
        isModify = true;
    }

    public void setStorePass(String pass) {
        pro.setProperty("storepass", pass);
        isModify = true;
    }

    public String getCryptoMode() {
        return getValueFromProperties("cryptomode");
    }

    public String getTokenPass() {
        return getValueFromProperties("password");
    }

    public String getTokenName() {
        return getValueFromProperties("token");
    }
    
    public String getTokenLibName() {
        return getValueFromProperties("pkcs11lib");
    }    

    
    public void setTokenPass(String pass) {
        pro.setProperty("password", pass);
        isModify = true;
    }

    
    /**
     * Applies only Base64 decoding and builds the string with the platform default charset;
     * invalid input is logged and rethrown as a plain Exception.
     */
    public String decrypt(String data) throws Exception{
    	
        try {
			return new String(Base64.decode(data));
		} catch (Exception e) {
			LoggerUtil.errorlog("Base64 decode config element error",e);
			throw new Exception("Encrypt config element error:" + e.getMessage());
		}        
    	
    }
    
    public String encypt(String data) throws Exception{
        
    	// Null and empty input are returned unchanged without encoding.
    	if(data == null || data.length() == 0) return data;
    	
        try {
			return Base64.encode(data);
		} catch (Exception e) {
			LoggerUtil.errorlog("Base64 encode config element error",e);
			throw new Exception("Encrypt config element error:" + e.getMessage());
		}    	
    	
    }	
    /**
     * Returns "0" when the optional element is absent, the same fallback used by getMinconn,
     * getNoUsedTimeout and getQueryTimeout.
     */
    public String getNoUsedSleepTime() {
    	if(this.eNoUsedSleepTime==null)
    		return "0";
        return eNoUsedSleepTime.getText();
    }

    public String getMinconn() {
    	if(this.edbMinconn==null)
    		return "0";
        return edbMinconn.getText();
    }
    public String getNoUsedTimeout() {
    	if(eNoUsedTimeout==null)
    		return "0";
        return eNoUsedTimeout.getText();
    }
    
    public void setMinconn(String minconn) {
        this.edbMinconn.setText(minconn);
        isModify = true;
    }
    public void setNoUsedTimeout(String noUsedTimeout) {
        this.eNoUsedTimeout.setText(noUsedTimeout);
        isModify = true;
    }
    
    public void setNoUsedSleepTime(String noUsedSleepTime) {
        this.eNoUsedSleepTime.setText(noUsedSleepTime);
        isModify = true;
    }    
    public String getQueryTimeout() {
    	if(edbQueryTimeout==null)
    		return "0";
        return edbQueryTimeout.getText();
    }   

}
