/*
 * Supplies Oracle settings to DbProperties: the thin driver class, a storager class name, and a
 * URL built from the trimmed host, port and instance.
 */
package cn.com.brivotia.IDCard.common.util;

class OracleConvert extends DbProperties{

	public OracleConvert() {
		super();
	}

	@Override
	public String getDBClass() {
		return "cn.com.brivotia.IDCard.common.storager.DefaultStorager";
	}

	@Override
	public String getDbdriver() {
		return "oracle.jdbc.driver.OracleDriver";
	}

	@Override
	public String getDburl() {
		return "jdbc:oracle:thin:@"+getHost().trim()+":"+getPort().trim()+":"+getDbinstance().trim();
	}
}
