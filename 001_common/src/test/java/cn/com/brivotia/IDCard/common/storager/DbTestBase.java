package cn.com.brivotia.IDCard.common.storager;

import cn.com.brivotia.IDCard.common.config.CommonConfig;
import cn.com.brivotia.IDCard.common.manager.DatabaseManager;

import java.math.BigInteger;
import java.util.Properties;

import org.jdom.input.SAXBuilder;
import org.junit.BeforeClass;

/**
 * Base of the tests on the MariaDB that db/mariadb.sh starts: the storage is loaded once from the
 * shipped settings (db/config.xml) the way a program does it, and each test empties the tables it
 * fills.
 */
public abstract class DbTestBase {

    protected static DefaultStorager s;

    @BeforeClass
    public static void loadStorager() throws Exception {
        if (s == null) {
            DatabaseManager.loadStorager(shippedConfig());
            s = DefaultStorager.getDefaultInstance();
        }
    }

    public static CommonConfig shippedConfig() throws Exception {
        CommonConfig config = new CommonConfig();
        config.loadConfigFile(new SAXBuilder().build(DbTestBase.class.getResource("/db/config.xml")));
        return config;
    }

    /** Settings for a storager or pool of its own on the shipped database, or on another URL. */
    public static Properties dbProperties(String url, int maxconn) {
        Properties p = new Properties();
        p.setProperty("dbclass", SqlServerStorager.class.getName());
        p.setProperty("dbDriver", "org.mariadb.jdbc.Driver");
        p.setProperty("dburl", url);
        p.setProperty("dbuser", "security");
        p.setProperty("dbpwd", "security");
        p.setProperty("dbmaxconn", String.valueOf(maxconn));
        p.setProperty("dbtimeout", "1");
        return p;
    }

    public static final String URL = "jdbc:mariadb://127.0.0.1:3306/security";

    /** Nothing listens on port 1, so connecting is refused at once. */
    public static final String REFUSED_URL = "jdbc:mariadb://127.0.0.1:1/security";

    protected static void clean(String... tables) throws Exception {
        for (String t : tables) {
            s.executeSqL("delete from " + t);
        }
    }

    protected static BigInteger sn(long v) {
        return BigInteger.valueOf(v);
    }
}
