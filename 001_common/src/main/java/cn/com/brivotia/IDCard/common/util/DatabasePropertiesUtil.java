/*
 * Turns a generic connection description (database type, host, port, SID, account, password) into
 * dbclass, dbDriver, dburl, dbuser and dbpwd properties. The vendor-specific parts come from a
 * DbProperties subclass picked from htMap by the uppercased type name. It also keeps two static
 * tables of two-string entries with getters and setters.
 */
package cn.com.brivotia.IDCard.common.util;

import java.util.Hashtable;
import java.util.Properties;

public class DatabasePropertiesUtil {
    /**
     * Keys are uppercase because convertDbProperties uppercases its input, so "oracle", "Oracle"
     * and "ORACLE" all select OracleConvert. Each class needs an accessible no-argument
     * constructor for newInstance.
     */
    public static Hashtable<String, Class> htMap = new Hashtable<String, Class>();
    public final static String HASDATASOURCE = "hasDataSource";
    public final static String DATASOURCETYPE = "dataSourceType";
    public final static String DBDRIVER = "dbDriver";
    public final static String DBIP = "ip";
    public final static String DBPORT = "port";
    public final static String DBSID = "sid";
    public final static String ACCOUNT = "account";
    public final static String PASSWORD = "password";
    public final static String DBTABLE = "table";
    public final static String USERID = "userID";
    public final static String USERNAME = "userName";

    /**
     * Each inner array holds two strings, identical in the shown entries. The getters return these
     * arrays themselves, so a caller's changes are seen by every other caller.
     */
    public static String[][] supportDatasource = new String[][] { new String[] { "DB",
            "DB" } };
    public static String[][] supportDBList = new String[][] { new String[] { "Oracle", "Oracle" }, new String[] {
            "Sybase", "Sybase" }, new String[] { "DB2", "DB2" }, new String[] { "SQLServer", "SQLServer" } };
    static {
        htMap.put("ORACLE", OracleConvert.class);
        htMap.put("DB2", Db2Convert.class);
        htMap.put("SYBASE", SybaseConvert.class);
        htMap.put("SQLSERVER", SqlServerConvert.class);
    }

    /**
     * A type not in htMap throws, and a missing dbDriver key makes toUpperCase throw
     * NullPointerException. Other missing keys reach the setters as null. The dburl, dbuser and
     * dbpwd output keys match the ones DBConnectionPool reads.
     */
    public static Properties convertDbProperties(Properties pro) throws Exception {
        Class c = (Class) htMap.get(pro.getProperty(DBDRIVER).toUpperCase());
        if (c == null) {
            throw new Exception("not support dabase type (" + pro.getProperty(DBDRIVER).toUpperCase() + ")");
        } else {
            DbProperties db = (DbProperties) c.newInstance();
            db.setDbdriver(pro.getProperty(DBDRIVER));
            db.setHost(pro.getProperty(DBIP));
            db.setPort(pro.getProperty(DBPORT));
            db.setDbinstance(pro.getProperty(DBSID));
            db.setDbuser(pro.getProperty(ACCOUNT));
            db.setDbpwd(pro.getProperty(PASSWORD));
            Properties newPro = new Properties();
            newPro.setProperty("dbclass", db.getDBClass());
            newPro.setProperty("dbDriver", db.getDbdriver());
            newPro.setProperty("dburl", db.getDburl());
            newPro.setProperty("dbuser", db.getDbuser());
            newPro.setProperty("dbpwd", db.getDbpwd());

            return newPro;
        }
    }

    /**
     * Converts a sample ORACLE description and discards the result, so a run shows only whether
     * the conversion throws.
     */
    public static void main(String[] args) {
        try {
            Properties pro = new Properties();
            pro.put("POOLNAME", "3333");
            pro.put(DATASOURCETYPE, "DB");
            pro.put(DBDRIVER, "ORACLE");
            pro.put(DBIP, "dddddd");
            pro.put(DBPORT, "dddddd");
            pro.put(DBSID, "dddddd");
            pro.put(ACCOUNT, "dddddd");
            pro.put(PASSWORD, "dddddd");
            pro.put(DBTABLE, "dddddd");
            pro.put(USERID, "dddddd");
            pro.put(USERNAME, "dddddd");

            convertDbProperties(pro);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @return the supportDBList
     */
    public static String[][] getSupportDBList() {
        return supportDBList;
    }

    /**
     * @param supportDBList
     *            the supportDBList to set
     */
    public static void setSupportDBList(String[][] supportDBList) {
        DatabasePropertiesUtil.supportDBList = supportDBList;
    }

    /**
     * @return the supportDatasource
     */
    public static String[][] getSupportDatasourceList() {
        return supportDatasource;
    }

    /**
     * @param supportDatasource
     *            the supportDatasource to set
     */
    public static void setSupportDatasource(String[][] supportDatasource) {
        DatabasePropertiesUtil.supportDatasource = supportDatasource;
    }

}
