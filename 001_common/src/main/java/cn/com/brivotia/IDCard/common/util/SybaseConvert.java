/*
 * Supplies the Sybase settings for DbProperties: storager class name, jTDS driver, and a URL built
 * from the host, port and instance.
 */
package cn.com.brivotia.IDCard.common.util;

class SybaseConvert extends DbProperties {
    public SybaseConvert() {
    }

    @Override
    public String getDBClass() {
        return "cn.com.brivotia.IDCard.common.storager.SyBaseStorager";
    }

    @Override
    public String getDbdriver() {
        return "net.sourceforge.jtds.jdbc.Driver";
    }

    @Override
    public String getDburl() {
        return new StringBuilder().append("jdbc:jtds:sybase://").append(getHost().trim()).append(":").append(getPort().trim()).append("/").append(getDbinstance().trim()).toString();
    }
}
