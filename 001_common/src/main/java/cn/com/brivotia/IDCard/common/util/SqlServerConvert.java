/*
 * Supplies the SQL Server settings for DbProperties: storager class name, JDBC driver, and a URL
 * built from the host, port and instance.
 */
package cn.com.brivotia.IDCard.common.util;

class SqlServerConvert extends DbProperties {
    public SqlServerConvert() {
    }

    @Override
    public String getDBClass() {
        return "cn.com.brivotia.IDCard.common.storager.SqlServerStorager";
    }

    @Override
    public String getDbdriver() {
        return "com.microsoft.jdbc.sqlserver.SQLServerDriver";
    }

    @Override
    public String getDburl() {
        return new StringBuilder().append("jdbc:sqlserver://").append(getHost().trim()).append(":").append(getPort().trim()).append(";DatabaseName=").append(getDbinstance().trim()).append(";SelectMethod=Cursor").toString();
    }
}
