package cn.com.brivotia.IDCard.common.util;

/**
 * Connection settings of one database type, as DatabasePropertiesUtil fills them in. Each
 * converter subclass names its storager class and driver and builds its URL from host, port and
 * dbinstance.
 */
public abstract class DbProperties {
	private String dbdriver;
	private String host;
	private String port;
	private String dbinstance;
	private String dbuser;
	private String dbpwd;

	public DbProperties() {
	}

	/**
	 * The storager class for this database type.
	 */
	public abstract String getDBClass();

	/**
	 * The value set here is the database type name; converters return their driver class instead.
	 */
	public String getDbdriver() {
		return dbdriver;
	}

	public void setDbdriver(String dbdriver) {
		this.dbdriver = dbdriver;
	}

	/**
	 * The JDBC URL, in the form of this database type.
	 */
	public abstract String getDburl();

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getDbinstance() {
		return dbinstance;
	}

	public void setDbinstance(String dbinstance) {
		this.dbinstance = dbinstance;
	}

	public String getDbuser() {
		return dbuser;
	}

	public void setDbuser(String dbuser) {
		this.dbuser = dbuser;
	}

	public String getDbpwd() {
		return dbpwd;
	}

	public void setDbpwd(String dbpwd) {
		this.dbpwd = dbpwd;
	}

}
