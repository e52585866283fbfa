/*
 * Supplies the DB2 storage class name, the IBM JDBC driver class, and a jdbc:db2 URL built from
 * the trimmed host, port and instance.
 */
package cn.com.brivotia.IDCard.common.util;

class Db2Convert extends DbProperties {
  
    public Db2Convert() {
    }

    public String getDBClass() {
        return "cn.com.brivotia.IDCard.common.storager.DB2Storager";
    }

    public String getDbdriver() {
        return "com.ibm.db2.jcc.DB2Driver";
    }

    // jdbc:db2://localhost:5000/sample
    public String getDburl() {
        return "jdbc:db2://" + getHost().trim() + ":" + getPort().trim() + "/" + getDbinstance().trim();
    }

}
