package cn.com.brivotia.IDCard.common.storager;
import cn.com.brivotia.IDCard.common.base.BlockInfo;
import cn.com.brivotia.IDCard.common.exceptions.ConnectionException;
import cn.com.brivotia.IDCard.common.exceptions.DataException;
import cn.com.brivotia.IDCard.common.exceptions.StoragerException;
import cn.com.brivotia.IDCard.common.menu.Menu;
import cn.com.brivotia.IDCard.common.role.Role;
import cn.com.brivotia.IDCard.common.storager.entity.CARDSTAT;
import cn.com.brivotia.IDCard.common.storager.entity.CardAlgorithm;
import cn.com.brivotia.IDCard.common.storager.entity.CardAppAdmin;
import cn.com.brivotia.IDCard.common.storager.entity.CardConfig;
import cn.com.brivotia.IDCard.common.storager.entity.CardDetailInfo;
import cn.com.brivotia.IDCard.common.storager.entity.CardInfo;
import cn.com.brivotia.IDCard.common.storager.entity.CardManageLog;
import cn.com.brivotia.IDCard.common.storager.entity.CardMedia;
import cn.com.brivotia.IDCard.common.storager.entity.CardNAS;
import cn.com.brivotia.IDCard.common.storager.entity.CardPlanRevoke;
import cn.com.brivotia.IDCard.common.storager.entity.CardPrinterInfo;
import cn.com.brivotia.IDCard.common.storager.entity.CardServer;
import cn.com.brivotia.IDCard.common.storager.entity.CardServerKey;
import cn.com.brivotia.IDCard.common.storager.entity.CardSysManage;
import cn.com.brivotia.IDCard.common.storager.entity.CardSysManageLog;
import cn.com.brivotia.IDCard.common.storager.entity.CardSysManagePriv;
import cn.com.brivotia.IDCard.common.storager.entity.CardTask;
import cn.com.brivotia.IDCard.common.storager.entity.CardTypeInfo;
import cn.com.brivotia.IDCard.common.storager.entity.CardUseInfo;
import cn.com.brivotia.IDCard.common.storager.entity.CardUseLog;
import cn.com.brivotia.IDCard.common.storager.entity.CardUserBind;
import cn.com.brivotia.IDCard.common.storager.entity.CardUserGroup;
import cn.com.brivotia.IDCard.common.storager.entity.PolicyInfo;
import cn.com.brivotia.IDCard.common.storager.entity.Template;
import cn.com.brivotia.IDCard.common.storager.entity.UserInfo;
import cn.com.brivotia.IDCard.common.user.AdminUser;
import cn.com.brivotia.IDCard.common.util.DateTimeUtil;
import cn.com.brivotia.IDCard.common.util.FileUtil;
import cn.com.brivotia.IDCard.common.util.LoggerUtil;
import cn.com.brivotia.IDCard.common.util.NewDBConnectionPool;
import cn.com.brivotia.IDCard.common.util.page.PageBean;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

/**
 * Data access for card records, one instance per named pool held in a shared cache. setProperties
 * creates an instance of the class named in the configuration, and getDefaultInstance fetches it
 * by pool name; each instance owns its own connection pool.
 */
public class DefaultStorager {

    public static final String DEFAULT = "_default";

    private static final Object objLockForStorager = new Object();

    /**
     * Keyed by pool name; DEFAULT is the name used by the overloads that take no pool name.
     */
    private static Hashtable<String, DefaultStorager> dbPoolCache = new Hashtable<String, DefaultStorager>();

    private Properties dbconfig = null;

    private String storagerName = null;

    private Object objLockForPool = new Object();

    /** The db pool. */
    protected volatile NewDBConnectionPool dbPool = null;

    protected static final int SEARCHCRITERIA_ALL = 1;

    protected static final int SEARCHCRITERIA_BIND = 2;

    protected static final int SEARCHCRITERIA_NOBIND = 3;

    DefaultStorager() {
    }

    public Properties getDbconfig() {
        return dbconfig;
    }

    public void setDbconfig(Properties dbconfig) {
        this.dbconfig = dbconfig;
    }

    public void setDbconfig(String name, Properties dbconfig) {
        this.dbconfig = dbconfig;
    }

    public static void setProperties(Properties pro) throws StoragerException {
        setProperties(DEFAULT, pro);
    }

    public static void setProperties(String poolName, Properties pro) throws StoragerException {
        if (pro == null) {
            throw new StoragerException("pro properties is null.");
        } else {
            String dbdriver = pro.getProperty("dbDriver");
            String dburl = pro.getProperty("dburl");
            String dbUser = pro.getProperty("dbuser");
            String dbPassword = pro.getProperty("dbpwd");
            String dbtimeout = pro.getProperty("dbtimeout", "0");
            String queryTimeout = pro.getProperty("executetimeout", "0");
            String dbmaxconn = pro.getProperty("dbmaxconn", "0");
            String minnum = pro.getProperty("minconn", "0");
            String noUsedTimeout = pro.getProperty("noUsedTimeout", "0");
            String noUsedSleepTime = pro.getProperty("noUsedSleepTime", "0");

            Properties p = new Properties();
            p.setProperty("dbDriver", dbdriver);
            p.setProperty("dburl", dburl);
            p.setProperty("dbuser", dbUser);
            p.setProperty("dbpwd", dbPassword);
            p.setProperty("dbtimeout", dbtimeout);
            p.setProperty("executetimeout", queryTimeout);
            p.setProperty("dbmaxconn", dbmaxconn);
            p.setProperty("minconn", minnum);
            p.setProperty("noUsedTimeout", noUsedTimeout);
            p.setProperty("noUsedSleepTime", noUsedSleepTime);

            String dbclassName = pro.getProperty("dbclass");
            // dbclass must be present and not blank; otherwise nothing is created or cached.
            if (dbclassName == null || dbclassName.trim().length() == 0) {
                throw new StoragerException("Initialize db pool fail: the dbclassName is null");
            }
            DefaultStorager tmpStorager = null;
            try {
                // The class named by dbclass must extend DefaultStorager and have a no-argument
                // constructor reachable from this package; failing to load, instantiate or cast it
                // is reported as one load error.
                tmpStorager = (DefaultStorager) Class.forName(dbclassName).newInstance();
            } catch (Exception e) {
                throw new StoragerException("Initialize db class fail: load class error");
            }
            if (tmpStorager == null) {
                throw new StoragerException("Initialize db class fail: can't get instance");
            }
            // The storager is cached before create() runs, so if pool creation fails the entry
            // stays in the cache with no pool, and a later getDefaultInstance for this name calls
            // create() again. Calling this again with the same name replaces the earlier entry.
            dbPoolCache.put(poolName, tmpStorager);
            try {
                tmpStorager.setDbconfig(pro);
                tmpStorager.setStoragerName(poolName);
                tmpStorager.create();
            } catch (Exception e) {
                LoggerUtil.systemlog("Initialize Connection Pool fail", e);
                throw new StoragerException("Initialize Connection Pool fail (" + e.getMessage() + ")");
            }
        }
    }

    /**
     * Builds the pool and opens one connection as a probe. The pool is kept only if the probe
     * returns a connection; a null probe leaves dbPool as it was and raises no error. Any
     * exception clears dbPool, so the next getDefaultInstance call builds the pool again.
     */
    private void create() throws StoragerException {
        if (dbconfig == null) {
            throw new StoragerException("db properties is null.");
        }
        try {
            NewDBConnectionPool pool = NewDBConnectionPool.createDatabasePool(getStoragerName(), dbconfig);
            Connection conn = pool.getConnection();
            if (conn != null) {
                dbPool = pool;
                // The probe connection is closed as soon as the pool is accepted; it only shows
                // that the database answers.
                conn.close();
            }
        } catch (Exception e) {
            dbPool = null;
            LoggerUtil.systemlog("Initialize Connection Pool fail (" + e.getMessage() + ")", e);
            throw new StoragerException("Initialize Connection Pool fail (" + e.getMessage() + ")");
        }
    }

    public static DefaultStorager getDefaultInstance() throws StoragerException {
        return getDefaultInstance(DEFAULT);
    }

    /**
     * Rebuilds the default pool on every call, even when one exists, under the same per-instance
     * lock that getDefaultInstance uses. If the rebuild fails, dbPool is cleared and the
     * StoragerException is passed on.
     */
    public static DefaultStorager getDefaultInstanceReload() throws StoragerException {
        DefaultStorager storager = (DefaultStorager) dbPoolCache.get(DEFAULT);
        if (storager == null) {
            throw new StoragerException("please initial storager");
        }

        synchronized (storager.objLockForPool) {
            try {
                storager.create();
            } catch (StoragerException e) {
                throw e;
            }
        }
        return storager;
    }

    /**
     * Throws if setProperties was never called for this name; otherwise returns the cached
     * instance, building its pool first if it has none.
     */
    public static DefaultStorager getDefaultInstance(String poolName) throws StoragerException {
        DefaultStorager storager = (DefaultStorager) dbPoolCache.get(poolName);
        if (storager == null) {
            throw new StoragerException("please initial storager");
        }
        // Checked once without the lock for the usual case and again inside it, so concurrent
        // first callers build the pool only once; the others wait on the lock and then find it
        // set.
        if (storager.dbPool == null) {
            synchronized (storager.objLockForPool) {
                if (storager.dbPool == null) {
                    try {
                        storager.create();
                    } catch (StoragerException e) {
                        throw e;
                    }
                }
            }
        }
        return storager;
    }

    /**
     * getMaxCardSn
     * 
     * @return BigInteger
     * @throws StoragerException
     */
    public BigInteger getMaxCardSn(BigInteger beginsn, BigInteger endsn) throws StoragerException, ConnectionException {
        BigInteger maxSn = null;
        // Both bounds are inclusive, so a range of 100 to 100 still matches card 100.
        final String SQL_STRING = "select max(CARDSN) from CARD_INFO where CARDSN>=? AND CARDSN<=?";

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        // A SQLException from the pool, or a null connection, is reported as ConnectionException;
        // failures once the connection is open become StoragerException.
        try {
            conn = dbPool.getConnection();
        } catch (SQLException ex) {
            throw new ConnectionException(ex.getMessage());
        }
        if (conn == null) {
            throw new ConnectionException("can not Connect to DB");
        }
        try {
            stmt = conn.prepareStatement(SQL_STRING);
            // Serial numbers are BigInteger, so they are bound as BigDecimal to keep every digit.
            stmt.setBigDecimal(1, new BigDecimal(beginsn));
            stmt.setBigDecimal(2, new BigDecimal(endsn));
            rs = stmt.executeQuery();
            while (rs.next()) {
                if (rs.getBigDecimal(1) != null) {
                    maxSn = rs.getBigDecimal(1).toBigInteger();
                }
            }
            rs.close();
            stmt.close();
        } catch (Exception ex) {
            LoggerUtil.errorlog("getMaxCardSn error", ex);
            // On any failure the connection goes to closeBadConnection before the exception is
            // rethrown as StoragerException; the finally block still runs afterwards.
            dbPool.closeBadConnection(conn);
            throw new StoragerException(ex.getMessage());
        } finally {
            // The result set and statement may already be closed by the try block; closing a
            // closed JDBC object has no effect, and cleanup errors are dropped so they cannot
            // replace the exception being thrown.
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception e) {
            }

            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
            }
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
            }
        }
        // max() gives SQL NULL when no card lies in the range, and a maximum of 0 is treated the
        // same way, so callers get null in both cases.
        if (maxSn == null || maxSn.equals(new BigInteger("0"))) {
            return null;
        } else {
            return maxSn;
        }
    }

    public CardDetailInfo getCardDetailInfo(BigInteger cardSN, boolean isRevokePlan) throws StoragerException,
            ConnectionException {
        // Columns are read by position, so the getters below depend on this exact order, 1 to 36.
        // The inner join means a card with no CARD_USEINFO row is not found and the method returns
        // null.
        final String SQL_STRING = "SELECT PWDROWCOUNT" + " ,PWDCOLCOUNT" + ",ROWTITLE" + ",COLTITLE" + ",GENERATETIME"
                + ",CARDSTATUS" + ", REVOKEDTIME" + ",CARDTYPE" + ", CARDPWD" + ",KEYID" + ",CHALLENGESTR "
                + ",FIRSTUSETIME" + ",LASTUSETIME" + ",  FAILEDTIME" + ",DAYFAILEDTIMES" + ",TOTALFAILEDTIMES"
                + ",NOTBEFORE" + ",NOTAFTER" + ",USEDCOUNT" + ",USELIMIT" + ", CHALLENGEVALIDITY" + ",CARDREMARK"
                + ",VERIFYCODE" + ",UNUSEDCODENUM" + ",PERVIOUSCHALLENGE" + ", SEED" + ",BASETIME" + ",OTPPWD"
                + ",COUNTER" + ",PREVOTPPWD" + ",PREVCOUNTER" + ",PWDVALIDITY" + ", DAY_GETCHALLENGETIMES"
                + ",TOTAL_GETCHALLENGETIMES" + ",GETCHALLENGETIME" + ",LOCKVALIDITY "

                + " FROM CARD_INFO C1"
                + " INNER JOIN CARD_USEINFO C2 ON C1.CARDSN=C2.CARDSN"

                + " WHERE C1.CARDSN=?";
        Connection conn = null;
        try {
            conn = dbPool.getConnection();
        } catch (SQLException ex) {
            throw new ConnectionException(ex.getMessage());
        }
        if (conn == null) {
            throw new ConnectionException("can not Connect to DB");
        }
        PreparedStatement stmt = null;
        ResultSet rs = null;
        CardDetailInfo cardDetail = null;
        try {
            stmt = conn.prepareStatement(SQL_STRING);
            stmt.setBigDecimal(1, new BigDecimal(cardSN));
            rs = stmt.executeQuery();
            // A SQL NULL in a numeric column is read by getInt or getLong as 0, so missing values
            // show up as 0 in the result.
            if (rs.next()) {
                cardDetail = new CardDetailInfo(cardSN);
                cardDetail.setPwdRowCount(rs.getInt(1));
                cardDetail.setPwdColCount(rs.getInt(2));
                cardDetail.setRowTitle(rs.getString(3));
                cardDetail.setColTitle(rs.getString(4));
                cardDetail.setGenerateTime(rs.getLong(5));
                cardDetail.setCardStatus(rs.getInt(6));
                cardDetail.setRevokeTime(rs.getLong(7));
                cardDetail.setCardType(rs.getInt(8));
                cardDetail.setCardPwd(rs.getString(9));
                cardDetail.setKeyid(rs.getInt(10));
                cardDetail.setChallengStr(rs.getString(11));
                cardDetail.setFirstUseTime(rs.getLong(12));
                cardDetail.setLastUseTime(rs.getLong(13));
                cardDetail.setFaildTime(rs.getLong(14));
                cardDetail.setDayFailedTimes(rs.getInt(15));
                cardDetail.setTotalFailedTimes(rs.getInt(16));
                cardDetail.setNotBefore(rs.getLong(17));
                cardDetail.setNotAfter(rs.getLong(18));
                cardDetail.setUsedCount(rs.getInt(19));
                cardDetail.setUseLimit(rs.getInt(20));
                cardDetail.setChallengeValidity(rs.getLong(21));
                cardDetail.setCardRemark(rs.getString(22));
                cardDetail.setVerifyCode(rs.getString(23));
                cardDetail.setUnUsedCodeNum(rs.getString(24));
                cardDetail.setPerviousChalleng(rs.getString(25));
                cardDetail.setSeed(rs.getString(26));
                cardDetail.setBaseTime(rs.getLong(27));
                cardDetail.setOtpPwd(rs.getString(28));
                cardDetail.setCounter(rs.getInt(29));
                cardDetail.setPrevOtpPwd(rs.getString(30));
                cardDetail.setPrevCounter(rs.getInt(31));
                cardDetail.setPwdValidity(rs.getLong(32));
                cardDetail.setDayGetChallengeTimes(rs.getInt(33));
                cardDetail.setTotalGetChallengeTimes(rs.getInt(34));
                cardDetail.setGetChallengeTime(rs.getLong(35));
                cardDetail.setLockValidity(rs.getLong(36));
                //计划吊销处理
                if (isRevokePlan) {
                    cardDetail.setPlanRevoked(false);
                    // Runs on the connection that is still open; the finally block closes it only
                    // after the plans are read.
                    CardPlanRevoke[] cprs = getCardPlanRevoke(conn);
                    for (int i = 0; cprs != null && i < cprs.length; i++) {
                        // The first plan whose status is not 4 and that contains this card decides
                        // the result; later plans are not checked. With no such plan the card
                        // stays marked as not plan-revoked.
                        if (cprs[i].getPlanStatus() != 4 && cprs[i].containCard(cardDetail)) {
                            cardDetail.setPlanRevoked(true);
                            cardDetail.setPlanRevokeType(cprs[i].getPlanType());
                            cardDetail.setPlanRevokeTime(cprs[i].getPlanTime());
                            break;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            LoggerUtil.errorlog("get card detail info error", ex);
            dbPool.closeBadConnection(conn);
            throw new StoragerException(ex.getMessage());
        } finally {
            try {
                if (rs != null) rs.close();
            } catch (SQLException e) {
            }
            try {
                if (stmt != null) stmt.close();
            } catch (SQLException e) {
            }
            try {
                if (conn != null) conn.close();
            } catch (SQLException e) {
            }
        }
        return cardDetail;
    }

    /**
     * countCardByType
     * 
     * @param typeid
     *            int
     * @return long
     * @throws StoragerException
     */
    public long countCardByType(int typeid) throws StoragerException, ConnectionException {
        final String SQL_STRING = "select CARDTYPE from CARD_INFO " + "where CARDTYPE=?";
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        long cardcount = 0;
        try {
            conn = dbPool.getConnection();
        } catch (SQLException ex) {
            throw new ConnectionException(ex.getMessage());
        }
        if (conn == null) {
            throw new ConnectionException("can not Connect to DB");
        }
        try {
            stmt = conn.prepareStatement(SQL_STRING);
            stmt.setInt(1, typeid);
            // Only one row is fetched, so the result is 1 when at least one card of this type
            // exists and 0 otherwise, not the number of cards.
            stmt.setMaxRows(1);
            rs = stmt.executeQuery();
            if (rs.next()) {
                cardcount++;
            }

            rs.close();
            stmt.close();
        } catch (Exception ex) {
            LoggerUtil.errorlog("countCardByType. ", ex);
            dbPool.closeBadConnection(conn);
            throw new StoragerException(ex.getMessage());
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception e) {
            }
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
            }
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
            }
        }
        return cardcount;
    }

    /**
     * countBindByPolicy
     * 
     * @param policyID
     *            int
     * @return long
     * @throws StoragerException
     */
    public long countBindByPolicy(int policyID) throws StoragerException, ConnectionException {
        final String SQL_STRING = "select count(*) from USER_CARDBIND where APPID=?";
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        long cardcount = 0;
        try {
            conn = dbPool.getConnection();
        } catch (SQLException ex) {
            throw new ConnectionException(ex.getMessage());
        }
        if (conn == null) {
            throw new ConnectionException("can not Connect to DB");
        }
        try {
            stmt = conn.prepareStatement(SQL_STRING);
            stmt.setInt(1, policyID);
            rs = stmt.executeQuery();
            // count(*) returns exactly one row, so the loop reads one value; a policy with no
            // bindings gives 0.
            while (rs.next()) {
                cardcount = rs.getLong(1);
            }

            rs.close();
            stmt.close();
        } catch (Exception ex) {
            LoggerUtil.errorlog("countBindByPolicy. ", ex);
            dbPool.closeBadConnection(conn);
            throw new StoragerException(ex.getMessage());
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception e) {
            }
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
            }
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
            }
        }
        return cardcount;
    }

    /**
     * getMaxCardSn
     * 
     * @return BigInteger
     * @throws StoragerException
     */
    public BigInteger getMaxCardSn() throws StoragerException, ConnectionException {
        // Starts at 0, so an empty table returns 0 here, whereas the ranged overload returns null
        // when nothing matches.
        BigInteger maxSn = BigInteger.valueOf(0);
        final String SQL_STRING = "select max(CARDSN) from CARD_INFO";

        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;

        try {
            conn = dbPool.getConnection();
        } catch (SQLException ex) {
            throw new ConnectionException(ex.getMessage());
        }
        if (conn == null) {
            throw new ConnectionException("can not Connect to DB");
        }
        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(SQL_STRING);
            while (rs.next()) {
                if (rs.getBigDecimal(1) != null) {
                    maxSn = rs.getBigDecimal(1).toBigInteger();
                }
            }

            rs.close();
            stmt.close();
        } catch (Exception ex) {
            LoggerUtil.errorlog("getMaxCardSn. ", ex);
            dbPool.closeBadConnection(conn);
            throw new StoragerException(ex.getMessage());
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception e) {
            }
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
            }
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
            }
        }
        return maxSn;
    }

    public CardTypeInfo[] getCardTypeInfo() throws StoragerException, ConnectionException {
        final String SQL_STRING = " select CARDTYPE,CARDTYPENAME," + "DAY_VERIFYFAILEDTIME,"
                + " VERIFYFAILED_MAXNUM,CHALLENGENUM,VALIDLENGTH," + "MAXUSENUM,"
                + " USECHALLENGEVALIDITY,CHALLENGVALIDITY,PWDROWCOUNT,PWDCOLCOUNT," + " ROWSORT,COLSORT,PWDSIZE,ROWSCOPE,COLSCOPE," + " PWDSCOPE,TYPEMODE,AUTOWINLEN,"
                + "VERCODELEN,CARDSNPREFIX," + " MANUALWINLEN,SYNCTYPE,TIMEWINLEN," + "PWDVALIDITY," + " DAY_GETCHALLENGEMAXNUM,"
                + "TOTAL_GETCHALLENGEMAXNUM,USEGETNEWCHALLENGE " + "from CARD_TYPEINFO order by CARDTYPE";

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Vector vector = new Vector();
        boolean isexist = false;

        try {
            conn = dbPool.getConnection();
        } catch (SQLException ex) {
            throw new ConnectionException(ex.getMessage());
        }
        if (conn == null) {
            throw new ConnectionException("can not Connect to DB");
        }
        try {
            stmt = conn.prepareStatement(SQL_STRING);

            rs = stmt.executeQuery();
            // Rows come ordered by CARDTYPE, so the returned array is sorted by type id.
            while (rs.next()) {
                CardTypeInfo cardType = new CardTypeInfo(rs.getInt(1), rs.getString(2));
                cardType.setDayVerifyFaildLimit(rs.getInt(3));
                cardType.setVerifyFailedMaxNum(rs.getInt(4));
                cardType.setChallengeNum(rs.getInt(5));
                cardType.setValidLength(rs.getInt(6));
                cardType.setMaxUseNum(rs.getInt(7));
                // Flag columns count as true only when they hold 1; any other value, including
                // NULL read as 0, means false.
                if (rs.getInt(8) == 1) {
                    cardType.setUseChallengeValidity(true);
                } else {
                    cardType.setUseChallengeValidity(false);
                }
                cardType.setChallengeValidity(rs.getInt(9));
                cardType.setPwdRowCount(rs.getInt(10));
                cardType.setPwdColCount(rs.getInt(11));
                cardType.setRowSort(rs.getInt(12) == 1 ? true : false);
                cardType.setColSort(rs.getInt(13) == 1 ? true : false);
                cardType.setPwdSize(rs.getInt(14));
                cardType.setRowScope(rs.getString(15));
                cardType.setColScope(rs.getString(16));
                cardType.setPwdScope(rs.getString(17));
                cardType.setTypeMode(rs.getString(18));
                cardType.setAutoWinLen(rs.getInt(19));
                cardType.setVerCodeLen(rs.getInt(20));
                cardType.setCardSnPrefix(rs.getString(21));
                cardType.setManualWinLen(rs.getInt(22));
                cardType.setSyncType(rs.getInt(23));
                cardType.setTimeWinLen(rs.getInt(24));
                cardType.setPwdValidity(rs.getInt(25));
                cardType.setDayGetChallengeMaxNum(rs.getInt(26));
                cardType.setTotalGetChallengeMaxNum(rs.getInt(27));
                cardType.setGetNewChallenge(rs.getInt(28) == 1 ? true : false);
                vector.addElement(cardType);
                isexist = true;
            }

        } catch (Exception ex) {
            LoggerUtil.errorlog("getCardTypeInfo. ", ex);
            dbPool.closeBadConnection(conn);
            throw new StoragerException(ex.getMessage());
        } finally {
            try {
                if (rs != null) rs.close();
            } catch (SQLException e) {
            }
            try {
                if (stmt != null) stmt.close();
            } catch (SQLException e) {
            }
            try {
                if (conn != null) conn.close();
            } catch (SQLException e) {
            }
        }

        // No rows gives a zero-length array, never null.
        CardTypeInfo[] result = null;
        if (isexist) {
            int length = vector.size();
            result = new CardTypeInfo[length];
            for (int i = 0; i < length; i++) {
                result[i] = (CardTypeInfo) vector.elementAt(i);
            }
            return result;
        } else {
            result = new CardTypeInfo[0];
            return result;
        }
    }

    /*
     * Reads card type and policy settings from CARD_TYPEINFO and CARD_POLICY. Each method takes its
     * own connection from dbPool and closes it before returning, so dbPool must be set before any
     * call.
     */
	public CardTypeInfo[] getCardTypeInfoByPage(int firstno, int maxno) throws StoragerException, ConnectionException {
        // Ordering by CARDTYPE keeps row numbers the same between calls, which the row skipping
        // needs for consistent pages.
        String SQL_STRING = " select CARDTYPE,CARDTYPENAME,DAY_VERIFYFAILEDTIME, VERIFYFAILED_MAXNUM,CHALLENGENUM,VALIDLENGTH,MAXUSENUM, USECHALLENGEVALIDITY,CHALLENGVALIDITY,PWDROWCOUNT,PWDCOLCOUNT, ROWSORT,COLSORT,PWDSIZE,ROWSCOPE,COLSCOPE, PWDSCOPE,TYPEMODE,AUTOWINLEN,VERCODELEN,CARDSNPREFIX, MANUALWINLEN,SYNCTYPE,TIMEWINLEN,PWDVALIDITY, DAY_GETCHALLENGEMAXNUM,TOTAL_GETCHALLENGEMAXNUM,USEGETNEWCHALLENGE from CARD_TYPEINFO order by CARDTYPE";
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Vector relationList = new Vector();
        boolean isexist = false;

        try {
            conn = dbPool.getConnection();
        } catch (SQLException e) {
            throw new ConnectionException(e.getMessage());
        }

        // A null from the pool is reported the same way as a pool exception, and nothing is
        // queried.
        if (conn == null) throw new ConnectionException("can not Connect to DB");

        try {
            stmt = conn.prepareStatement(SQL_STRING);
            // maxno caps the whole result, skipped rows included, so it is the last row number
            // wanted, not a page size. With firstno 11 and maxno 20 the loop below skips rows 1 to
            // 10 and returns rows 11 to 20. Under JDBC a maxno of 0 means no cap.
            stmt.setMaxRows(maxno);
            rs = stmt.executeQuery();
            // skip the rows before the first requested one
            for (int i = 1; i < firstno; i++) {
                if (!rs.next())
                    break;
            }

            // firstno is 1-based, so 1 or less skips nothing. If skipping ran past the end, next()
            // here returns false and the result is an empty array.
            while (rs.next()) {
                // The getter indexes must follow the select list order; a column inserted into
                // SQL_STRING shifts every index after it.
                CardTypeInfo info = new CardTypeInfo(rs.getInt(1), rs.getString(2));
                info.setDayVerifyFaildLimit(rs.getInt(3));
                info.setVerifyFailedMaxNum(rs.getInt(4));
                info.setChallengeNum(rs.getInt(5));
                info.setValidLength(rs.getInt(6));
                info.setMaxUseNum(rs.getInt(7));
                // Only a stored 1 means true; 0, any other number and SQL NULL (read as 0 by
                // getInt) all give false. The other flag columns follow the same rule.
                if (rs.getInt(8) == 1)
                    info.setUseChallengeValidity(true);
                 else
                    info.setUseChallengeValidity(false);
                info.setChallengeValidity(rs.getInt(9));
                info.setPwdRowCount(rs.getInt(10));
                info.setPwdColCount(rs.getInt(11));
                info.setRowSort(rs.getInt(12) == 1 ? true : false);
                info.setColSort(rs.getInt(13) == 1 ? true : false);
                info.setPwdSize(rs.getInt(14));
                info.setRowScope(rs.getString(15));
                info.setColScope(rs.getString(16));
                info.setPwdScope(rs.getString(17));
                info.setTypeMode(rs.getString(18));
                info.setAutoWinLen(rs.getInt(19));
                info.setVerCodeLen(rs.getInt(20));
                info.setCardSnPrefix(rs.getString(21));
                info.setManualWinLen(rs.getInt(22));
                info.setSyncType(rs.getInt(23));
                info.setTimeWinLen(rs.getInt(24));
                info.setPwdValidity(rs.getInt(25));
                info.setDayGetChallengeMaxNum(rs.getInt(26));
                info.setTotalGetChallengeMaxNum(rs.getInt(27));
                info.setGetNewChallenge(rs.getInt(28) == 1);
                relationList.addElement(info);
                isexist = true;
            }
        } catch (Exception e) {
            // Any failure, including a bad column read, is logged, the connection goes to
            // closeBadConnection, and only the message is kept in the StoragerException.
            LoggerUtil.errorlog("getCardTypeInfo. ", e);
            dbPool.closeBadConnection(conn);
            throw new StoragerException(e.getMessage());
       } finally {
            try {
                if (rs != null)
                    rs.close();
           } catch (SQLException e) {
           }
            try {
                if (stmt != null)
                    stmt.close();
            } catch (SQLException e) {
            }
            try {
                if (conn != null)
                    conn.close();
           } catch (SQLException e) {
            }
       }

        // Never returns null: no rows gives a zero-length array.
        CardTypeInfo[] relationInfo = null;
        if (isexist) {
            int size = relationList.size();
            relationInfo = new CardTypeInfo[size];
            for (int i = 0; i < size; i++) {
                relationInfo[i] = (CardTypeInfo) relationList.elementAt(i);
            }
            return relationInfo;
       } else {
            relationInfo = new CardTypeInfo[0];
            return relationInfo;
       }
   }

	public CardTypeInfo[] getCardTypeInfoByPage(PageBean pageBean)
			throws StoragerException, DataException, ConnectionException {
		int currentPageNo = pageBean.getCurrentPageNo();
		int start = 0;

		int end = 0;
		int pageSize = pageBean.getPageSize();
		long totalCount = countCardTypeInfo();
		// The cast binds before the division, so this is integer ceiling division: 25 rows with
		// pageSize 10 give (25 + 9) / 10 = 3 pages. pageSize must be above zero, or this throws
		// ArithmeticException.
		int pageCount = (int) (totalCount + pageSize - 1) / pageSize;
		if (currentPageNo < 1)
			currentPageNo = 1;
		// The upper clamp runs last, so an empty table (pageCount 0) leaves currentPageNo at 0,
		// and that value is written back to pageBean.
		if (currentPageNo > pageCount)
			currentPageNo = pageCount;
		// Row numbers are 1-based: page 3 of size 10 asks for rows 21 to 30, and the last page
		// just returns fewer rows.
		start = pageSize * (currentPageNo - 1) + 1;
		end = pageSize * currentPageNo;
		CardTypeInfo[] cardTypeInfo = getCardTypeInfoByPage(start, end);
		// pageBean is updated only after the fetch succeeds; an exception leaves it as it was.
		pageBean.setTotalPage(pageCount);
		pageBean.setCurrentPageNo(currentPageNo);
		return cardTypeInfo;
	}

	/**
	 * Counts all card types; the paged lookup uses it to work out the page count.
	 */
	public long countCardTypeInfo() throws StoragerException, ConnectionException {
		String SQL_STRING = "select count(*) from CARD_TYPEINFO";
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long cardcount = 0L;
		try {
			conn = dbPool.getConnection();
		} catch (SQLException e) {
			throw new ConnectionException(e.getMessage());
		}
		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}
		try {
			stmt = conn.prepareStatement(SQL_STRING);
			rs = stmt.executeQuery();
			// count(*) yields one row; the loop keeps the last value read, and 0 stays if no row
			// came back.
			while (rs.next())
				cardcount = rs.getLong(1);
			// The finally block closes these again; a second close on a closed JDBC object does
			// nothing.
			rs.close();
			stmt.close();
			return cardcount;
		} catch (Exception e) {
			LoggerUtil.errorlog("countCardTypeInfo. ", e);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(e.getMessage());
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
			}
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
			}
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns every policy ordered by POLICYID without paging, as a zero-length array when the
	 * table is empty.
	 */
	public PolicyInfo[] getPolicyInfo() throws StoragerException, ConnectionException {
		String SQL_STRING = " select POLICYID,POLICYNAME,DAY_VERIFYFAILEDTIME, VERIFYFAILED_MAXNUM,CHALLENGENUM,VALIDLENGTH,MAXUSENUM, USECHALLENGEVALIDITY,CHALLENGVALIDITY,PWDROWCOUNT,PWDCOLCOUNT, ROWSORT,COLSORT,PWDSIZE,ROWSCOPE,COLSCOPE, PWDSCOPE,TYPEMODE,AUTOWINLEN,VERCODELEN,CARDSNPREFIX, MANUALWINLEN,SYNCTYPE,TIMEWINLEN,PWDVALIDITY, DAY_GETCHALLENGEMAXNUM,TOTAL_GETCHALLENGEMAXNUM,USEGETNEWCHALLENGE from CARD_POLICY order by POLICYID";
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Vector relationList = new Vector();
		boolean isexist = false;
		try {
			conn = dbPool.getConnection();
		} catch (SQLException e) {
			throw new ConnectionException(e.getMessage());
		}
		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}
		try {
			stmt = conn.prepareStatement(SQL_STRING);
			rs = stmt.executeQuery();
			while (rs.next()) {
				PolicyInfo info = new PolicyInfo(rs.getInt(1), rs.getString(2));
				info.setDayVerifyFaildLimit(rs.getInt(3));
				info.setVerifyFailedMaxNum(rs.getInt(4));
				info.setChallengeNum(rs.getInt(5));
				info.setValidLength(rs.getInt(6));
				info.setMaxUseNum(rs.getInt(7));
				if (rs.getInt(8) == 1)
					info.setUseChallengeValidity(true);
				else
					info.setUseChallengeValidity(false);
				info.setChallengeValidity(rs.getInt(9));
				info.setPwdRowCount(rs.getInt(10));
				info.setPwdColCount(rs.getInt(11));
				info.setRowSort(rs.getInt(12) == 1 ? true : false);
				info.setColSort(rs.getInt(13) == 1 ? true : false);
				info.setPwdSize(rs.getInt(14));
				info.setRowScope(rs.getString(15));
				info.setColScope(rs.getString(16));
				info.setPwdScope(rs.getString(17));
				info.setTypeMode(rs.getString(18));
				info.setAutoWinLen(rs.getInt(19));
				info.setVerCodeLen(rs.getInt(20));
				info.setCardSnPrefix(rs.getString(21));
				info.setManualWinLen(rs.getInt(22));
				info.setSyncType(rs.getInt(23));
				info.setTimeWinLen(rs.getInt(24));
				info.setPwdValidity(rs.getInt(25));

				info.setDayGetChallengeMaxNum(rs.getInt(26));
				info.setTotalGetChallengeMaxNum(rs.getInt(27));
				info.setGetNewChallenge(rs.getInt(28) == 1);

				relationList.addElement(info);
				isexist = true;
			}
		} catch (Exception e) {
			LoggerUtil.errorlog("getPolicyInfo. ", e);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(e.getMessage());
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (SQLException e) {
			}
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException e) {
			}
			try {
				if (conn != null)
					conn.close();
			} catch (SQLException e) {
			}
		}
		PolicyInfo[] relationInfo = null;
		if (isexist) {
			int size = relationList.size();
			relationInfo = new PolicyInfo[size];
			for (int i = 0; i < size; i++) {
				relationInfo[i] = ((PolicyInfo) relationList.elementAt(i));
			}
			return relationInfo;
		}
		relationInfo = new PolicyInfo[0];
		return relationInfo;
	}

	/**
	 * Same row paging as the card type version: firstno is the 1-based first row and maxno the
	 * last row, not a count.
	 */
	public PolicyInfo[] getPolicyInfoByPage(int firstno, int maxno)
			throws StoragerException, ConnectionException {
		String SQL_STRING = " select POLICYID,POLICYNAME,DAY_VERIFYFAILEDTIME, VERIFYFAILED_MAXNUM,CHALLENGENUM,VALIDLENGTH,MAXUSENUM, USECHALLENGEVALIDITY,CHALLENGVALIDITY,PWDROWCOUNT,PWDCOLCOUNT, ROWSORT,COLSORT,PWDSIZE,ROWSCOPE,COLSCOPE, PWDSCOPE,TYPEMODE,AUTOWINLEN,VERCODELEN,CARDSNPREFIX, MANUALWINLEN,SYNCTYPE,TIMEWINLEN,PWDVALIDITY, DAY_GETCHALLENGEMAXNUM,TOTAL_GETCHALLENGEMAXNUM,USEGETNEWCHALLENGE from CARD_POLICY order by POLICYID";
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Vector relationList = new Vector();
		boolean isexist = false;
		try {
			conn = dbPool.getConnection();
		} catch (SQLException e) {
			throw new ConnectionException(e.getMessage());
		}
		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}
		try {
			stmt = conn.prepareStatement(SQL_STRING);
			stmt.setMaxRows(maxno);
			rs = stmt.executeQuery();
			// skip the rows before the first requested one
			for (int i = 1; i < firstno; i++) {
				if (!rs.next())
					break;
			}
			while (rs.next()) {
				PolicyInfo info = new PolicyInfo(rs.getInt(1), rs.getString(2));
				info.setDayVerifyFaildLimit(rs.getInt(3));
				info.setVerifyFailedMaxNum(rs.getInt(4));
				info.setChallengeNum(rs.getInt(5));
				info.setValidLength(rs.getInt(6));
				info.setMaxUseNum(rs.getInt(7));
				if (rs.getInt(8) == 1)
					info.setUseChallengeValidity(true);
				else
					info.setUseChallengeValidity(false);
				info.setChallengeValidity(rs.getInt(9));
				info.setPwdRowCount(rs.getInt(10));
				info.setPwdColCount(rs.getInt(11));
				info.setRowSort(rs.getInt(12) == 1 ? true : false);
				info.setColSort(rs.getInt(13) == 1 ? true : false);
				info.setPwdSize(rs.getInt(14));
				info.setRowScope(rs.getString(15));
				info.setColScope(rs.getString(16));
				info.setPwdScope(rs.getString(17));
				info.setTypeMode(rs.getString(18));
				info.setAutoWinLen(rs.getInt(19));
				info.setVerCodeLen(rs.getInt(20));
				info.setCardSnPrefix(rs.getString(21));
				info.setManualWinLen(rs.getInt(22));
				info.setSyncType(rs.getInt(23));
				info.setTimeWinLen(rs.getInt(24));
				info.setPwdValidity(rs.getInt(25));

				info.setDayGetChallengeMaxNum(rs.getInt(26));
				info.setTotalGetChallengeMaxNum(rs.getInt(27));
				info.setGetNewChallenge(rs.getInt(28) == 1);

				relationList.addElement(info);
				isexist = true;
			}
		} catch (Exception e) {
			LoggerUtil.errorlog("getPolicyInfo. ", e);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(e.getMessage());
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (SQLException e) {
			}
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException e) {
			}
			try {
				if (conn != null)
					conn.close();
			} catch (SQLException e) {
			}
		}
		PolicyInfo[] relationInfo = null;
		if (isexist) {
			int size = relationList.size();
			relationInfo = new PolicyInfo[size];
			for (int i = 0; i < size; i++) {
				relationInfo[i] = ((PolicyInfo) relationList.elementAt(i));
			}
			return relationInfo;
		}
		relationInfo = new PolicyInfo[0];
		return relationInfo;
	}

	public PolicyInfo[] getPolicyInfoByPage(PageBean pageBean)
			throws StoragerException, DataException, ConnectionException {
		int currentPageNo = pageBean.getCurrentPageNo();
		int start = 0;

		int end = 0;
		int pageSize = pageBean.getPageSize();
		long totalCount = countPolicyInfo();
		// Same ceiling division as for card types: 7 policies with pageSize 5 give 2 pages, the
		// second holding rows 6 and 7.
		int pageCount = (int) (totalCount + pageSize - 1) / pageSize;
		if (currentPageNo < 1)
			currentPageNo = 1;
		if (currentPageNo > pageCount)
			currentPageNo = pageCount;
		start = pageSize * (currentPageNo - 1) + 1;
		end = pageSize * currentPageNo;
		PolicyInfo[] policyInfo = getPolicyInfoByPage(start, end);
		pageBean.setTotalPage(pageCount);
		pageBean.setCurrentPageNo(currentPageNo);
		return policyInfo;
	}

	public long countPolicyInfo() throws StoragerException, ConnectionException {
		String SQL_STRING = "select count(*) from CARD_POLICY";
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long cardcount = 0L;
		try {
			conn = dbPool.getConnection();
		} catch (SQLException e) {
			throw new ConnectionException(e.getMessage());
		}
		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}
		try {
			stmt = conn.prepareStatement(SQL_STRING);
			rs = stmt.executeQuery();
			while (rs.next())
				cardcount = rs.getLong(1);
			rs.close();
			stmt.close();
			return cardcount;
		} catch (Exception e) {
			LoggerUtil.errorlog("countPolicyInfo. ", e);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(e.getMessage());
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
			}
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
			}
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Unlike the list queries, this one also reads ALGID, so only objects returned here have
	 * setAlgID applied.
	 */
	public CardTypeInfo getCardTypeInfo(int type) throws StoragerException, ConnectionException {
        String SQL_STRING = " select CARDTYPE,CARDTYPENAME,DAY_VERIFYFAILEDTIME, VERIFYFAILED_MAXNUM,CHALLENGENUM,VALIDLENGTH,MAXUSENUM, USECHALLENGEVALIDITY,CHALLENGVALIDITY,PWDROWCOUNT,PWDCOLCOUNT, ROWSORT,COLSORT,PWDSIZE,ROWSCOPE,COLSCOPE, PWDSCOPE ,TYPEMODE,AUTOWINLEN,VERCODELEN,CARDSNPREFIX, MANUALWINLEN,SYNCTYPE,TIMEWINLEN,PWDVALIDITY, DAY_GETCHALLENGEMAXNUM,TOTAL_GETCHALLENGEMAXNUM,USEGETNEWCHALLENGE,ALGID from CARD_TYPEINFO where CARDTYPE=?";
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean isexist = false;

        try {
            conn = dbPool.getConnection();
        } catch (SQLException e) {
            throw new ConnectionException(e.getMessage());
       }

        if (conn == null) throw new ConnectionException("can not Connect to DB");

       CardTypeInfo relationInfo = null;
        try {
            stmt = conn.prepareStatement(SQL_STRING);
            stmt.setInt(1, type);
            rs = stmt.executeQuery();
            // If several rows shared the same CARDTYPE, the last one read would be returned.
            while (rs.next()) {
                relationInfo = new CardTypeInfo(rs.getInt(1), rs.getString(2));
                relationInfo.setDayVerifyFaildLimit(rs.getInt(3));
                relationInfo.setVerifyFailedMaxNum(rs.getInt(4));
                relationInfo.setChallengeNum(rs.getInt(5));
                relationInfo.setValidLength(rs.getInt(6));
                relationInfo.setMaxUseNum(rs.getInt(7));
                relationInfo.setUseChallengeValidity(rs.getInt(8) == 1);
                relationInfo.setChallengeValidity(rs.getInt(9));

                relationInfo.setPwdRowCount(rs.getInt(10));
                relationInfo.setPwdColCount(rs.getInt(11));
                relationInfo.setRowSort(rs.getInt(12) == 1 ? true : false);
                relationInfo.setColSort(rs.getInt(13) == 1 ? true : false);
                relationInfo.setPwdSize(rs.getInt(14));
                relationInfo.setRowScope(rs.getString(15));
                relationInfo.setColScope(rs.getString(16));
                relationInfo.setPwdScope(rs.getString(17));
                relationInfo.setTypeMode(rs.getString(18));
                relationInfo.setAutoWinLen(rs.getInt(19));
                relationInfo.setVerCodeLen(rs.getInt(20));
                relationInfo.setCardSnPrefix(rs.getString(21));
                relationInfo.setManualWinLen(rs.getInt(22));
                relationInfo.setSyncType(rs.getInt(23));
                relationInfo.setTimeWinLen(rs.getInt(24));
                relationInfo.setPwdValidity(rs.getInt(25));

                relationInfo.setDayGetChallengeMaxNum(rs.getInt(26));
                relationInfo.setTotalGetChallengeMaxNum(rs.getInt(27));
                relationInfo.setGetNewChallenge(rs.getInt(28) == 1);
                relationInfo.setAlgID(rs.getInt(29));
                isexist = true;
            }
        } catch (Exception e) {
            LoggerUtil.errorlog("getCardTypeInfo. ", e);
            dbPool.closeBadConnection(conn);
            throw new StoragerException(e.getMessage());
       } finally {
            try {
                if (rs != null)
                    rs.close();
           } catch (SQLException e) {
           }
            try {
                if (stmt != null)
                    stmt.close();
            } catch (SQLException e) {
            }
            try {
                if (conn != null)
                    conn.close();
           } catch (SQLException e) {
            }
       }
        // A type with no row gives null rather than an exception, so callers must check for it.
        if (isexist) {
            return relationInfo;
       }
        return null;
   }

    /*
     * Reads and writes rows of CARD_TYPEINFO and CARD_POLICY through pooled JDBC connections. Every
     * public method takes one connection from dbPool and closes it before returning, on success and on
     * failure.
     *
     * dbPool, as described for the methods below:
     * Must be assigned before any method is called. Every method dereferences it first, so leaving
     * it null raises NullPointerException instead of ConnectionException.
     */
    /**
     * Returns the CARD_TYPEINFO row whose CARDTYPE equals cardType, or null when no row matches.
     * If several rows match, each one overwrites info, so the last row read wins.
     */
    public CardTypeInfo getCardTypeInfoExt(int cardType)
            throws StoragerException, ConnectionException {
        // Column order here fixes the getInt/getString indexes below (1 to 28). Inserting or
        // reordering a column shifts every later index.
        String SQL_STRING = " select CARDTYPE,CARDTYPENAME,DAY_VERIFYFAILEDTIME, "
                + "VERIFYFAILED_MAXNUM,CHALLENGENUM,VALIDLENGTH,MAXUSENUM, "
                + "USECHALLENGEVALIDITY,CHALLENGVALIDITY,PWDROWCOUNT,PWDCOLCOUNT, "
                + "ROWSORT,COLSORT,PWDSIZE,ROWSCOPE,COLSCOPE, "
                + "PWDSCOPE ,TYPEMODE,AUTOWINLEN,VERCODELEN,CARDSNPREFIX, "
                + "MANUALWINLEN,SYNCTYPE,TIMEWINLEN,PWDVALIDITY, "
                + "DAY_GETCHALLENGEMAXNUM,TOTAL_GETCHALLENGEMAXNUM,USEGETNEWCHALLENGE from CARD_TYPEINFO where CARDTYPE=?";
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean isexist = false;
        try {
            // Both a SQLException and a null connection become ConnectionException. Nothing has
            // been opened yet, so there is nothing to close on these paths.
            conn = dbPool.getConnection();
        } catch (SQLException ex) {
            throw new ConnectionException(ex.getMessage());
        }
        if (conn == null) {
            throw new ConnectionException("can not Connect to DB");
        }
        long beginTime = System.currentTimeMillis();
        CardTypeInfo info = null;
        try {
            stmt = conn.prepareStatement(SQL_STRING);
            stmt.setInt(1, cardType);
            rs = stmt.executeQuery();

            while (rs.next()) {

                // getInt returns 0 for SQL NULL and getString returns null, so NULL columns reach
                // the entity as 0 or null rather than failing.
                info = new CardTypeInfo(rs.getInt(1), rs.getString(2));
                info.setDayVerifyFaildLimit(rs.getInt(3));
                info.setVerifyFailedMaxNum(rs.getInt(4));
                info.setChallengeNum(rs.getInt(5));
                info.setValidLength(rs.getInt(6));
                info.setMaxUseNum(rs.getInt(7));
                // Flags are stored as integers and only 1 counts as true. Any other stored value,
                // such as 0, 2 or NULL, reads as false. The update methods write 1 or 0 to match.
                info.setUseChallengeValidity(rs.getInt(8) == 1);
                info.setChallengeValidity(rs.getInt(9));
                info.setPwdRowCount(rs.getInt(10));
                info.setPwdColCount(rs.getInt(11));
                info.setRowSort(rs.getInt(12) == 1);
                info.setColSort(rs.getInt(13) == 1);
                info.setPwdSize(rs.getInt(14));
                info.setRowScope(rs.getString(15));
                info.setColScope(rs.getString(16));
                info.setPwdScope(rs.getString(17));
                info.setTypeMode(rs.getString(18));
                info.setAutoWinLen(rs.getInt(19));
                info.setVerCodeLen(rs.getInt(20));
                info.setCardSnPrefix(rs.getString(21));
                info.setManualWinLen(rs.getInt(22));
                info.setSyncType(rs.getInt(23));
                info.setTimeWinLen(rs.getInt(24));
                info.setPwdValidity(rs.getInt(25));
                info.setDayGetChallengeMaxNum(rs.getInt(26));
                info.setTotalGetChallengeMaxNum(rs.getInt(27));
                info.setGetNewChallenge(rs.getInt(28) == 1);
                isexist = true;

            }
        } catch (Exception ex) {
            // Catches Exception, not just SQLException, so a runtime failure in a setter also
            // lands here. Only the message is carried into StoragerException; the original cause
            // is available only in this log entry.
            LoggerUtil.errorlog("getCardTypeInfoExt. ", ex);
            dbPool.closeBadConnection(conn);
            throw new StoragerException(ex.getMessage());
        } finally {
            // Resources close in reverse order of opening. Each close has its own try so a failing
            // close neither skips the next one nor replaces the exception already being thrown.
            try {
                if (rs != null)
                    rs.close();
            } catch (java.sql.SQLException e) {
            }
            try {
                if (stmt != null)
                    stmt.close();
            } catch (java.sql.SQLException e) {
            }
            try {
                if (conn != null)
                    conn.close();
            } catch (java.sql.SQLException e) {
            }
            if (info != null) {
                info.setChallengeValidity((int) (System.currentTimeMillis() - beginTime));
            }
        }
        // isexist is set only inside the loop, so an empty result set returns null and never a
        // half-filled entity.
        if (isexist) {
            return info;
        } else {
            return null;
        }
    }

    /**
     * Same shape as getCardTypeInfoExt, but reads CARD_POLICY keyed by POLICYID. Returns null when
     * no row matches, and the last row wins when several match.
     */
    public PolicyInfo getPolicyInfo(int policyID) throws StoragerException, ConnectionException {
        // Same 28-column layout as the CARD_TYPEINFO query, so the index mapping below must stay
        // identical to it.
        String SQL_STRING = " select POLICYID,POLICYNAME,DAY_VERIFYFAILEDTIME, "
                + "VERIFYFAILED_MAXNUM,CHALLENGENUM,VALIDLENGTH,MAXUSENUM, "
                + "USECHALLENGEVALIDITY,CHALLENGVALIDITY,PWDROWCOUNT,PWDCOLCOUNT, "
                + "ROWSORT,COLSORT,PWDSIZE,ROWSCOPE,COLSCOPE, "
                + "PWDSCOPE ,TYPEMODE,AUTOWINLEN,VERCODELEN,CARDSNPREFIX, "
                + "MANUALWINLEN,SYNCTYPE,TIMEWINLEN,PWDVALIDITY, "
                + "DAY_GETCHALLENGEMAXNUM,TOTAL_GETCHALLENGEMAXNUM,USEGETNEWCHALLENGE from CARD_POLICY where POLICYID=?";
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean isexist = false;
        try {
            conn = dbPool.getConnection();
        } catch (SQLException ex) {
            throw new ConnectionException(ex.getMessage());
        }
        if (conn == null) {
            throw new ConnectionException("can not Connect to DB");
        }
        PolicyInfo info = null;
        try {
            stmt = conn.prepareStatement(SQL_STRING);
            stmt.setInt(1, policyID);
            rs = stmt.executeQuery();

            while (rs.next()) {

                // PolicyInfo is built from POLICYID and POLICYNAME through the same two-argument
                // constructor that CardTypeInfo uses for CARDTYPE and CARDTYPENAME.
                info = new PolicyInfo(rs.getInt(1), rs.getString(2));
                info.setDayVerifyFaildLimit(rs.getInt(3));
                info.setVerifyFailedMaxNum(rs.getInt(4));
                info.setChallengeNum(rs.getInt(5));
                info.setValidLength(rs.getInt(6));
                info.setMaxUseNum(rs.getInt(7));
                info.setUseChallengeValidity(rs.getInt(8) == 1);
                info.setChallengeValidity(rs.getInt(9));
                info.setPwdRowCount(rs.getInt(10));
                info.setPwdColCount(rs.getInt(11));
                info.setRowSort(rs.getInt(12) == 1);
                info.setColSort(rs.getInt(13) == 1);
                info.setPwdSize(rs.getInt(14));
                info.setRowScope(rs.getString(15));
                info.setColScope(rs.getString(16));
                info.setPwdScope(rs.getString(17));
                info.setTypeMode(rs.getString(18));
                info.setAutoWinLen(rs.getInt(19));
                info.setVerCodeLen(rs.getInt(20));
                info.setCardSnPrefix(rs.getString(21));
                info.setManualWinLen(rs.getInt(22));
                info.setSyncType(rs.getInt(23));
                info.setTimeWinLen(rs.getInt(24));
                info.setPwdValidity(rs.getInt(25));
                info.setDayGetChallengeMaxNum(rs.getInt(26));
                info.setTotalGetChallengeMaxNum(rs.getInt(27));
                info.setGetNewChallenge(rs.getInt(28) == 1);
                isexist = true;

            }
        } catch (Exception ex) {
            LoggerUtil.errorlog("getPolicyInfo. ", ex);
            dbPool.closeBadConnection(conn);
            throw new StoragerException(ex.getMessage());
        } finally {
            try {
                if (rs != null)
                    rs.close();
            } catch (java.sql.SQLException e) {
            }
            try {
                if (stmt != null)
                    stmt.close();
            } catch (java.sql.SQLException e) {
            }
            try {
                if (conn != null)
                    conn.close();
            } catch (java.sql.SQLException e) {
            }
        }
        if (isexist) {
            return info;
        } else {
            return null;
        }
    }

    /**
     * Reads the same CARD_POLICY row as getPolicyInfo with the same column mapping.
     */
    public PolicyInfo getPolicyInfoExt(int policyID) throws StoragerException,
            ConnectionException {
        String SQL_STRING = " select POLICYID,POLICYNAME,DAY_VERIFYFAILEDTIME, "
                + "VERIFYFAILED_MAXNUM,CHALLENGENUM,VALIDLENGTH,MAXUSENUM, "
                + "USECHALLENGEVALIDITY,CHALLENGVALIDITY,PWDROWCOUNT,PWDCOLCOUNT, "
                + "ROWSORT,COLSORT,PWDSIZE,ROWSCOPE,COLSCOPE, "
                + "PWDSCOPE ,TYPEMODE,AUTOWINLEN,VERCODELEN,CARDSNPREFIX, "
                + "MANUALWINLEN,SYNCTYPE,TIMEWINLEN,PWDVALIDITY, "
                + "DAY_GETCHALLENGEMAXNUM,TOTAL_GETCHALLENGEMAXNUM,USEGETNEWCHALLENGE from CARD_POLICY where POLICYID=?";
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean isexist = false;
        try {
            conn = dbPool.getConnection();
        } catch (SQLException ex) {
            throw new ConnectionException(ex.getMessage());
        }
        if (conn == null) {
            throw new ConnectionException("can not Connect to DB");
        }
        long beginTime = System.currentTimeMillis();
        PolicyInfo info = null;
        try {
            stmt = conn.prepareStatement(SQL_STRING);
            stmt.setInt(1, policyID);
            rs = stmt.executeQuery();

            while (rs.next()) {

                info = new PolicyInfo(rs.getInt(1), rs.getString(2));
                info.setDayVerifyFaildLimit(rs.getInt(3));
                info.setVerifyFailedMaxNum(rs.getInt(4));
                info.setChallengeNum(rs.getInt(5));
                info.setValidLength(rs.getInt(6));
                info.setMaxUseNum(rs.getInt(7));
                info.setUseChallengeValidity(rs.getInt(8) == 1);
                info.setChallengeValidity(rs.getInt(9));
                info.setPwdRowCount(rs.getInt(10));
                info.setPwdColCount(rs.getInt(11));
                info.setRowSort(rs.getInt(12) == 1);
                info.setColSort(rs.getInt(13) == 1);
                info.setPwdSize(rs.getInt(14));
                info.setRowScope(rs.getString(15));
                info.setColScope(rs.getString(16));
                info.setPwdScope(rs.getString(17));
                info.setTypeMode(rs.getString(18));
                info.setAutoWinLen(rs.getInt(19));
                info.setVerCodeLen(rs.getInt(20));
                info.setCardSnPrefix(rs.getString(21));
                info.setManualWinLen(rs.getInt(22));
                info.setSyncType(rs.getInt(23));
                info.setTimeWinLen(rs.getInt(24));
                info.setPwdValidity(rs.getInt(25));
                info.setDayGetChallengeMaxNum(rs.getInt(26));
                info.setTotalGetChallengeMaxNum(rs.getInt(27));
                info.setGetNewChallenge(rs.getInt(28) == 1);
                isexist = true;

            }
        } catch (Exception ex) {
            LoggerUtil.errorlog("getPolicyInfoExt. ", ex);
            dbPool.closeBadConnection(conn);
            throw new StoragerException(ex.getMessage());
        } finally {
            try {
                if (rs != null)
                    rs.close();
            } catch (java.sql.SQLException e) {
            }
            try {
                if (stmt != null)
                    stmt.close();
            } catch (java.sql.SQLException e) {
            }
            try {
                if (conn != null)
                    conn.close();
            } catch (java.sql.SQLException e) {
            }
            if (info != null) {
                info.setChallengeValidity((int) (System.currentTimeMillis() - beginTime));
            }
        }
        if (isexist) {
            return info;
        } else {
            return null;
        }
    }


    /**
     * Overwrites every listed column of the CARD_TYPEINFO row selected by cardType with values
     * from cardTypeInfo. The update count is not checked, so a cardType with no row completes
     * without error and changes nothing.
     */
    public void updateCardTypeInfo(CardTypeInfo cardTypeInfo, int cardType) throws StoragerException, DataException,
            ConnectionException {

        Connection conn = null;
        PreparedStatement stmt = null;
        String SQL_STRING = "";
        try {
            conn = dbPool.getConnection();
        } catch (SQLException ex) {
            throw new ConnectionException(ex.getMessage());
        }
        // The connection is obtained before the argument check below.
        if (conn == null) {
            throw new ConnectionException("can not Connect to DB");
        }
        if (cardTypeInfo == null) {
            throw new DataException("cardTypeInfo is null");
        }
        try {
            // CARDTYPE is both set and used as the key. The row found by the cardType argument
            // takes the id from the entity, so with getCardType() = 5 and cardType = 3, row 3
            // becomes row 5. ALGID is written here but is not read back by getCardTypeInfoExt.
            SQL_STRING = " update CARD_TYPEINFO set  CARDTYPE=?,CARDTYPENAME=?,DAY_VERIFYFAILEDTIME=?, "
                    + "VERIFYFAILED_MAXNUM=?,CHALLENGENUM=?,VALIDLENGTH=?,MAXUSENUM=?, "
                    + "USECHALLENGEVALIDITY=?,CHALLENGVALIDITY=?,PWDROWCOUNT=?,PWDCOLCOUNT=?, "
                    + "ROWSORT=?,COLSORT=?,PWDSIZE=?,ROWSCOPE=?,COLSCOPE=?, "
                    + "PWDSCOPE=? ,TYPEMODE=?,AUTOWINLEN=? ,VERCODELEN=? ,CARDSNPREFIX=?, "
                    + "MANUALWINLEN=?,SYNCTYPE=?,TIMEWINLEN=?,PWDVALIDITY=?,  "
                    + "DAY_GETCHALLENGEMAXNUM=?,TOTAL_GETCHALLENGEMAXNUM=?,USEGETNEWCHALLENGE=?,ALGID=? where CARDTYPE=?";
            stmt = conn.prepareStatement(SQL_STRING);
            // Placeholders 1 to 28 follow the same column order as the select in
            // getCardTypeInfoExt. 29 is ALGID and 30 is the WHERE key.
            stmt.setInt(1, cardTypeInfo.getCardType());
            stmt.setString(2, cardTypeInfo.getCardTypeName());
            stmt.setInt(3, cardTypeInfo.getDayVerifyFaildLimit());
            stmt.setInt(4, cardTypeInfo.getVerifyFailedMaxNum());
            stmt.setInt(5, cardTypeInfo.getChallengeNum());
            stmt.setInt(6, cardTypeInfo.getValidLength());
            stmt.setInt(7, cardTypeInfo.getMaxUseNum());
            stmt.setInt(8, cardTypeInfo.isUseChallengeValidity() ? 1 : 0);
            stmt.setInt(9, cardTypeInfo.getChallengeValidity());
            stmt.setInt(10, cardTypeInfo.getPwdRowCount());
            stmt.setInt(11, cardTypeInfo.getPwdColCount());
            stmt.setInt(12, cardTypeInfo.isRowSort() ? 1 : 0);
            stmt.setInt(13, cardTypeInfo.isColSort() ? 1 : 0);
            stmt.setInt(14, cardTypeInfo.getPwdSize());
            stmt.setString(15, cardTypeInfo.getRowScope());
            stmt.setString(16, cardTypeInfo.getColScope());
            stmt.setString(17, cardTypeInfo.getPwdScope());
            stmt.setString(18, cardTypeInfo.getTypeMode());
            stmt.setInt(19, cardTypeInfo.getAutoWinLen());
            stmt.setInt(20, cardTypeInfo.getVerCodeLen());
            stmt.setString(21, cardTypeInfo.getCardSnPrefix());
            stmt.setInt(22, cardTypeInfo.getManualWinLen());
            stmt.setInt(23, cardTypeInfo.getSyncType());
            stmt.setInt(24, cardTypeInfo.getTimeWinLen());
            stmt.setInt(25, cardTypeInfo.getPwdValidity());
            stmt.setInt(26, cardTypeInfo.getDayGetChallengeMaxNum());
            stmt.setInt(27, cardTypeInfo.getTotalGetChallengeMaxNum());
            stmt.setInt(28, cardTypeInfo.isGetNewChallenge() ? 1 : 0);
            stmt.setInt(29, cardTypeInfo.getAlgID());

            // The key comes from the argument, not from the entity, which allows the renumbering
            // described above.
            stmt.setInt(30, cardType);
            stmt.execute();
        } catch (Exception e) {
            LoggerUtil.errorlog("updateCardTypeInfo. ", e);
            // On failure the connection goes to closeBadConnection and is still passed to close in
            // the finally block.
            dbPool.closeBadConnection(conn);
            throw new StoragerException(e.getMessage());
        } finally {
            try {
                if (stmt != null)
                    stmt.close();
            } catch (java.sql.SQLException e) {
            }
            try {
                if (conn != null)
                    conn.close();
            } catch (java.sql.SQLException e) {
            }
        }
    }

    /**
     * Overwrites the CARD_POLICY row selected by policyID. As with updateCardTypeInfo, no matching
     * row means a silent no-op.
     */
    public void updatePolicyInfo(PolicyInfo policyInfo, int policyID) throws StoragerException, DataException,
            ConnectionException {

        Connection conn = null;
        PreparedStatement stmt = null;
        String SQL_STRING = "";
        try {
            conn = dbPool.getConnection();
        } catch (SQLException ex) {
            throw new ConnectionException(ex.getMessage());
        }
        if (conn == null) {
            throw new ConnectionException("can not Connect to DB");
        }
        if (policyInfo == null) {
            throw new DataException("cardTypeInfo is null");
        }
        try {
            // Unlike the CARD_TYPEINFO update, this one has no ALGID column. It has 29
            // placeholders, and the 29th is the WHERE key.
            SQL_STRING = " update CARD_POLICY set  POLICYID=?,POLICYNAME=?,DAY_VERIFYFAILEDTIME=?, "
                    + "VERIFYFAILED_MAXNUM=?,CHALLENGENUM=?,VALIDLENGTH=?,MAXUSENUM=?, "
                    + "USECHALLENGEVALIDITY=?,CHALLENGVALIDITY=?,PWDROWCOUNT=?,PWDCOLCOUNT=?, "
                    + "ROWSORT=?,COLSORT=?,PWDSIZE=?,ROWSCOPE=?,COLSCOPE=?, "
                    + "PWDSCOPE=? ,TYPEMODE=?,AUTOWINLEN=? ,VERCODELEN=? ,CARDSNPREFIX=?, "
                    + "MANUALWINLEN=?,SYNCTYPE=?,TIMEWINLEN=?,PWDVALIDITY=?,  "
                    + "DAY_GETCHALLENGEMAXNUM=?,TOTAL_GETCHALLENGEMAXNUM=?,USEGETNEWCHALLENGE=? where POLICYID=?";
            stmt = conn.prepareStatement(SQL_STRING);
            // POLICYID and POLICYNAME are filled from getCardType() and getCardTypeName(), the
            // same accessors whose values the read methods pass into the PolicyInfo constructor.
            stmt.setInt(1, policyInfo.getCardType());
            stmt.setString(2, policyInfo.getCardTypeName());
            stmt.setInt(3, policyInfo.getDayVerifyFaildLimit());
            stmt.setInt(4, policyInfo.getVerifyFailedMaxNum());
            stmt.setInt(5, policyInfo.getChallengeNum());
            stmt.setInt(6, policyInfo.getValidLength());
            stmt.setInt(7, policyInfo.getMaxUseNum());
            stmt.setInt(8, policyInfo.isUseChallengeValidity() ? 1 : 0);
            stmt.setInt(9, policyInfo.getChallengeValidity());
            stmt.setInt(10, policyInfo.getPwdRowCount());
            stmt.setInt(11, policyInfo.getPwdColCount());
            stmt.setInt(12, policyInfo.isRowSort() ? 1 : 0);
            stmt.setInt(13, policyInfo.isColSort() ? 1 : 0);
            stmt.setInt(14, policyInfo.getPwdSize());
            stmt.setString(15, policyInfo.getRowScope());
            stmt.setString(16, policyInfo.getColScope());
            stmt.setString(17, policyInfo.getPwdScope());
            stmt.setString(18, policyInfo.getTypeMode());
            stmt.setInt(19, policyInfo.getAutoWinLen());
            stmt.setInt(20, policyInfo.getVerCodeLen());
            stmt.setString(21, policyInfo.getCardSnPrefix());
            stmt.setInt(22, policyInfo.getManualWinLen());
            stmt.setInt(23, policyInfo.getSyncType());
            stmt.setInt(24, policyInfo.getTimeWinLen());
            stmt.setInt(25, policyInfo.getPwdValidity());
            stmt.setInt(26, policyInfo.getDayGetChallengeMaxNum());
            stmt.setInt(27, policyInfo.getTotalGetChallengeMaxNum());
            stmt.setInt(28, policyInfo.isGetNewChallenge() ? 1 : 0);
            // The key comes from the argument, so a different id in policyInfo renumbers the row,
            // as in updateCardTypeInfo.
            stmt.setInt(29, policyID);
            stmt.execute();
        } catch (Exception e) {
            LoggerUtil.errorlog("updatePolicyInfo. ", e);
            dbPool.closeBadConnection(conn);
            throw new StoragerException(e.getMessage());
        } finally {
            try {
                if (stmt != null)
                    stmt.close();
            } catch (java.sql.SQLException e) {
            }
            try {
                if (conn != null)
                    conn.close();
            } catch (java.sql.SQLException e) {
            }
        }
    }

    /*
     * This class reads and writes card type, policy and revoke-plan rows. Each public method takes its
     * own connection from dbPool and closes it before returning. Failures are logged and rethrown as
     * StoragerException. A connection that cannot be obtained, or that comes back null, is reported as
     * a ConnectionException.
     *
     * dbPool, as described for the methods below:
     * The field starts as null, and every method calls it first, so it must be assigned before any
     * method is used.
     */
	// Card TypeInfo

	public void saveCardTypeInfo(CardTypeInfo cardTypeInfo)
			throws StoragerException, DataException, ConnectionException {
		Connection conn = null;
		PreparedStatement stmt = null;
		String SQL_STRING = "";
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}

		// The pool may return null instead of throwing, so both cases are turned into a
		// ConnectionException.
		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}

		if (cardTypeInfo == null) {
			throw new DataException("cardconfigureinfo is null");
		}

		try {
			// There are 29 placeholders, and the setter indexes below must follow this column
			// order exactly. Inserting a column means renumbering every later setter.
			SQL_STRING = " insert into CARD_TYPEINFO( CARDTYPE, CARDTYPENAME, DAY_VERIFYFAILEDTIME, "
					+ "VERIFYFAILED_MAXNUM, CHALLENGENUM, VALIDLENGTH, MAXUSENUM, "
					+ "USECHALLENGEVALIDITY, CHALLENGVALIDITY, "
					+ "PWDROWCOUNT, PWDCOLCOUNT, ROWSORT, COLSORT, PWDSIZE, "
					+ "ROWSCOPE, COLSCOPE, PWDSCOPE,"
					+ "TYPEMODE,AUTOWINLEN,VERCODELEN,CARDSNPREFIX, MANUALWINLEN,SYNCTYPE,TIMEWINLEN,PWDVALIDITY, "
					+ "DAY_GETCHALLENGEMAXNUM,TOTAL_GETCHALLENGEMAXNUM,USEGETNEWCHALLENGE,ALGID) "
					+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			stmt = conn.prepareStatement(SQL_STRING);
			stmt.setInt(1, cardTypeInfo.getCardType());
			stmt.setString(2, cardTypeInfo.getCardTypeName());
			stmt.setInt(3, cardTypeInfo.getDayVerifyFaildLimit());
			stmt.setInt(4, cardTypeInfo.getVerifyFailedMaxNum());
			stmt.setInt(5, cardTypeInfo.getChallengeNum());
			stmt.setInt(6, cardTypeInfo.getValidLength());
			stmt.setInt(7, cardTypeInfo.getMaxUseNum());
			// Boolean flags are stored as 1 for true and 0 for false, here and in the other flag
			// columns.
			stmt.setInt(8, cardTypeInfo.isUseChallengeValidity() ? 1 : 0);
			stmt.setInt(9, cardTypeInfo.getChallengeValidity());
			stmt.setInt(10, cardTypeInfo.getPwdRowCount());
			stmt.setInt(11, cardTypeInfo.getPwdColCount());
			stmt.setInt(12, cardTypeInfo.isRowSort() ? 1 : 0);
			stmt.setInt(13, cardTypeInfo.isColSort() ? 1 : 0);
			stmt.setInt(14, cardTypeInfo.getPwdSize());
			stmt.setString(15, cardTypeInfo.getRowScope());
			stmt.setString(16, cardTypeInfo.getColScope());
			stmt.setString(17, cardTypeInfo.getPwdScope());

			stmt.setString(18, cardTypeInfo.getTypeMode());
			stmt.setInt(19, cardTypeInfo.getAutoWinLen());
			stmt.setInt(20, cardTypeInfo.getVerCodeLen());
			stmt.setString(21, cardTypeInfo.getCardSnPrefix());
			stmt.setInt(22, cardTypeInfo.getManualWinLen());
			stmt.setInt(23, cardTypeInfo.getSyncType());
			stmt.setInt(24, cardTypeInfo.getTimeWinLen());
			stmt.setInt(25, cardTypeInfo.getPwdValidity());

			stmt.setInt(26, cardTypeInfo.getDayGetChallengeMaxNum());
			stmt.setInt(27, cardTypeInfo.getTotalGetChallengeMaxNum());
			stmt.setInt(28, cardTypeInfo.isGetNewChallenge() ? 1 : 0);
			stmt.setInt(29, cardTypeInfo.getAlgID());

			stmt.execute();
		} catch (Exception e) {
			// Any failure, including a null getter result passed where an int is expected, is
			// logged and rethrown as a StoragerException carrying only the message text.
			LoggerUtil.errorlog("saveCardTypeInfo. ", e);
			// The connection is handed back as bad before the finally block also calls close on
			// it.
			dbPool.closeBadConnection(conn);
			throw new StoragerException(e.getMessage());
		} finally {
			// Close failures are swallowed so they cannot replace the result or the exception
			// already produced.
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException e) {
			}
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {
			}

		}
	}

	public void savePolicyInfo(PolicyInfo policyInfo)
			throws StoragerException, DataException, ConnectionException {
		Connection conn = null;
		PreparedStatement stmt = null;
		String SQL_STRING = "";
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}

		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}

		if (policyInfo == null) {
			throw new DataException("policyconfigureinfo is null");
		}

		try {
			// This statement has 28 placeholders, one fewer than CARD_TYPEINFO, because there is
			// no ALGID column. The setter indexes must follow the column order exactly.
			SQL_STRING = " insert into CARD_POLICY( POLICYID, POLICYNAME, DAY_VERIFYFAILEDTIME, "
					+ "VERIFYFAILED_MAXNUM, CHALLENGENUM, VALIDLENGTH, MAXUSENUM, "
					+ "USECHALLENGEVALIDITY, CHALLENGVALIDITY, "
					+ "PWDROWCOUNT, PWDCOLCOUNT, ROWSORT, COLSORT, PWDSIZE, "
					+ "ROWSCOPE, COLSCOPE, PWDSCOPE,"
					+ "TYPEMODE,AUTOWINLEN,VERCODELEN,CARDSNPREFIX, MANUALWINLEN,SYNCTYPE,TIMEWINLEN,PWDVALIDITY, "
					+ "DAY_GETCHALLENGEMAXNUM,TOTAL_GETCHALLENGEMAXNUM,USEGETNEWCHALLENGE) "
					+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			stmt = conn.prepareStatement(SQL_STRING);
			// POLICYID is filled from getCardType and POLICYNAME from getCardTypeName, so a
			// PolicyInfo carries its policy id in the card type field.
			stmt.setInt(1, policyInfo.getCardType());
			stmt.setString(2, policyInfo.getCardTypeName());
			stmt.setInt(3, policyInfo.getDayVerifyFaildLimit());
			stmt.setInt(4, policyInfo.getVerifyFailedMaxNum());
			stmt.setInt(5, policyInfo.getChallengeNum());
			stmt.setInt(6, policyInfo.getValidLength());
			stmt.setInt(7, policyInfo.getMaxUseNum());
			stmt.setInt(8, policyInfo.isUseChallengeValidity() ? 1 : 0);
			stmt.setInt(9, policyInfo.getChallengeValidity());
			stmt.setInt(10, policyInfo.getPwdRowCount());
			stmt.setInt(11, policyInfo.getPwdColCount());
			stmt.setInt(12, policyInfo.isRowSort() ? 1 : 0);
			stmt.setInt(13, policyInfo.isColSort() ? 1 : 0);
			stmt.setInt(14, policyInfo.getPwdSize());
			stmt.setString(15, policyInfo.getRowScope());
			stmt.setString(16, policyInfo.getColScope());
			stmt.setString(17, policyInfo.getPwdScope());

			stmt.setString(18, policyInfo.getTypeMode());
			stmt.setInt(19, policyInfo.getAutoWinLen());
			stmt.setInt(20, policyInfo.getVerCodeLen());
			stmt.setString(21, policyInfo.getCardSnPrefix());
			stmt.setInt(22, policyInfo.getManualWinLen());
			stmt.setInt(23, policyInfo.getSyncType());
			stmt.setInt(24, policyInfo.getTimeWinLen());
			stmt.setInt(25, policyInfo.getPwdValidity());

			stmt.setInt(26, policyInfo.getDayGetChallengeMaxNum());
			stmt.setInt(27, policyInfo.getTotalGetChallengeMaxNum());
			stmt.setInt(28, policyInfo.isGetNewChallenge() ? 1 : 0);

			stmt.execute();
		} catch (Exception e) {
			LoggerUtil.errorlog("savePolicyInfo. ", e);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(e.getMessage());
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException e) {
			}
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {
			}

		}
	}

	public void deleteCardTypeInfo(int cardType) throws StoragerException,
			DataException, ConnectionException {
		Connection conn = null;
		PreparedStatement stmt = null;
		String SQL_STRING = "";
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}

		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}

		try {
			// Deleting a card type that does not exist affects no rows and reports no error.
			SQL_STRING = " delete from  CARD_TYPEINFO where CARDTYPE=?";
			stmt = conn.prepareStatement(SQL_STRING);
			stmt.setInt(1, cardType);
			stmt.execute();
		} catch (Exception e) {
			LoggerUtil.errorlog("deleteCardTypeInfo. ", e);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(e.getMessage());
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException e) {
			}
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {
			}

		}
	}

	public void deletePolicyInfo(int policyID) throws StoragerException,
			DataException, ConnectionException {
		Connection conn = null;
		PreparedStatement stmt = null;
		String SQL_STRING = "";
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}

		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}

		try {
			// A missing policy id deletes nothing and reports no error.
			SQL_STRING = " delete from  CARD_POLICY where POLICYID=?";
			stmt = conn.prepareStatement(SQL_STRING);
			stmt.setInt(1, policyID);
			stmt.execute();
		} catch (Exception e) {
			LoggerUtil.errorlog("deletePolicyInfo. ", e);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(e.getMessage());
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException e) {
			}
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {
			}

		}
	}

	// plan

	public CardPlanRevoke[] getCardPlanRevoke() throws StoragerException,
			ConnectionException {
		Connection conn = null;
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}
		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}
		// The empty-array default is only returned if the read succeeds. On failure the method
		// throws.
		CardPlanRevoke[] cprs = new CardPlanRevoke[0];
		try {
			cprs = getCardPlanRevoke(conn);
		} catch (Exception ex) {
			LoggerUtil.errorlog("getCardPlanRevoke. ", ex);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(ex.getMessage());
		} finally {
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {
			}
		}
		return cprs;

	}

	/**
	 * This method uses the caller's connection and never closes it, so the caller owns it. Rows
	 * come back sorted by PLANTIME, then PLANID, and an empty table gives a zero-length array, not
	 * null.
	 */
	protected CardPlanRevoke[] getCardPlanRevoke(Connection conn)
			throws Exception {
		String SQL_STRING = " select PLANID,STARTCONDITION,ENDCONDITION,PLANTYPE, "
				+ "PLANTIME,PLANSTATUS,CARDTYPE,ADMINNAME,OPTIME,MESSAGE "
				+ "from CARD_PLANREVOKE " 
				+ "order by PLANTIME, PLANID";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Vector vector = new Vector();
		try {
			stmt = conn.prepareStatement(SQL_STRING);
			rs = stmt.executeQuery();
			while (rs.next()) {
				CardPlanRevoke c1 = new CardPlanRevoke();
				c1.setPlanId(rs.getInt(1));
				// The same NULL and fraction rules apply as in the single-row lookup. One bad row
				// fails the whole list instead of being skipped.
				c1.setStartCondition(rs.getBigDecimal(2).toBigInteger());
				c1.setEndCondition(rs.getBigDecimal(3).toBigInteger());
				c1.setPlanType(rs.getInt(4));
				c1.setPlanTime(rs.getLong(5));
				c1.setPlanStatus(rs.getInt(6));
				c1.setCardType(rs.getInt(7));
				c1.setAdminName(rs.getString(8));
				c1.setOpTime(rs.getLong(9));
				c1.setMessage(rs.getString(10));
				vector.addElement(c1);
			}
		} catch (Exception e) {
			LoggerUtil.errorlog("getCardPlanRevoke. ", e);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(e.getMessage());
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception e) {
				}
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception e) {
				}
			}
		}
		CardPlanRevoke[] cprs = new CardPlanRevoke[vector.size()];
		for (int i = 0; i < cprs.length; i++) {
			cprs[i] = (CardPlanRevoke) vector.elementAt(i);
		}
		return cprs;
	}

	/**
	 * This method returns a single plan by id. It takes and closes its own connection.
	 */
	public CardPlanRevoke getCardPlanRevoke(int planrevokeid)
			throws StoragerException, ConnectionException {
		String SQL_STRING = " select PLANID,STARTCONDITION,ENDCONDITION,PLANTYPE, "
				+ "PLANTIME,PLANSTATUS,CARDTYPE,ADMINNAME,OPTIME,MESSAGE "
				+ "from CARD_PLANREVOKE WHERE PLANID=?";
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}
		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}
		CardPlanRevoke c1 = null;
		try {
			stmt = conn.prepareStatement(SQL_STRING);
			stmt.setInt(1, planrevokeid);
			rs = stmt.executeQuery();
			// If several rows share the PLANID, the loop keeps only the last one read. If none
			// match, c1 stays null and null is returned rather than an exception.
			while (rs.next()) {
				c1 = new CardPlanRevoke();
				c1.setPlanId(rs.getInt(1));
				// getBigDecimal returns null for a SQL NULL, so a NULL in STARTCONDITION or
				// ENDCONDITION raises an exception here and the lookup fails. toBigInteger drops
				// any fraction, for example 12.9 becomes 12.
				c1.setStartCondition(rs.getBigDecimal(2).toBigInteger());
				c1.setEndCondition(rs.getBigDecimal(3).toBigInteger());
				c1.setPlanType(rs.getInt(4));
				c1.setPlanTime(rs.getLong(5));
				c1.setPlanStatus(rs.getInt(6));
				c1.setCardType(rs.getInt(7));
				c1.setAdminName(rs.getString(8));
				c1.setOpTime(rs.getLong(9));
				c1.setMessage(rs.getString(10));
			}
			return c1;
		} catch (Exception ex) {
			LoggerUtil.errorlog("getCardPlanRevoke. ", ex);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(ex.getMessage());
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (SQLException e) {
			}
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException e) {
			}
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {
			}
		}
	}

	/**
	 * Every column except PLANID is overwritten, so null fields in the object replace the stored
	 * values.
	 */
	public void updateCardPlanRevoke(CardPlanRevoke cardplanrevoke, int planid)
			throws StoragerException, DataException, ConnectionException {
		Connection conn = null;
		PreparedStatement stmt = null;
		String SQL_STRING = "";
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}

		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}

		if (cardplanrevoke == null) {
			throw new DataException("cardplanrevoke is null");
		}

		try {
			SQL_STRING = " update CARD_PLANREVOKE set STARTCONDITION=?,ENDCONDITION=?, "
					+ "PLANTYPE=?,PLANTIME=?,PLANSTATUS=?,CARDTYPE=?,ADMINNAME=?, "
					+ "OPTIME=?,MESSAGE=? where PLANID=?";
			stmt = conn.prepareStatement(SQL_STRING);

			// new BigDecimal(BigInteger) throws on a null condition, which surfaces as a
			// StoragerException.
			stmt.setBigDecimal(1, new BigDecimal(cardplanrevoke
					.getStartCondition()));
			stmt.setBigDecimal(2, new BigDecimal(cardplanrevoke
					.getEndCondition()));
			stmt.setInt(3, cardplanrevoke.getPlanType());
			stmt.setLong(4, cardplanrevoke.getPlanTime());
			stmt.setInt(5, cardplanrevoke.getPlanStatus());
			stmt.setInt(6, cardplanrevoke.getCardType());
			stmt.setString(7, cardplanrevoke.getAdminName());
			stmt.setLong(8, cardplanrevoke.getOpTime());
			stmt.setString(9, cardplanrevoke.getMessage());
			// The row to change is chosen by the planid argument, not by the object's own plan id.
			// An id that matches no row updates nothing and raises no error.
			stmt.setInt(10, planid);
			stmt.execute();
		} catch (Exception e) {
			LoggerUtil.errorlog("updateCardPlanRevoke. ", e);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(e.getMessage());
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException e) {
			}
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {
			}

		}
	}

	public void saveCardPlanRevoke(CardPlanRevoke cardplanrevoke)
			throws StoragerException, DataException, ConnectionException {
		Connection conn = null;
		PreparedStatement stmt = null;
		String SQL_STRING = "";
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}

		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}

		if (cardplanrevoke == null) {
			throw new DataException("cardplanrevoke is null");
		}

		try {
			// PLANID is not in the column list, so this insert never sets it from the object.
			SQL_STRING = " insert into CARD_PLANREVOKE(STARTCONDITION, ENDCONDITION,PLANTYPE,PLANTIME,"
					+ "PLANSTATUS,CARDTYPE, ADMINNAME,OPTIME,MESSAGE) values(?,?,?,?,?,?,?,?,?)";
			stmt = conn.prepareStatement(SQL_STRING);

			stmt.setBigDecimal(1, new BigDecimal(cardplanrevoke
					.getStartCondition()));
			stmt.setBigDecimal(2, new BigDecimal(cardplanrevoke
					.getEndCondition()));
			stmt.setInt(3, cardplanrevoke.getPlanType());
			stmt.setLong(4, cardplanrevoke.getPlanTime());
			stmt.setInt(5, cardplanrevoke.getPlanStatus());
			stmt.setInt(6, cardplanrevoke.getCardType());
			stmt.setString(7, cardplanrevoke.getAdminName());
			stmt.setLong(8, cardplanrevoke.getOpTime());
			stmt.setString(9, cardplanrevoke.getMessage());
			stmt.execute();
		} catch (Exception e) {
			LoggerUtil.errorlog("saveCardPlanRevoke. ", e);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(e.getMessage());
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException e) {
			}
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {
			}

		}
	}

	/**
	 * All rows are inserted with a single statement and a single commit, in array order.
	 */
	public void saveCardPlanRevoke(CardPlanRevoke[] cardplanrevokes)
			throws StoragerException, DataException, ConnectionException {
		Connection conn = null;
		PreparedStatement stmt = null;
		String SQL_STRING = "";
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}

		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}

		// An empty array is rejected the same way as null, with the same message, so a caller
		// cannot tell the two apart from the exception text.
		if ((cardplanrevokes == null) || (cardplanrevokes.length == 0)) {
			throw new DataException("cardplanrevoke is null");
		}

		try {
			SQL_STRING = " insert into CARD_PLANREVOKE(STARTCONDITION, ENDCONDITION,PLANTYPE,PLANTIME,"
					+ "PLANSTATUS,CARDTYPE, ADMINNAME,OPTIME,MESSAGE) values(?,?,?,?,?,?,?,?,?)";
			// Autocommit is turned off so that every row in the batch is committed together or, on
			// any failure, rolled back together. A null element or a null start or end condition
			// fails the whole batch rather than skipping that row.
			conn.setAutoCommit(false);
			stmt = conn.prepareStatement(SQL_STRING);
			for (int i = 0; i < cardplanrevokes.length; i++) {
				CardPlanRevoke cardplanrevoke = cardplanrevokes[i];
				stmt.setBigDecimal(1, new BigDecimal(cardplanrevoke
						.getStartCondition()));
				stmt.setBigDecimal(2, new BigDecimal(cardplanrevoke
						.getEndCondition()));
				stmt.setInt(3, cardplanrevoke.getPlanType());
				stmt.setLong(4, cardplanrevoke.getPlanTime());
				stmt.setInt(5, cardplanrevoke.getPlanStatus());
				stmt.setInt(6, cardplanrevoke.getCardType());
				stmt.setString(7, cardplanrevoke.getAdminName());
				stmt.setLong(8, cardplanrevoke.getOpTime());
				stmt.setString(9, cardplanrevoke.getMessage());
				stmt.addBatch();
			}
			stmt.executeBatch();
			conn.commit();
		} catch (Exception e) {
			try {
				conn.rollback();
			} catch (Exception ex) {
			}
			LoggerUtil.errorlog("saveCardPlanRevoke. ", e);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(e.getMessage());
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException e) {
			}
			try {
				if (conn != null) {
					// Autocommit is switched back on before close, so the connection does not
					// leave this method still in manual-commit mode.
					conn.setAutoCommit(true);
					conn.close();
				}
			} catch (SQLException e) {
			}
		}
	}

    /*
     * Data access for the card tables. Every public method borrows its own connection from dbPool and
     * hands it back by closing it in finally. Pool failures surface as ConnectionException, and any
     * other failure as StoragerException carrying only the message.
     */
	/**
	 * 删除
	 */
	public void deleteCardPlanRevoke(int planid) throws StoragerException,

	DataException, ConnectionException {

		Connection conn = null;
		PreparedStatement stmt = null;

		String SQL_STRING = "";
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}
		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}

		try {
			// A planid with no matching row is not an error; nothing is deleted.
			SQL_STRING = " delete from CARD_PLANREVOKE where PLANID=?";
			stmt = conn.prepareStatement(SQL_STRING);
			stmt.setInt(1, planid);
			stmt.execute();

		} catch (Exception e) {
			LoggerUtil.errorlog("deleteCardPlanRevoke. ", e);
			// The connection is reported to the pool as bad before the error is rethrown.
			dbPool.closeBadConnection(conn);
			throw new StoragerException(e.getMessage());
		} finally {

			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException e) {
			}
			try {
				if (conn != null)
					conn.close();
			} catch (SQLException e) {
			}
		}
	}

	/**
	 * 取消（状态置为4）
	 */
	public void cancleCardPlanRevoke(int planid) throws StoragerException,

	DataException, ConnectionException {

		Connection conn = null;
		PreparedStatement stmt = null;

		String SQL_STRING = "";
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}
		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}

		try {
			// Status 4 marks the plan as cancelled. An unknown planid updates no row and returns
			// normally.
			SQL_STRING = " update CARD_PLANREVOKE set PLANSTATUS=? where PLANID=?";
			stmt = conn.prepareStatement(SQL_STRING);
			stmt.setInt(1, 4);
			stmt.setInt(2, planid);
			stmt.execute();

		} catch (Exception e) {
			LoggerUtil.errorlog("cancleCardPlanRevoke. ", e);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(e.getMessage());
		} finally {

			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException e) {
			}
			try {
				if (conn != null)
					conn.close();
			} catch (SQLException e) {
			}
		}
	}

	/**
	 * 根据卡类型获取有效的卡
	 * 
	 * @param cardtypeid
	 * @return
	 * @throws StoragerException
	 * @throws ConnectionException
	 */
	public CardDetailInfo getNewMobileCard(int cardtypeid)

			throws StoragerException, ConnectionException {

		Connection conn = null;

		PreparedStatement stmt = null;

		ResultSet rs = null;
		CardDetailInfo c1 = null;

		boolean isexist = false;

		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {

			throw new ConnectionException(ex.getMessage());
		}

		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}
		try {
			// Zero means no card has been claimed yet. The loop ends once the conditional update
			// changes a row, or breaks out when no free card is left.
			int num = 0;

			// retry until a free card is claimed, in case another caller took it first
			while (num == 0) {
				isexist = false;
				String SQL_STRING = " select PWDROWCOUNT,"
						+ "PWDCOLCOUNT,ROWTITLE,COLTITLE,GENERATETIME,CARDSTATUS,"
						+ "REVOKEDTIME, CARDTYPE,CARDPWD,KEYID,CARDSN,SEED "
						+ " from CARD_INFO where CARDSTATUS=0 and CARDTYPE=? ";

				stmt = conn.prepareStatement(SQL_STRING);

				stmt.setInt(1, cardtypeid);

				// Only the first free card of this type is read. Which row comes first is left to
				// the database.
				stmt.setMaxRows(1);

				rs = stmt.executeQuery();

				if (rs.next()) {
					BigInteger cardsn = rs.getBigDecimal(11)
							.toBigInteger();
					c1 = new CardDetailInfo(cardsn);
					c1.setPwdRowCount(rs.getInt(1));
					c1.setPwdColCount(rs.getInt(2));
					c1.setRowTitle(rs.getString(3));
					c1.setColTitle(rs.getString(4));
					c1.setGenerateTime(rs.getLong(5));
					c1.setCardStatus(rs.getInt(6));
					c1.setRevokeTime(rs.getLong(7));
					c1.setCardType(rs.getInt(8));
					c1.setCardPwd(rs.getString(9));
					c1.setKeyid(rs.getInt(10));
					c1.setSeed(rs.getString(12));
					isexist = true;
				}
				rs.close();
				rs = null;

				// With no free card left the loop stops and the method returns null instead of
				// throwing.
				if (!isexist)
					break;
				stmt.close();
				// The extra CARDSTATUS=0 condition makes the claim conditional. If another caller
				// already took this card, no row changes and num stays 0, so a fresh free card is
				// selected.
				SQL_STRING = "update CARD_INFO set CARDSTATUS=1 where CARDSN=? and CARDSTATUS=0";
				stmt = conn.prepareStatement(SQL_STRING);
				stmt.setBigDecimal(1, new BigDecimal(c1.getCardSN()));
				// Affected row count. 1 means this caller now owns the card, and 0 means it lost
				// the race.
				num = stmt.executeUpdate();
				stmt.close();
				stmt = null;

				// Keeps the returned object in step with the row just updated to 1.
				c1.setCardStatus(1);
			}
		} catch (Exception ex) {
			LoggerUtil.errorlog("getNewMobileCard. ", ex);
			dbPool.closeBadConnection(conn);
			// Cleared so the finally block does not also close a connection already handed to
			// closeBadConnection.
			conn = null;
			throw new StoragerException(ex.getMessage());
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (SQLException e) {
			}

			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException e) {
			}
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {
			}
		}

		// Only true when a row was read and claimed. An empty pool of free cards yields null.
		if (isexist)

			return c1;

		return null;

	}

	/**
	 * 获取最大卡号
	 * 
	 * @param cardtype
	 * @return
	 * @throws StoragerException
	 * @throws ConnectionException
	 */
	public BigInteger getMaxCardSnFromCardInfo(int cardtype) throws StoragerException, ConnectionException {
		// max() returns one row holding NULL when the type has no cards, so the result stays 0 in
		// that case.
		BigInteger maxSn = BigInteger.valueOf(0);
		String SQL_STRING = "select max(CARDSN) from CARD_INFO where CARDTYPE=?";
		Connection conn = null;

		PreparedStatement stmt = null;

		ResultSet rs = null;
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {

			throw new ConnectionException(ex.getMessage());
		}

		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}
		try {
			stmt = conn.prepareStatement(SQL_STRING);
			stmt.setInt(1, cardtype);
			rs = stmt.executeQuery();
			if (rs.next()) {
				// For example, card numbers 5, 9 and 12 of this type give 12, and no cards give 0.
				maxSn = ((rs.getBigDecimal(1) == null) ? maxSn : rs.getBigDecimal(1).toBigInteger());
			}
			;
			rs.close();
			stmt.close();

		} catch (Exception ex) {
			LoggerUtil.errorlog("getMaxCardSnFromCardInfo. ", ex);
			dbPool.closeBadConnection(conn);

			throw new StoragerException(ex.getMessage());
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
			}
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
			}
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
			}
		}
		return maxSn;
	}

	/**
	 * 卡数量
	 * 
	 * @return
	 * @throws StoragerException
	 * @throws ConnectionException
	 */
	public long getSumCard() throws StoragerException,
			ConnectionException {
		Connection conn = null;

		Statement stmt = null;

		ResultSet rs = null;
		String SQL_STRING = "select count(*) from CARD_INFO";

		long sum = 0;

		try {
			conn = dbPool.getConnection();

		} catch (SQLException ex) {

			throw new ConnectionException(ex.getMessage());
		}

		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}
		try {

			stmt = conn.createStatement();

			rs = stmt.executeQuery(SQL_STRING);
			// count(*) always yields exactly one row, so sum ends up as that count and is 0 for an
			// empty table.
			while (rs.next()) {
				sum = rs.getLong(1);
			}

			rs.close();

			stmt.close();

			return sum;

		} catch (Exception ex) {
			LoggerUtil.errorlog("getSumCard. ", ex);
			dbPool.closeBadConnection(conn);

			throw new StoragerException(ex.getMessage());
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
			}
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
			}
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
			}

		}
	}

	/**
	 * 卡号范围内的卡数量
	 * 
	 * @return
	 * @throws StoragerException
	 * @throws ConnectionException
	 */
	public long getSumCard(BigInteger beginsn, BigInteger endsn)
			throws StoragerException, ConnectionException {
		Connection conn = null;

		PreparedStatement stmt = null;

		ResultSet rs = null;
		// Both ends are inclusive. For example, 100 to 100 counts at most one card, and a begin
		// above the end counts 0.
		String SQL_STRING = "select count(*) from CARD_INFO where "
				+ "CARDSN >= ? and CARDSN <= ? ";

		long sum = 0;
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {

			throw new ConnectionException(ex.getMessage());
		}

		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}
		try {
			stmt = conn.prepareStatement(SQL_STRING);
			stmt.setBigDecimal(1, new BigDecimal(beginsn));
			stmt.setBigDecimal(2, new BigDecimal(endsn));
			rs = stmt.executeQuery();
			while (rs.next()) {
				sum = rs.getLong(1);
			}

			rs.close();

			stmt.close();

			return sum;

		} catch (Exception ex) {
			LoggerUtil.errorlog("getSumCard. ", ex);
			dbPool.closeBadConnection(conn);

			throw new StoragerException(ex.getMessage());
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
			}
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
			}
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
			}

		}
	}

	/**
	 * 列出所有卡类型
	 * 
	 * @return
	 * @throws StoragerException
	 * @throws ConnectionException
	 */
	public Hashtable listCardType() throws StoragerException,

	ConnectionException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String SQL_STRING = " select CARDTYPE, CARDTYPENAME from CARD_TYPEINFO  ";

		String key;
		String value = "";
		// Hashtable rejects null keys and values. A row with a null type or name throws, and the
		// call ends as StoragerException. A repeated type keeps the last name read.
		Hashtable ha = new Hashtable();
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {

			throw new ConnectionException(ex.getMessage());
		}

		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}
		try {
			stmt = conn.prepareStatement(SQL_STRING);

			rs = stmt.executeQuery();
			while (rs.next()) {
				key = rs.getString(1);
				value = rs.getString(2);
				ha.put(key, value);
			}
			rs.close();
			stmt.close();

			return ha;

		} catch (Exception ex) {
			LoggerUtil.errorlog("listCardType. ", ex);
			dbPool.closeBadConnection(conn);

			throw new StoragerException(ex.getMessage());
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
			}
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
			}
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
			}
		}

	}

	/**
	 * 根据状态统计卡数量
	 * @param typeid 卡类型
	 * @return
	 * @throws StoragerException
	 * @throws ConnectionException
	 */
	public Properties sumCardByStatus(int typeid) throws StoragerException,

	ConnectionException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// One entry per status that actually has cards of this type. A status with no cards has no
		// key, so readers should treat a missing key as 0.
		String SQL_STRING = "select CARDSTATUS, count(*) n from CARD_INFO where CARDTYPE=? group by CARDSTATUS";
		long sum = 0;

		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {

			throw new ConnectionException(ex.getMessage());
		}

		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}
		Properties data = new Properties();
		try {
			stmt = conn.prepareStatement(SQL_STRING);
			stmt.setInt(1, typeid);
			rs = stmt.executeQuery();
			while (rs.next()) {
				String status = rs.getString("CARDSTATUS");
				String number = rs.getString("n");
				data.put(status, number);
			}

			rs.close();
			stmt.close();
			return data;
		} catch (Exception ex) {
			LoggerUtil.errorlog("sumCardByStatus. ", ex);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(ex.getMessage());
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
			}
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
			}
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 *  统计卡状态
	 * @return
	 * @throws StoragerException
	 * @throws ConnectionException
	 */
	public Properties sumCardByStatus() throws StoragerException,

	ConnectionException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String SQL_STRING = "select count(*) n from CARD_USEINFO t ";
		long totalCount = 0;
		long usedCount = 0;
		long notUsedCount = 0;
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {

			throw new ConnectionException(ex.getMessage());
		}

		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}
		Properties data = new Properties();
		try {
			stmt = conn.prepareStatement(SQL_STRING);
			rs = stmt.executeQuery();
			if (rs.next()) {
				totalCount = rs.getLong(1);
			};
			if (stmt != null) {
				stmt.close();
			}
			// Rows with NOTBEFORE of 0 are counted as not used.
			SQL_STRING = "select count(*) n from CARD_USEINFO t where t.NOTBEFORE = 0 ";
			stmt = conn.prepareStatement(SQL_STRING);
			rs = stmt.executeQuery();
			if (rs.next()) {
				notUsedCount = rs.getLong(1);
			};
			// Derived rather than queried. For example, 10 rows in total with 3 at NOTBEFORE 0
			// give 7 used.
			usedCount = totalCount - notUsedCount;
			data.setProperty("USEDCOUNT", String.valueOf(usedCount));
			data.setProperty("NOTUSEDCOUNT", String.valueOf(notUsedCount));
			data.setProperty("TOTALCOUNT", String.valueOf(totalCount));
		} catch (Exception ex) {
			LoggerUtil.errorlog("sumCardByStatus. ", ex);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(ex.getMessage());
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
			}
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
			}
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
			}
		}
		return data;
	}

	/**
	 * 统计使用记录
	 * @param notBefore
	 * @param notAfter
	 * @return
	 * @throws StoragerException
	 * @throws ConnectionException
	 */
	public Properties sumCardUseLog(long notBefore, long notAfter)
			throws StoragerException, ConnectionException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Vector acp = null;
		String SQL_STRING = "";

		boolean isexist = false;

		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}
		acp = new Vector();

		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}
		Properties data = new Properties();
		try {
			// Unlike the count methods, both bounds here are inclusive. Keys are OPTYPE values as
			// strings and values are counts as strings. An operation type with no log entries in
			// the window is absent, not 0.
			SQL_STRING = " select OPTYPE, count(*) n from CARD_USELOG where OPTIME>=? and OPTIME<=? group by OPTYPE";
			stmt = conn.prepareStatement(SQL_STRING);
			stmt.setLong(1, notBefore);
			stmt.setLong(2, notAfter);
			rs = stmt.executeQuery();
			while (rs.next()) {
				String optype = rs.getString("OPTYPE");
				String number = rs.getString("n");
				data.put(optype, number);
			}

			return data;
		} catch (Exception e) {
			LoggerUtil.errorlog("sumCardUseLog. ", e);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(e.getMessage());
		} finally {

			try {
				if (rs != null)
					rs.close();
			} catch (SQLException e) {
			}
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException e) {
			}
			try {
				if (conn != null)
					conn.close();
			} catch (SQLException e) {
			}
		}
	}

	/**
	 * 已用卡数量
	 * 
	 * @return
	 * @throws StoragerException
	 * @throws ConnectionException
	 */
	public long getSumUsedCard() throws StoragerException,
			ConnectionException {
		Connection conn = null;
		Statement stmt = null;

		ResultSet rs = null;
		String SQL_STRING = "select count(*) from CARD_USEINFO where FIRSTUSETIME > 0";
		long sum = 0;
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}

		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}
		try {
			stmt = conn.createStatement();
			rs = stmt.executeQuery(SQL_STRING);
			while (rs.next()) {
				sum = rs.getLong(1);
			}
			rs.close();

			stmt.close();
			return sum;
		} catch (Exception ex) {
			LoggerUtil.errorlog("getSumUsedCard. ", ex);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(ex.getMessage());
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
			}
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
			}
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 开始时间和结束时间之间新生成卡的数量
	 * 
	 * @return
	 * @throws StoragerException
	 * @throws ConnectionException
	 */
	public long getNewSumCard(long startdate, long enddate)

			throws StoragerException, ConnectionException {
		Connection conn = null;
		PreparedStatement stmt = null;

		ResultSet rs = null;
		// Start is exclusive and end inclusive. Consecutive windows such as (a,b] and (b,c]
		// therefore never count the same card twice.
		String SQL_STRING = "select count(*) from CARD_INFO where GENERATETIME>? and GENERATETIME<=?";
		long sum = 0;
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}

		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}
		try {
			stmt = conn.prepareStatement(SQL_STRING);
			stmt.setLong(1, startdate);
			stmt.setLong(2, enddate);
			rs = stmt.executeQuery();
			while (rs.next()) {
				sum = rs.getLong(1);
			}
			rs.close();
			stmt.close();
			return sum;
		} catch (Exception ex) {
			LoggerUtil.errorlog("getNewSumCard. ", ex);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(ex.getMessage());
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
			}
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
			}
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 统计开始时间和结束时间之间首次使用的卡数量
	 * 
	 * @return
	 * @throws StoragerException
	 * @throws ConnectionException
	 */
	public long getUsedSumCard(long startdate, long enddate)
			throws StoragerException, ConnectionException {
		Connection conn = null;
		PreparedStatement stmt = null;

		ResultSet rs = null;

		// Same half-open window as getNewSumCard, applied to the first-use time.
		String SQL_STRING = "select count(*) from CARD_USEINFO where FIRSTUSETIME>? and FIRSTUSETIME<=?";
		long sum = 0;
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}

		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}

		try {
			stmt = conn.prepareStatement(SQL_STRING);
			stmt.setLong(1, startdate);
			stmt.setLong(2, enddate);
			rs = stmt.executeQuery();
			while (rs.next()) {
				sum = rs.getLong(1);
			}
			rs.close();
			stmt.close();
			return sum;
		} catch (Exception ex) {
			LoggerUtil.errorlog("getUsedSumCard. ", ex);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(ex.getMessage());
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
			}
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
			}
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 删除
	 */

	public void deleteCard(String startcardsn, String endcardsn)

	throws StoragerException, DataException, ConnectionException {

		Connection conn = null;

		PreparedStatement stmt = null;

		try {
			conn = dbPool.getConnection();

		} catch (SQLException ex) {

			throw new ConnectionException(ex.getMessage());
		}

		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}

		try {
			// Both deletes run in one transaction so card info and use info for the range are
			// removed together or not at all.
			conn.setAutoCommit(false);
			// Use info rows go first, then the card rows, over the same inclusive number range.
			String SQL_STRING = " delete from CARD_USEINFO where CARDSN>=? and CARDSN<=?";
			stmt = conn.prepareStatement(SQL_STRING);
			stmt.setBigDecimal(1, new BigDecimal(startcardsn));

			stmt.setBigDecimal(2, new BigDecimal(endcardsn));

			stmt.execute();
			stmt.close();
			// Same bounds as above. A range with no cards deletes nothing and still commits.
			SQL_STRING = " delete from CARD_INFO where CARDSN>=? and CARDSN<=?";
			stmt = conn.prepareStatement(SQL_STRING);
			stmt.setBigDecimal(1, new BigDecimal(startcardsn));

			stmt.setBigDecimal(2, new BigDecimal(endcardsn));
			stmt.execute();
			stmt.close();
			conn.commit();

		} catch (Exception e) {
			try {
				conn.rollback();
			} catch (SQLException e1) {
			}

			LoggerUtil.errorlog("deleteCard. ", e);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(e.getMessage());
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException e) {
			}
			try {
				if (conn != null) {
					// Restores auto-commit before the connection goes back to the pool, so the
					// next borrower does not inherit manual commit mode.
					conn.setAutoCommit(true);
					conn.close();
				}
			} catch (SQLException e) {
			}

		}
	}

	/**
	 * Gives callers a non-null pooled connection or throws. The caller then owns it and must close
	 * it.
	 */
	protected Connection getPoolConnection() throws ConnectionException {
		Connection conn = null;

		try {

			conn = dbPool.getConnection();

		} catch (SQLException ex) {

			throw new ConnectionException(ex.getMessage());
		}

		// A null from the pool is turned into an exception, so callers never have to test the
		// result.
		if (conn == null) {

			throw new ConnectionException("can not Connect to DB");
		}

		return conn;

	}

    // Card record persistence: saving new cards, revoking and locking cards,
    // updating card usage details (single, extended and batch), and checking
    // whether the card configuration table can be queried.
    /*
     * dbPool, as described for the methods below:
     * Must be assigned before any method is called. getConnection on null throws
     * NullPointerException, and the SQLException handlers do not catch it.
     */
    /**
     * 保存一条卡信息记录. 
     * @param cardinfo 卡信息对象
     * @throws StoragerException
     */
    public void saveCardInfo(CardInfo cardinfo) throws StoragerException, DataException,
            ConnectionException {
        Connection conn = null;
        PreparedStatement stmt = null;
        String SQL_STRING = "";
        try {
            conn = dbPool.getConnection();
        } catch (SQLException ex) {
            throw new ConnectionException(ex.getMessage());
        }
        if (conn == null) {
            throw new ConnectionException("can not Connect to DB");
        }
        if (cardinfo == null) {
            throw new DataException("cardinfo is null");
        }
        try {
        	// The 14 placeholders follow the column list order. CARDSN is bound as a BigDecimal
        	// built from getCardSN().
        	SQL_STRING = " insert into CARD_INFO(CARDSN,PWDROWCOUNT,PWDCOLCOUNT,ROWTITLE,COLTITLE,GENERATETIME,CARDSTATUS, REVOKEDTIME,CARDTYPE,CARDPWD,KEYID,VERIFYCODE,SEED,BASETIME) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            stmt = conn.prepareStatement(SQL_STRING);
            stmt.setBigDecimal(1, new java.math.BigDecimal(cardinfo.getCardSN()));
            stmt.setInt(2, cardinfo.getPwdRowCount());
            stmt.setInt(3, cardinfo.getPwdColCount());
            stmt.setString(4, cardinfo.getRowTitle());
            stmt.setString(5, cardinfo.getColTitle());
            stmt.setLong(6, cardinfo.getGenerateTime());
            stmt.setInt(7, cardinfo.getCardStatus());
            stmt.setLong(8, cardinfo.getRevokeTime());
            stmt.setInt(9,cardinfo.getCardType());
            stmt.setString(10,cardinfo.getCardPwd());
            stmt.setInt(11,cardinfo.getKeyId());
            stmt.setString(12,cardinfo.getVerifyCode());
            stmt.setString(13,cardinfo.getSeed());
            stmt.setLong(14,cardinfo.getBaseTime());
            stmt.execute();
        } catch (Exception e) {
            LoggerUtil.errorlog("saveCardInfo. ",e);
            // Any exception here, from the data or from SQL, marks the connection bad before it is
            // rethrown as StoragerException.
            dbPool.closeBadConnection(conn);
            throw new StoragerException(e.getMessage());
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException e) {
            }
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException e) {
            }
        }
    }

    /**
     * Revokes cards of cardtype whose serial lies between startcardsn and endcardsn. A null bound
     * fails in the BigDecimal constructor and is reported as StoragerException.
     */
    public void revokeCard(long revoketime, BigInteger startcardsn, BigInteger endcardsn,int cardtype) throws StoragerException,
            DataException,
            ConnectionException {
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = dbPool.getConnection();
        } catch (SQLException ex) {
            throw new ConnectionException(ex.getMessage());
        }
        if (conn == null) {
            throw new ConnectionException("can not Connect to DB");
        }
        try {
            // Every revokeCard overload writes status 2, and rows already at 2 are skipped so they
            // keep their first REVOKEDTIME. Both bounds are inclusive and compared as numbers, so
            // a start and end of 100 touches one card.
            String SQL_STRING = " update CARD_INFO set CARDSTATUS=?,REVOKEDTIME=? where "
                    + "CARDSN>=? and CARDSN<=?  and CARDSTATUS!=2 and CARDTYPE=?";
            stmt = conn.prepareStatement(SQL_STRING);
            stmt.setInt(1, 2);
            stmt.setLong(2, revoketime);
            stmt.setBigDecimal(3, new java.math.BigDecimal(startcardsn));
            stmt.setBigDecimal(4, new java.math.BigDecimal(endcardsn));
            stmt.setInt(5, cardtype);
            stmt.execute();
        } catch (Exception e) {
            LoggerUtil.errorlog("revokeCard. ",e);
            dbPool.closeBadConnection(conn);
            throw new StoragerException(e.getMessage());
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException e) {
            }
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException e) {
            }
        }
    }


    /**
     * 废止一段时间内分发的卡. 
     * @param revoketime long 废止时间
     * @param starttime 起始时间.
     * @param endtime 结束时间.
     * @param cardtype 废止的卡类型
     * @throws StoragerException
     */
    public void revokeCard(long revoketime, long starttime, long endtime,int cardtype) throws StoragerException,
    	DataException,ConnectionException {
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
		    conn = dbPool.getConnection();
		} catch (SQLException ex) {
		    throw new ConnectionException(ex.getMessage());
		}
		if (conn == null) {
		    throw new ConnectionException(
		    "can not Connect to DB");
		}
		try {
			// Cards are matched by NOTBEFORE in CARD_USEINFO, inclusive at both ends. A card with
			// no CARD_USEINFO row is never matched.
			String SQL_STRING = " update CARD_INFO set CARDSTATUS=?,REVOKEDTIME=?"
					+ " where CARDSTATUS!=2 and CARDTYPE=?"
					+ " AND CARDSN IN ( SELECT CARDSN FROM CARD_USEINFO WHERE NOTBEFORE>=? and NOTBEFORE<=?)";
			stmt = conn.prepareStatement(SQL_STRING);
			stmt.setInt(1, 2);
			stmt.setLong(2, revoketime);
			stmt.setInt(3, cardtype);
			stmt.setLong(4, starttime);
			stmt.setLong(5, endtime);
			stmt.execute();
		} catch (Exception e) {
		    LoggerUtil.errorlog("revokeCard. ",e);
		    dbPool.closeBadConnection(conn);
		    throw new StoragerException(e.getMessage());
		} finally {
		    try {
				if (stmt != null) {
				    stmt.close();
				}
		    } catch (SQLException e) {
		    }
			try {
				if (conn != null) {
				    conn.close();
				}
		    } catch (SQLException e) {
		    }
		}
	}
    
    /**
     * 废止用户使用数高于某个值的卡. 
     * @param revoketime long 废止时间
     * @param usedCount int 用户使用数
     * @param cardtype 废止的卡类型
     * @throws StoragerException
     */
    public void revokeCard(long revoketime, int usedCount, int cardtype) throws StoragerException,
    	DataException,
		ConnectionException {
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
		    conn = dbPool.getConnection();
		} catch (SQLException ex) {
		    throw new ConnectionException(ex.getMessage());
		}
        if (conn == null) {
            throw new ConnectionException("can not Connect to DB");
        }
        try {
            // The comparison is >=, so a card whose count equals usedCount is included. With
            // usedCount 5, a card used 5 times is revoked.
            String SQL_STRING = " update CARD_INFO set CARDSTATUS=?,REVOKEDTIME=? " +
                    "where CARDSTATUS!=2 and CARDTYPE=? AND CARDSN IN (SELECT CARDSN FROM CARD_USEINFO WHERE USEDCOUNT>=?)";
            stmt = conn.prepareStatement(SQL_STRING);
            stmt.setInt(1, 2);
            stmt.setLong(2, revoketime);
            stmt.setInt(3, cardtype);
            stmt.setInt(4, usedCount);
            stmt.execute();
        } catch (Exception e) {
            LoggerUtil.errorlog("revokeCard. ",e);
            dbPool.closeBadConnection(conn);
            throw new StoragerException(e.getMessage());
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException e) {
            }
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException e) {
            }
        }
    }
    /**
     * 锁定卡.
     * @param cardsn BigInteger
     * @param lockValidity 锁定有效期; 为0时卡状态设为3, 否则设为1
     * @throws StoragerException
     */
    public void lockCard(BigInteger cardsn,long lockValidity) throws StoragerException,
            DataException,
            ConnectionException {
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = dbPool.getConnection();
        } catch (SQLException ex) {
            throw new ConnectionException(ex.getMessage());
        }
        if (conn == null) {
            throw new ConnectionException("can not Connect to DB");
        }
        try {
            String SQL_STRING = " update CARD_INFO set CARDSTATUS=?, LOCKVALIDITY=?";
            SQL_STRING += " WHERE CARDSN=? ";
            stmt = conn.prepareStatement(SQL_STRING);
            // A lockValidity of 0 gives status 3. Any other value gives status 1, the same status
            // unlockCard writes, so only LOCKVALIDITY separates a timed lock from an unlocked
            // card.
            if (lockValidity == 0)
    			stmt.setInt(1, 3);
    		else
    			stmt.setInt(1, 1);
    		stmt.setLong(2, lockValidity);
            stmt.setBigDecimal(3, new java.math.BigDecimal(cardsn));
            stmt.execute();
        } catch (Exception e) {
            LoggerUtil.errorlog("lockCard. ",e);
            dbPool.closeBadConnection(conn);
            throw new StoragerException(e.getMessage());
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException e) {
            }
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException e) {
            }
        }
    }
    
    /**
     * 解锁卡.
     * @param cardsn BigInteger
     * @throws StoragerException
     */
    public void unlockCard(BigInteger cardsn) throws StoragerException,
            DataException,
            ConnectionException {
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = dbPool.getConnection();
        } catch (SQLException ex) {
            throw new ConnectionException(ex.getMessage());
        }
        if (conn == null) {
            throw new ConnectionException("can not Connect to DB");
        }
        try {
            // There is no status condition, so this sets status 1 whatever the current status is,
            // including 2 as written by revokeCard.
            String SQL_STRING = " update CARD_INFO set CARDSTATUS=1, LOCKVALIDITY=0 ";
            SQL_STRING += " WHERE CARDSN=? ";
            stmt = conn.prepareStatement(SQL_STRING);
            stmt.setBigDecimal(1, new java.math.BigDecimal(cardsn));
            stmt.execute();
        } catch (Exception e) {
            LoggerUtil.errorlog("unlockCard. ",e);
            dbPool.closeBadConnection(conn);
            throw new StoragerException(e.getMessage());
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException e) {
            }
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException e) {
            }
        }
    }

    /**
     * 更新卡的使用信息.
     * @param info 卡详细信息对象.
     * @throws StoragerException
     */
    public void updateCardDetailInfo(CardDetailInfo info) throws StoragerException,
            DataException,
            ConnectionException
    {
        Connection conn = null;
        PreparedStatement stmt = null;
        String SQL_STRING = "";
        try {
            conn = dbPool.getConnection();
        } catch (SQLException ex) {
            throw new ConnectionException(ex.getMessage());
        }
        if (conn == null) {
            throw new ConnectionException("can not Connect to DB");
        }

        // The statement has 22 SET columns, then CARDSN as parameter 23. Adding a column means
        // renumbering every later index here and in the Ext and batch methods, which repeat this
        // statement.
        SQL_STRING = "update CARD_USEINFO set  CHALLENGESTR=?,  FIRSTUSETIME=?,  LASTUSETIME=?,  USEDCOUNT=?, CHALLENGEVALIDITY=?, FAILEDTIME=?, DAYFAILEDTIMES=?, TOTALFAILEDTIMES=?, CARDREMARK=? , UNUSEDCODENUM=? , PERVIOUSCHALLENGE=?, NOTBEFORE=?, NOTAFTER=?, USELIMIT=?, OTPPWD=?, COUNTER=?, PREVOTPPWD=?, PREVCOUNTER=?, PWDVALIDITY=?, DAY_GETCHALLENGETIMES=?, TOTAL_GETCHALLENGETIMES=?, GETCHALLENGETIME=?  where CARDSN=? ";
        
        // A null info throws NullPointerException inside this try, so it surfaces as
        // StoragerException rather than DataException.
        try {
        	stmt = conn.prepareStatement(SQL_STRING);
            stmt.setString(1, info.getChallengStr());
            stmt.setLong(2, info.getFirstUseTime());
            stmt.setLong(3, info.getLastUseTime());
            stmt.setInt(4, info.getUsedCount());
            stmt.setLong(5, info.getChallengeValidity());
            stmt.setLong(6, info.getFaildTime());
            stmt.setInt(7, info.getDayFailedTimes());
            stmt.setInt(8, info.getTotalFailedTimes());
            stmt.setString(9, info.getCardRemark());
            
            stmt.setString(10, info.getUnUsedCodeNum());
            stmt.setString(11, info.getPerviousChalleng());
            stmt.setLong(12, info.getNotBefore());
            stmt.setLong(13, info.getNotAfter());
            stmt.setInt(14, info.getUseLimit());
            stmt.setString(15, info.getOtpPwd());
            stmt.setInt(16, info.getCounter());
            stmt.setString(17, info.getPrevOtpPwd());
            stmt.setInt(18, info.getPrevCounter());
            stmt.setLong(19, info.getPwdValidity());
            stmt.setInt(20, info.getDayGetChallengeTimes());
            stmt.setInt(21, info.getTotalGetChallengeTimes());
            stmt.setLong(22, info.getGetChallengeTime());

            stmt.setBigDecimal(23, new java.math.BigDecimal(info.getCardSN()));
            // A CARDSN with no CARD_USEINFO row updates zero rows and raises no error.
            stmt.execute();
        } catch (Exception e) {
            LoggerUtil.errorlog("updateCardDetailInfo. ",e);
            dbPool.closeBadConnection(conn);
            throw new StoragerException(e.getMessage());
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException e) {
            }
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException e) {
            }
        }
    }

    // Same update as updateCardDetailInfo; afterwards the elapsed milliseconds
    // are stored into the info's challengeValidity.
    public void updateCardDetailInfoExt(CardDetailInfo info) throws StoragerException,
			DataException,ConnectionException {
	    Connection conn = null;
	    PreparedStatement stmt = null;
	    String SQL_STRING = "";
	    try {
	        conn = dbPool.getConnection();
	    } catch (SQLException ex) {
	        throw new ConnectionException(ex.getMessage());
	    }
	    if (conn == null) {
	        throw new ConnectionException("can not Connect to DB");
	    }
	
	    // Timing starts after a connection is obtained, so waiting for a connection is not
	    // counted. Preparing, executing and closing are counted.
	    long beginTime = System.currentTimeMillis();
	    
        SQL_STRING = "update CARD_USEINFO set  CHALLENGESTR=?,  FIRSTUSETIME=?,  LASTUSETIME=?,  USEDCOUNT=?, CHALLENGEVALIDITY=?, FAILEDTIME=?, DAYFAILEDTIMES=?, TOTALFAILEDTIMES=?, CARDREMARK=? , UNUSEDCODENUM=? , PERVIOUSCHALLENGE=?, NOTBEFORE=?, NOTAFTER=?, USELIMIT=?, OTPPWD=?, COUNTER=?, PREVOTPPWD=?, PREVCOUNTER=?, PWDVALIDITY=?, DAY_GETCHALLENGETIMES=?, TOTAL_GETCHALLENGETIMES=?, GETCHALLENGETIME=?  where CARDSN=? ";
        
	    try {
	    	stmt = conn.prepareStatement(SQL_STRING);
	        stmt.setString(1, info.getChallengStr());
            stmt.setLong(2, info.getFirstUseTime());
            stmt.setLong(3, info.getLastUseTime());
            stmt.setInt(4, info.getUsedCount());
            stmt.setLong(5, info.getChallengeValidity());
            stmt.setLong(6, info.getFaildTime());
            stmt.setInt(7, info.getDayFailedTimes());
            stmt.setInt(8, info.getTotalFailedTimes());
            stmt.setString(9, info.getCardRemark());
            
            stmt.setString(10, info.getUnUsedCodeNum());
            stmt.setString(11, info.getPerviousChalleng());
            stmt.setLong(12, info.getNotBefore());
            stmt.setLong(13, info.getNotAfter());
            stmt.setInt(14, info.getUseLimit());
            stmt.setString(15, info.getOtpPwd());
            stmt.setInt(16, info.getCounter());
            stmt.setString(17, info.getPrevOtpPwd());
            stmt.setInt(18, info.getPrevCounter());
            stmt.setLong(19, info.getPwdValidity());
            stmt.setInt(20, info.getDayGetChallengeTimes());
            stmt.setInt(21, info.getTotalGetChallengeTimes());
            stmt.setLong(22, info.getGetChallengeTime());
        
	        stmt.setBigDecimal(23, new java.math.BigDecimal(info.getCardSN()));
	        stmt.execute();
	    } catch (Exception e) {
	        LoggerUtil.errorlog("updateCardDetailInfoExt. ",e);
	        dbPool.closeBadConnection(conn);
	        throw new StoragerException(e.getMessage());
	    } finally {
	        try {
	            if (stmt != null) {
	                stmt.close();
	            }
	        } catch (SQLException e) {
	        }
	        try {
	            if (conn != null) {
	                conn.close();
	            }
	        } catch (SQLException e) {
	        }
	        // This runs in finally, so it also happens when the update fails. The field is
	        // overwritten after it was already written to the row, so the row keeps the caller's
	        // value while the object now holds elapsed milliseconds.
	        info.setChallengeValidity(System.currentTimeMillis() - beginTime);
	    }
	}
    /**
     * 以批处理方式更新多个卡使用状态信息.
     * @param lstCardDetails List &lt;CardDetailInfo>: 卡使用状态信息.
     * @throws StoragerException
     */
    public void updateCardDetailInfoBatch(List lstCardDetails) throws StoragerException,
			DataException,
			ConnectionException {
		Connection conn = null;
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
		    throw new ConnectionException(
		    ex.getMessage());
		}
		if (conn == null) {
		    throw new ConnectionException(
		    "can not Connect to DB");
		}
		try {
			// Auto-commit has to be off because the two-argument overload calls commit() itself,
			// and JDBC rejects commit() on an auto-commit connection.
			conn.setAutoCommit(false);
	        updateCardDetailInfoBatch(lstCardDetails, conn);
		} catch (Exception e) {
	        LoggerUtil.errorlog("updateCardDetailInfoBatch. ",e);
		    dbPool.closeBadConnection(conn);
		    throw new StoragerException(e.getMessage());
		} finally {
		    try {
		        if (conn != null) {
		            conn.setAutoCommit(true);
		            conn.close();
		        }
		    } catch (SQLException e) {
		    }
		}
	}

    
    // Commits every 500 rows on the given connection; rolls back on failure.
    // The connection is left open for the caller.
    public void updateCardDetailInfoBatch(List lstCardDetails, Connection conn) throws StoragerException,
			    DataException,
			    ConnectionException {
	    // The caller owns conn and must have turned auto-commit off; this method never closes it.
	    // Failures are only wrapped here, not logged, so the one-argument overload does the
	    // logging.
	    PreparedStatement stmt = null;
	    String SQL_STRING = "";
	    SQL_STRING = "update CARD_USEINFO set  CHALLENGESTR=?,  FIRSTUSETIME=?,  LASTUSETIME=?,  USEDCOUNT=?, CHALLENGEVALIDITY=?, FAILEDTIME=?, DAYFAILEDTIMES=?, TOTALFAILEDTIMES=?, CARDREMARK=? , UNUSEDCODENUM=? , PERVIOUSCHALLENGE=?, NOTBEFORE=?, NOTAFTER=?, USELIMIT=?, OTPPWD=?, COUNTER=?, PREVOTPPWD=?, PREVCOUNTER=?, PWDVALIDITY=?, DAY_GETCHALLENGETIMES=?, TOTAL_GETCHALLENGETIMES=?, GETCHALLENGETIME=?  where CARDSN=? ";
	    try {
	        int batchNumber = 0;
	        stmt = conn.prepareStatement(SQL_STRING);

	        for (int i = 0; i < lstCardDetails.size(); i++) {
	            // Every element must be a CardDetailInfo. Any other type throws
	            // ClassCastException, which rolls back the current group.
	            CardDetailInfo info = (CardDetailInfo) lstCardDetails.get(i);
	
	            stmt.setString(1, info.getChallengStr());
	            stmt.setLong(2, info.getFirstUseTime());
	            stmt.setLong(3, info.getLastUseTime());
	            stmt.setInt(4, info.getUsedCount());
	            stmt.setLong(5, info.getChallengeValidity());
	            stmt.setLong(6, info.getFaildTime());
	            stmt.setInt(7, info.getDayFailedTimes());
	            stmt.setInt(8, info.getTotalFailedTimes());
	            stmt.setString(9, info.getCardRemark());
	            
	            stmt.setString(10, info.getUnUsedCodeNum());
	            stmt.setString(11, info.getPerviousChalleng());
	            stmt.setLong(12, info.getNotBefore());
	            stmt.setLong(13, info.getNotAfter());
	            stmt.setInt(14, info.getUseLimit());
	            stmt.setString(15, info.getOtpPwd());
	            stmt.setInt(16, info.getCounter());
	            stmt.setString(17, info.getPrevOtpPwd());
	            stmt.setInt(18, info.getPrevCounter());
	            stmt.setLong(19, info.getPwdValidity());
	            stmt.setInt(20, info.getDayGetChallengeTimes());
	            stmt.setInt(21, info.getTotalGetChallengeTimes());
	            stmt.setLong(22, info.getGetChallengeTime());

	            stmt.setBigDecimal(23, new java.math.BigDecimal(info.getCardSN()));
	            stmt.addBatch();
	            batchNumber++;
	            // Each group of 500 rows is executed and committed at once, so a failure rolls
	            // back only the group in progress. With 1200 rows and an error at row 1100, rows 1
	            // to 1000 stay committed and rows 1001 to 1100 are rolled back.
	            if (batchNumber == 500) {
	                stmt.executeBatch();
	                conn.commit();
	                batchNumber = 0;
	            }
	        }
	        // Sends the remainder, which is the last 200 rows when there are 1200. An empty list
	        // reaches here with batchNumber 0, so nothing is executed or committed.
	        if (batchNumber > 0) {
	            stmt.executeBatch();
	            conn.commit();
	        }
	    } catch (Exception e) {
	        try{
	            // A failing rollback is ignored, so the error that caused it is still the one
	            // rethrown.
	            conn.rollback();
	        }catch(Exception ex){}
	        throw new StoragerException(e.getMessage());
	    } finally {
	        try {
	            if (stmt != null) {
	                stmt.close();
	            }
	        } catch (SQLException e) {
	        }
	    }
	}
    
    /**
     * Reports whether CARD_CONFIG can be queried, not whether it holds rows.
     */
    public boolean getTab() throws StoragerException, ConnectionException {
        String SQL_STRING = " select count(*) from CARD_CONFIG";
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean isexist = false;
        try{
            conn = dbPool.getConnection();
        } catch(SQLException ex) {
           throw new ConnectionException(ex.getMessage());
        }
        if (conn == null){
            throw new ConnectionException("can not Connect to DB");
        }
        try{
            stmt = conn.prepareStatement(SQL_STRING);
            rs = stmt.executeQuery();

            // count(*) always yields exactly one row, so this is true whenever the query runs,
            // even on an empty CARD_CONFIG. A query error raises StoragerException instead of
            // returning false.
            while (rs.next()) {
            	isexist = true;
            }
            return isexist;
        } catch (Exception ex) {
            LoggerUtil.errorlog("getTab. ",ex);
            dbPool.closeBadConnection(conn);
            throw new StoragerException(ex.getMessage());
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException e) {
            }
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException e) {
            }
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException e) {
            }
        }
    }

    /*
     * The Class DefaultStorager.
     */
	/**
	 * Activates a card from its card type's limits. It sets the status to 1, starts the use window
	 * at the caller's NOTBEFORE and resets the use and failure counters. If no CARD_INFO or
	 * CARD_USEINFO row matches CARDSN, the updates change nothing, but the commit and the object
	 * changes still happen.
	 */
	public void activeCard( CardDetailInfo cardinfo ) throws StoragerException,DataException, ConnectionException 
	{
		Connection conn = null;
		PreparedStatement stmt = null;
		String SQL_STRING = "";
		ResultSet rs = null;
		
		/** Get Connection */
		try {
            conn = dbPool.getConnection();
		} catch ( SQLException ex ) {
		    throw new ConnectionException(ex.getMessage());
		}
		if ( conn == null ) {
		    throw new ConnectionException("can not Connect to DB");
		}
		
		/** Check Parameter */
		if( cardinfo == null )
		{
			throw new DataException("cardinfo is null");
		}

		try 
		{
			int maxUseNum=0;
			int validLength=0;

			SQL_STRING = " select MAXUSENUM,VALIDLENGTH from CARD_TYPEINFO WHERE CARDTYPE =?";
			stmt = conn.prepareStatement(SQL_STRING);
			stmt.setInt(1, cardinfo.getCardType());
			rs = stmt.executeQuery();
			if ( rs.next() ) 
			{
				// The card type must exist; its MAXUSENUM becomes the use limit and its
				// VALIDLENGTH is a count of days.
				maxUseNum = rs.getInt(1);
				validLength = rs.getInt(2);
			}
			else
			{
				// Thrown inside the try, so it is caught below and rethrown with the "can not
				// active card." prefix.
				throw new StoragerException("not found card type");
			}			
			rs.close();
			stmt.close();

			// Both updates below run in one transaction, so the status and the use window change
			// together or not at all.
			conn.setAutoCommit(false);
			
			SQL_STRING = " update CARD_INFO set CARDSTATUS=? where CARDSN=?";
			stmt = conn.prepareStatement(SQL_STRING);
			stmt.setInt(1, 1);			
			stmt.setBigDecimal(2,new BigDecimal(cardinfo.getCardSN()));
			stmt.execute();
			stmt.close();

			SQL_STRING = "update CARD_USEINFO set NOTBEFORE=?,NOTAFTER=?,USELIMIT=?,USEDCOUNT=?,DAYFAILEDTIMES=?,TOTALFAILEDTIMES=?  where CARDSN=?";
			stmt = conn.prepareStatement(SQL_STRING);

			long cur=cardinfo.getNotBefore();
			stmt.setLong(1, cur);
			// NOTAFTER is NOTBEFORE plus validLength days in milliseconds. The L suffix keeps the
			// product in long arithmetic: 365 days give 31,536,000,000, which would overflow int.
			stmt.setLong(2, cur+validLength*86400000L);
			stmt.setInt(3,maxUseNum);
			stmt.setLong(4,0L);
			stmt.setInt(5,0);
			stmt.setInt(6,0);			
			stmt.setBigDecimal(7,new BigDecimal(cardinfo.getCardSN()));
			stmt.execute();

			conn.commit();

			// The caller's object is changed only after the commit succeeds. On any failure it
			// keeps its previous values.
			cardinfo.setCardStatus(1);
			cardinfo.setNotBefore(cur);
			cardinfo.setNotAfter(cur+validLength*86400000L);
			cardinfo.setUsedCount(0);
			cardinfo.setUseLimit(maxUseNum);


		} catch(Exception e) {
			// A failed rollback is ignored so that the original error is the one reported.
			try {
				conn.rollback();
			} catch (SQLException e1) {
			}
			LoggerUtil.errorlog("can not active card. ", e);
			// A connection that failed during a statement is handed to the pool as bad, not
			// returned for reuse.
			dbPool.closeBadConnection(conn);
			throw new StoragerException("can not active card. " + e.getMessage());
		} finally {
			/** Free Temp Memory Resource */
			try {
				if ( stmt != null ) stmt.close();
			} catch ( SQLException e ) {}
			try {
				if ( conn != null ) 
				{
					// Restore auto-commit before the connection goes back to the pool, so the next
					// borrower does not inherit an open transaction.
					conn.setAutoCommit(true);
					conn.close();
				}
				
			} catch ( SQLException e ) {}	
		}				
		
	}

	/**
	 * Inserts one task row in auto-commit mode. A duplicate or failing insert is rethrown as
	 * StoragerException.
	 */
	public void saveCardTask( CardTask cardtask ) throws StoragerException,DataException, ConnectionException 
	{
		Connection conn = null;
		PreparedStatement stmt = null;
		String SQL_STRING = "";
		
		/** Get Connection */
		try {
            conn = dbPool.getConnection();
		} catch ( SQLException ex ) {
		    throw new ConnectionException(ex.getMessage());
		}
		if ( conn == null ) {
		    throw new ConnectionException("can not Connect to DB");
		}
		
		/** Check Parameter */
		if( cardtask == null )
		{
			throw new DataException("cardtask is null");
		}

		try 
		{
			SQL_STRING = " insert into CARD_TASK(TASKID, TASKNAME,TASKDESC,ADMINNAME, CARDTYPE,CARDCOUNT,STARTTIME,FINISHTIME, STARTCARDSN,FINISHCARDSN,TASKSTATUS,PINTERID,ACTFINNUM, CARDFILENAME)  values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			stmt = conn.prepareStatement(SQL_STRING);
			
			stmt.setInt(1, cardtask.getTaskId());
			stmt.setString(2, cardtask.getTaskName());
			stmt.setString(3, cardtask.getTaskDesc());
			stmt.setString(4, cardtask.getAdminName());			
			stmt.setInt(5, cardtask.getCardType());
			stmt.setInt(6, cardtask.getCardCount());
			stmt.setLong(7, cardtask.getStartTime());
			stmt.setLong(8,cardtask.getFinishTime());

			// Serial numbers are bound as BigDecimal so values beyond the long range can be
			// stored.
			stmt.setBigDecimal(9, new BigDecimal(cardtask.getStartCardSn()));
			stmt.setBigDecimal(10,new BigDecimal(cardtask.getFinishCardSn()));

			stmt.setInt(11,cardtask.getTaskStatus());
			stmt.setInt(12,cardtask.getPinterId());
			stmt.setLong(13,cardtask.getActFinNum());
			stmt.setString(14,cardtask.getCardFileName());
			stmt.execute();

		} catch(Exception e) {
			LoggerUtil.errorlog("saveCardTask. ", e);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(e.getMessage());
		} finally {
			/** Free Temp Memory Resource */
			try {
				if ( stmt != null ) stmt.close();
			} catch ( SQLException e ) {}
			try {
				if ( conn != null ) conn.close();
			} catch ( SQLException e ) {}	
		}				
		
	}

	/**
	 * Deleting an id that has no row is not an error; nothing is removed.
	 */
	public void deleteCardTask( int taskid ) throws StoragerException,DataException, ConnectionException 
	{
		Connection conn = null;
		PreparedStatement stmt = null;
		String SQL_STRING = "";
		
		try {
            conn = dbPool.getConnection();
		} catch ( SQLException ex ) {
		    throw new ConnectionException(ex.getMessage());
		}
		if ( conn == null ) {
		    throw new ConnectionException("can not Connect to DB");
		}
				
		try 
		{
			SQL_STRING = " delete from  CARD_TASK where TASKID=?";
			stmt = conn.prepareStatement(SQL_STRING);
			
			stmt.setInt(1, taskid);
			stmt.execute();
		} catch(Exception e) {
			LoggerUtil.errorlog("deleteCardTask. ", e);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(e.getMessage());
		} finally {
			/** Free Temp Memory Resource */
			try {
				if ( stmt != null ) stmt.close();
			} catch ( SQLException e ) {}
			try {
				if ( conn != null ) conn.close();
			} catch ( SQLException e ) {}	
		}				
		
	}

	/**
	 * Returns every task ordered by TASKID.
	 */
	public CardTask[] getCardTask() throws StoragerException,ConnectionException 
	{
		String SQL_STRING = " select TASKID,TASKNAME,TASKDESC,ADMINNAME, CARDTYPE,CARDCOUNT,STARTTIME,FINISHTIME, STARTCARDSN, FINISHCARDSN,TASKSTATUS,PINTERID,ACTFINNUM,CARDFILENAME  from CARD_TASK order by TASKID";
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Vector vector = new Vector();
		boolean isexist=false;
		
		try {
            conn = dbPool.getConnection();
		} catch ( SQLException ex ) {
		    throw new ConnectionException(ex.getMessage());
		}
		if ( conn == null ) {
		    throw new ConnectionException("can not Connect to DB");
		}
				
		try 
		{
			stmt = conn.prepareStatement(SQL_STRING);
			rs = stmt.executeQuery();
			while(rs.next()) 
			{
				CardTask cardTask = new CardTask();
				cardTask.setTaskId(rs.getInt(1));
				cardTask.setTaskName(rs.getString(2));
				cardTask.setTaskDesc(rs.getString(3));
				cardTask.setAdminName(rs.getString(4));
				cardTask.setCardType(rs.getInt(5));
				cardTask.setCardCount(rs.getInt(6));
				cardTask.setStartTime(rs.getLong(7));
				cardTask.setFinishTime(rs.getLong(8));
				// A NULL serial number throws here, and the error surfaces as StoragerException.
				cardTask.setStartCardSn(rs.getBigDecimal(9).toBigInteger());
				cardTask.setFinishCardSn(rs.getBigDecimal(10).toBigInteger());
				cardTask.setTaskStatus(rs.getInt(11));
				cardTask.setPinterId(rs.getInt(12));
				cardTask.setActFinNum(rs.getLong(13));
				cardTask.setCardFileName(rs.getString(14));
				vector.addElement(cardTask);	
				isexist=true;
			}
		} catch(Exception ex) {
			LoggerUtil.errorlog("getCardTask. ", ex);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(ex.getMessage());
		} finally {
			/** Free Temp Memory Resource */
			try {
				if ( rs != null ) rs.close();
			} catch ( SQLException e ) {}
			try {
				if ( stmt != null ) stmt.close();
			} catch ( SQLException e ) {}
			try {
				if ( conn != null ) conn.close();
			} catch ( SQLException e ) {}
		}
		// No rows gives an empty array, never null.
		CardTask[] result=null;
		if(isexist)
		{
			int length=vector.size();
			result=new CardTask[length];
			for(int i=0;i<length;i++) 
			{
				result[i]=(CardTask)vector.elementAt(i);
			}	
            return result;
		}
		result=new CardTask[0];
		return result;
	}
	
	/**
	 * Same mapping as getCardTask, limited to tasks of one card type.
	 */
	public CardTask[] getCardTaskByTypeID(int cardTypeId) throws StoragerException,ConnectionException 
	{
		String SQL_STRING = " select TASKID,TASKNAME,TASKDESC,ADMINNAME, CARDTYPE,CARDCOUNT,STARTTIME,FINISHTIME, STARTCARDSN, FINISHCARDSN,TASKSTATUS,PINTERID,ACTFINNUM,CARDFILENAME  from CARD_TASK where CARDTYPE=? order by TASKID";
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Vector vector = new Vector();
		boolean isexist=false;
		
		try {
            conn = dbPool.getConnection();
		} catch ( SQLException ex ) {
		    throw new ConnectionException(ex.getMessage());
		}
		if ( conn == null ) {
		    throw new ConnectionException("can not Connect to DB");
		}
				
		try 
		{
			stmt = conn.prepareStatement(SQL_STRING);
			stmt.setInt(1,cardTypeId);
			rs = stmt.executeQuery();
			while(rs.next()) 
			{
				CardTask cardTask = new CardTask();
				cardTask.setTaskId(rs.getInt(1));
				cardTask.setTaskName(rs.getString(2));
				cardTask.setTaskDesc(rs.getString(3));
				cardTask.setAdminName(rs.getString(4));
				cardTask.setCardType(rs.getInt(5));
				cardTask.setCardCount(rs.getInt(6));
				cardTask.setStartTime(rs.getLong(7));
				cardTask.setFinishTime(rs.getLong(8));
				cardTask.setStartCardSn(rs.getBigDecimal(9).toBigInteger());
				cardTask.setFinishCardSn(rs.getBigDecimal(10).toBigInteger());
				cardTask.setTaskStatus(rs.getInt(11));
				cardTask.setPinterId(rs.getInt(12));
				cardTask.setActFinNum(rs.getLong(13));
				cardTask.setCardFileName(rs.getString(14));
				vector.addElement(cardTask);	
				isexist=true;
			}
		} catch(Exception ex) {
			LoggerUtil.errorlog("getCardTaskByTypeID. ", ex);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(ex.getMessage());
		} finally {
			/** Free Temp Memory Resource */
			try {
				if ( rs != null ) rs.close();
			} catch ( SQLException e ) {}
			try {
				if ( stmt != null ) stmt.close();
			} catch ( SQLException e ) {}
			try {
				if ( conn != null ) conn.close();
			} catch ( SQLException e ) {}
		}
		CardTask[] result=null;
		if(isexist)
		{
			int length=vector.size();
			result=new CardTask[length];
			for(int i=0;i<length;i++) 
			{
				result[i]=(CardTask)vector.elementAt(i);
			}	
            return result;
		}
		result=new CardTask[0];
		return result;
	}

	/**
	 * Inserts one printer row. Any SQL error, such as a duplicate PINTERID, is rethrown as
	 * StoragerException.
	 */
	public void saveCardPrinterInfo( CardPrinterInfo cardprinterinfo ) throws StoragerException,DataException, ConnectionException 
	{
		Connection conn = null;
		PreparedStatement stmt = null;
		String SQL_STRING = "";
		
		/** Get Connection */
		try {
            conn = dbPool.getConnection();
		} catch ( SQLException ex ) {
		    throw new ConnectionException(ex.getMessage());
		}
		if ( conn == null ) {
		    throw new ConnectionException("can not Connect to DB");
		}
		
		/** Check Parameter */
		if( cardprinterinfo == null )
		{
			throw new DataException("cardprinterinfo is null");
		}

		try 
		{
			SQL_STRING = " insert into CARD_PRINTERINFO(PINTERID, PRINTNAME,PRINTDESC,PUBKEY,MAC)  values(?,?,?,?,?)";
			stmt = conn.prepareStatement(SQL_STRING);
			
			stmt.setInt(1, cardprinterinfo.getPinterId());
			stmt.setString(2, cardprinterinfo.getPrintName());
			stmt.setString(3, cardprinterinfo.getPrintDesc());
			stmt.setString(4, cardprinterinfo.getPubKey());
			stmt.setString(5, cardprinterinfo.getMac());

			stmt.execute();

		} catch(Exception e) {
			LoggerUtil.errorlog("saveCardPrinterInfo. ", e);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(e.getMessage());
		} finally {
			/** Free Temp Memory Resource */
			try {
				if ( stmt != null ) stmt.close();
			} catch ( SQLException e ) {}
			try {
				if ( conn != null ) conn.close();
			} catch ( SQLException e ) {}	
		}				
		
	}
	
    public void updateCardPrinterInfo( CardPrinterInfo cardprinterinfo,int printerid ) throws StoragerException,DataException, ConnectionException 
    {
        Connection conn = null;
        PreparedStatement stmt = null;
        String SQL_STRING = "";
        
        /** Get Connection */
        try {
            conn = dbPool.getConnection();
        } catch ( SQLException ex ) {
            throw new ConnectionException(ex.getMessage());
        }
        if ( conn == null ) {
            throw new ConnectionException("can not Connect to DB");
        }
        
        /** Check Parameter */
        if( cardprinterinfo == null )
        {
            throw new DataException("cardprinterinfo is null");
        }

        try 
        {
            // An update that matches no row changes nothing and raises no error.
            SQL_STRING = " update CARD_PRINTERINFO set PRINTNAME=?,PRINTDESC=?,PUBKEY=?,MAC=?  where PINTERID=?";
            stmt = conn.prepareStatement(SQL_STRING);
            
           
            stmt.setString(1, cardprinterinfo.getPrintName());
            stmt.setString(2, cardprinterinfo.getPrintDesc());
            stmt.setString(3, cardprinterinfo.getPubKey());
            stmt.setString(4, cardprinterinfo.getMac());
            stmt.setInt(5, cardprinterinfo.getPinterId());
            stmt.execute();

        } catch(Exception e) {
            LoggerUtil.errorlog("updateCardPrinterInfo. ", e);
            dbPool.closeBadConnection(conn);
            throw new StoragerException(e.getMessage());
        } finally {
            /** Free Temp Memory Resource */
            try {
                if ( stmt != null ) stmt.close();
            } catch ( SQLException e ) {}
            try {
                if ( conn != null ) conn.close();
            } catch ( SQLException e ) {}   
        }               
        
    }


	/**
	 * Deleting an id that has no row is not an error.
	 */
	public void deleteCardPrinterInfo( int printerid ) throws StoragerException,DataException, ConnectionException 
	{
		Connection conn = null;
		PreparedStatement stmt = null;
		String SQL_STRING = "";
		
		try {
            conn = dbPool.getConnection();
		} catch ( SQLException ex ) {
		    throw new ConnectionException(ex.getMessage());
		}
		if ( conn == null ) {
		    throw new ConnectionException("can not Connect to DB");
		}
		
				
		try 
		{
			SQL_STRING = " delete from  CARD_PRINTERINFO where PINTERID=?";
			stmt = conn.prepareStatement(SQL_STRING);
			
			stmt.setInt(1, printerid);
			stmt.execute();
		} catch(Exception e) {
			LoggerUtil.errorlog("deleteCardPrinterInfo. ", e);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(e.getMessage());
		} finally {
			/** Free Temp Memory Resource */
			try {
				if ( stmt != null ) stmt.close();
			} catch ( SQLException e ) {}
			try {
				if ( conn != null ) conn.close();
			} catch ( SQLException e ) {}	
		}				
		
	}

	/**
	 * Returns every printer ordered by PINTERID, or an empty array when there are none.
	 */
	public CardPrinterInfo[] getCardPrinterInfo() throws StoragerException,ConnectionException 
	{
		String SQL_STRING = " select PINTERID,PRINTNAME,PRINTDESC,PUBKEY,MAC from CARD_PRINTERINFO order by PINTERID";
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Vector vector = new Vector();
		boolean isexist=false;
		
		try {
            conn = dbPool.getConnection();
		} catch ( SQLException ex ) {
		    throw new ConnectionException(ex.getMessage());
		}
		if ( conn == null ) {
		    throw new ConnectionException("can not Connect to DB");
		}
				
		try 
		{
			stmt = conn.prepareStatement(SQL_STRING);
			rs = stmt.executeQuery();
			while(rs.next()) 
			{
				CardPrinterInfo cardPrinter = new CardPrinterInfo();
				cardPrinter.setPinterId(rs.getInt(1));
				cardPrinter.setPrintName(rs.getString(2));
				cardPrinter.setPrintDesc(rs.getString(3));
				cardPrinter.setPubKey(rs.getString(4));
				cardPrinter.setMac(rs.getString(5));
				vector.addElement(cardPrinter);	
				isexist=true;
			}
		} catch(Exception ex) {
			LoggerUtil.errorlog("getCardPrinterInfo. ", ex);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(ex.getMessage());
		} finally {
			/** Free Temp Memory Resource */
			try {
				if ( rs != null ) rs.close();
			} catch ( SQLException e ) {}
			try {
				if ( stmt != null ) stmt.close();
			} catch ( SQLException e ) {}
			try {
				if ( conn != null ) conn.close();
			} catch ( SQLException e ) {}
		}
		CardPrinterInfo[] result=null;
		if(isexist)
		{
			int length=vector.size();
			result=new CardPrinterInfo[length];
			for(int i=0;i<length;i++) 
			{
				result[i]=(CardPrinterInfo)vector.elementAt(i);
			}	
            return result;
		}
		result=new CardPrinterInfo[0];
		return result;
	}

	/**
	 * Returns the printers at 1-based positions start to end inclusive, ordered by PINTERID.
	 * Returns an empty array, never null, when that range holds no rows.
	 */
	public CardPrinterInfo[] getCardPrinterInfoByPage( int start,int end ) throws StoragerException,ConnectionException 
	{
		String SQL_STRING = " select PINTERID,PRINTNAME,PRINTDESC,PUBKEY,MAC from CARD_PRINTERINFO order by PINTERID";
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Vector vector = new Vector();
		boolean isexist=false;
		
		try {
            conn = dbPool.getConnection();
		} catch ( SQLException ex ) {
		    throw new ConnectionException(ex.getMessage());
		}
		if ( conn == null ) {
		    throw new ConnectionException("can not Connect to DB");
		}
				
		try 
		{
			stmt = conn.prepareStatement(SQL_STRING);
			// Cap the result at end rows, so reading stops after the row numbered end without
			// checking an index. An end of 0 means no limit under JDBC.
			stmt.setMaxRows(end);
			rs = stmt.executeQuery();
			// Skip the first start-1 rows so the loop below starts at row number start. For
			// start=11 and end=20, ten rows are skipped and rows 11 to 20 are read. A start of 1
			// or less skips nothing.
			for (int i=1;i<start && rs.next();i++);

			while(rs.next()) 
			{
				CardPrinterInfo cardPrinter = new CardPrinterInfo();
				cardPrinter.setPinterId(rs.getInt(1));
				cardPrinter.setPrintName(rs.getString(2));
				cardPrinter.setPrintDesc(rs.getString(3));
				cardPrinter.setPubKey(rs.getString(4));
				cardPrinter.setMac(rs.getString(5));
				vector.addElement(cardPrinter);	
				isexist=true;
			}
		} catch(Exception ex) {
			LoggerUtil.errorlog("getCardPrinterInfo. ", ex);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(ex.getMessage());
		} finally {
			/** Free Temp Memory Resource */
			try {
				if ( rs != null ) rs.close();
			} catch ( SQLException e ) {}
			try {
				if ( stmt != null ) stmt.close();
			} catch ( SQLException e ) {}
			try {
				if ( conn != null ) conn.close();
			} catch ( SQLException e ) {}
		}
		CardPrinterInfo[] result=null;
		if(isexist)
		{
			int length=vector.size();
			result=new CardPrinterInfo[length];
			for(int i=0;i<length;i++) 
			{
				result[i]=(CardPrinterInfo)vector.elementAt(i);
			}	
            return result;
		}
		result=new CardPrinterInfo[0];
		return result;
	}
	
	/**
	 * Reads the requested page number and page size from pageBean. It writes back the clamped page
	 * number and the total page count.
	 */
	public CardPrinterInfo[] getCardPrinterInfoByPage( PageBean pageBean ) throws StoragerException,DataException, ConnectionException 
	{
		int currentPageNo = pageBean.getCurrentPageNo();
		int startNo=0,endNo=0;
		int pageSize = pageBean.getPageSize();
		
		//count total record
		long longCount = countCardPrinterInfo();		
		// Round up to whole pages: 25 records with a page size of 10 give (25+9)/10 = 3 pages. The
		// cast applies to the sum before dividing. A page size of 0 throws ArithmeticException.
		int totalPage= (int)(longCount+pageSize-1)/pageSize;
        if (currentPageNo<1)currentPageNo=1;
        // With zero records totalPage is 0, so the page ends at 0 even after the clamp to 1 above.
        // startNo is then 1-pageSize and endNo is 0.
        if (currentPageNo>totalPage)currentPageNo=totalPage;
		
		// Turn the page number into 1-based row positions: page 3 of size 10 gives rows 21 to 30.
		startNo=pageSize*(currentPageNo-1)+1;
		endNo=pageSize*currentPageNo;
		CardPrinterInfo[] cardPrinterInfo = getCardPrinterInfoByPage(startNo,endNo); 		
		
		pageBean.setTotalPage(totalPage);
		pageBean.setCurrentPageNo(currentPageNo);		
		
		return cardPrinterInfo;		
	}

    /*
     * JDBC storage for printer info, card servers and card server keys. Each method takes its own
     * connection from dbPool and closes it in a finally block. SQL failures are logged and rethrown as
     * StoragerException carrying only the message.
     *
     * dbPool, as described for the methods below:
     * Must be set before any method is called. Every method calls getConnection on it directly.
     */
    public long countCardPrinterInfo() throws StoragerException,
            ConnectionException {
        String SQL_STRING = "select count(*) from CARD_PRINTERINFO";

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        long cardcount = 0;
        // A pool failure and a null connection both surface as ConnectionException. The null case
        // needs its own check because getConnection can return null without throwing.
        try {
            conn = dbPool.getConnection();
        } catch (SQLException ex) {
            throw new ConnectionException(ex.getMessage());
        }
        if (conn == null) {
            throw new ConnectionException("can not Connect to DB");
        }

        try {
            stmt = conn.prepareStatement(SQL_STRING);
            rs = stmt.executeQuery();
            while (rs.next()) {
                cardcount = rs.getLong(1);
            }
            rs.close();
            stmt.close();
            // The finally block still runs after this return and closes the connection. Closing rs
            // and stmt a second time there has no effect, since JDBC close is a no-op on an
            // already closed object.
            return cardcount;
        } catch (Exception ex) {

            LoggerUtil.errorlog("countCardPrinterInfo. ", ex);
            dbPool.closeBadConnection(conn);
            throw new StoragerException(ex.getMessage());
        } finally {
            try {
                if (rs != null)
                    rs.close();
            } catch (Exception e) {
            }
            try {
                if (stmt != null)
                    stmt.close();
            } catch (Exception e) {
            }
            try {
                if (conn != null)
                    conn.close();
            } catch (Exception e) {
            }
        }
    }

    public CardPrinterInfo getCardPrinterInfo(int printerid)
            throws StoragerException, ConnectionException {
        String SQL_STRING = " select PINTERID,PRINTNAME,PRINTDESC,PUBKEY,MAC from CARD_PRINTERINFO where PINTERID=?";

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        CardPrinterInfo printerInfo = null;
        boolean isexist = false;
        try {
            conn = dbPool.getConnection();
        } catch (SQLException ex) {
            throw new ConnectionException(ex.getMessage());
        }
        if (conn == null) {
            throw new ConnectionException("can not Connect to DB");
        }
        try {
            stmt = conn.prepareStatement(SQL_STRING);
            stmt.setInt(1, printerid);
            rs = stmt.executeQuery();
            // An object is created before any row is read, so isexist, not a null check, tells
            // whether a row was found. If several rows share the id, the last one read wins.
            printerInfo = new CardPrinterInfo();
            while (rs.next()) {
                printerInfo.setPinterId(rs.getInt(1));
                printerInfo.setPrintName(rs.getString(2));
                printerInfo.setPrintDesc(rs.getString(3));
                printerInfo.setPubKey(rs.getString(4));
                printerInfo.setMac(rs.getString(5));
                isexist = true;
            }
            // The not-found exception thrown here is caught by the catch below. So it is logged,
            // the connection goes through closeBadConnection, and the caller gets a new
            // StoragerException with the same message.
            if (isexist == false)
                throw new StoragerException(
                        "can't found printert info according to printer id");
            else
                return printerInfo;
        } catch (Exception ex) {

            LoggerUtil.errorlog("getCardPrinterInfo. ", ex);
            dbPool.closeBadConnection(conn);
            throw new StoragerException(ex.getMessage());
        } finally {
            try {
                if (rs != null)
                    rs.close();
            } catch (SQLException e) {
            }
            try {
                if (stmt != null)
                    stmt.close();
            } catch (SQLException e) {
            }
            try {
                if (conn != null)
                    conn.close();
            } catch (SQLException e) {
            }
        }
    }

    public void saveCardServerKey(CardServerKey cardserverkey)
            throws StoragerException, DataException, ConnectionException {
        Connection conn = null;
        PreparedStatement stmt = null;
        String SQL_STRING = "";
        try {
            conn = dbPool.getConnection();
        } catch (SQLException ex) {
            throw new ConnectionException(ex.getMessage());
        }
        if (conn == null) {
            throw new ConnectionException("can not Connect to DB");
        }
        // The null check comes after the connection is taken and sits outside the try. The
        // connection has to be closed by hand here because the finally block does not cover this
        // path.
        if ((cardserverkey == null)) {
            try {
                conn.close();
            } catch (SQLException e) {
            }
            throw new DataException("cardserverkey is null");
        }
        try {
            SQL_STRING = " insert into CARD_SERVERKEY(KEYID, SERVERID,KEYCRYPT,KEYALG,KEYLEN,MAC,REMARK)"
                    + "  values(?,?,?,?,?,?,?)";
            stmt = conn.prepareStatement(SQL_STRING);
            stmt.setInt(1, cardserverkey.getKeyId());
            stmt.setString(2, cardserverkey.getServerId());
            stmt.setString(3, cardserverkey.getKeyCrypt());
            stmt.setString(4, cardserverkey.getKeyAlg());
            stmt.setInt(5, cardserverkey.getKeyLen());
            stmt.setString(6, cardserverkey.getMac());
            stmt.setString(7, cardserverkey.getRemark());
            stmt.execute();

        } catch (Exception e) {
            LoggerUtil.errorlog("saveCardServerKey. ", e);
            dbPool.closeBadConnection(conn);
            throw new StoragerException(e.getMessage());
        } finally {
            try {
                if (stmt != null)
                    stmt.close();
            } catch (SQLException e) {
            }
            try {
                if (conn != null)
                    conn.close();
            } catch (SQLException e) {
            }
        }
    }

    public void deleteCardServerKey(int keyid, String serverid)
            throws StoragerException, DataException, ConnectionException {
        Connection conn = null;
        PreparedStatement stmt = null;
        String SQL_STRING = "";
        try {
            conn = dbPool.getConnection();
        } catch (SQLException ex) {
            throw new ConnectionException(ex.getMessage());
        }
        if (conn == null) {
            throw new ConnectionException("can not Connect to DB");
        }
        try {
            // Deleting a pair that does not exist affects no rows and raises no error.
            SQL_STRING = " delete from  CARD_SERVERKEY where KEYID=? and SERVERID=?";
            stmt = conn.prepareStatement(SQL_STRING);
            stmt.setInt(1, keyid);
            stmt.setString(2, serverid);
            stmt.execute();

        } catch (Exception e) {
            LoggerUtil.errorlog("deleteCardServerKey. ", e);
            dbPool.closeBadConnection(conn);
            throw new StoragerException(e.getMessage());
        } finally {
            try {
                if (stmt != null)
                    stmt.close();
            } catch (SQLException e) {
            }
            try {
                if (conn != null)
                    conn.close();
            } catch (SQLException e) {
            }
        }
    }

    public CardServerKey[] getCardServerKey() throws StoragerException,
            ConnectionException {

        String SQL_STRING = " select KEYID,SERVERID,KEYCRYPT,KEYALG,KEYLEN,MAC, REMARK from CARD_SERVERKEY order by KEYID";

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        Vector vector = new Vector();
        boolean isexist = false;
        try {
            conn = dbPool.getConnection();
        } catch (SQLException ex) {
            throw new ConnectionException(ex.getMessage());
        }
        if (conn == null) {
            throw new ConnectionException("can not Connect to DB");
        }

        try {
            stmt = conn.prepareStatement(SQL_STRING);

            rs = stmt.executeQuery();
            while (rs.next()) {
                CardServerKey serverKey = new CardServerKey();
                serverKey.setKeyId(rs.getInt(1));
                serverKey.setServerId(rs.getString(2));
                serverKey.setKeyCrypt(rs.getString(3));
                serverKey.setKeyAlg(rs.getString(4));
                serverKey.setKeyLen(rs.getInt(5));
                serverKey.setMac(rs.getString(6));
                serverKey.setRemark(rs.getString(7));
                vector.addElement(serverKey);
                isexist = true;
            }

        } catch (Exception ex) {

            LoggerUtil.errorlog("getCardServerKey. ", ex);
            dbPool.closeBadConnection(conn);
            throw new StoragerException(ex.getMessage());
        } finally {
            try {
                if (rs != null)
                    rs.close();
            } catch (SQLException e) {
            }
            try {
                if (stmt != null)
                    stmt.close();
            } catch (SQLException e) {
            }
            try {
                if (conn != null)
                    conn.close();
            } catch (SQLException e) {
            }
        }
        // The result is never null. No rows gives a zero-length array, and otherwise the rows keep
        // the KEYID order from the query.
        CardServerKey[] result = null;
        if (isexist) {
            int length = vector.size();
            result = new CardServerKey[length];
            for (int i = 0; i < length; i++) {
                result[i] = (CardServerKey) vector.elementAt(i);
            }
            return result;
        }
        result = new CardServerKey[0];
        return result;
    }

    
    /**
     * Same as the no-argument form, but limited to one SERVERID. An unknown or null id gives a
     * zero-length array.
     */
    public CardServerKey[] getCardServerKey(String serverID)
            throws StoragerException, ConnectionException {
        String SQL_STRING = " select KEYID,SERVERID,KEYCRYPT,KEYALG,KEYLEN,MAC, REMARK from CARD_SERVERKEY where SERVERID=? order by KEYID";

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        Vector vector = new Vector();
        boolean isexist = false;
        try {
            conn = dbPool.getConnection();
        } catch (SQLException ex) {
            throw new ConnectionException(ex.getMessage());
        }
        if (conn == null) {
            throw new ConnectionException("can not Connect to DB");
        }

        try {
            stmt = conn.prepareStatement(SQL_STRING);
            stmt.setString(1, serverID);
            rs = stmt.executeQuery();
            while (rs.next()) {
                CardServerKey serverKey = new CardServerKey();
                serverKey.setKeyId(rs.getInt(1));
                serverKey.setServerId(rs.getString(2));
                serverKey.setKeyCrypt(rs.getString(3));
                serverKey.setKeyAlg(rs.getString(4));
                serverKey.setKeyLen(rs.getInt(5));
                serverKey.setMac(rs.getString(6));
                serverKey.setRemark(rs.getString(7));
                vector.addElement(serverKey);
                isexist = true;
            }

        } catch (Exception ex) {

            LoggerUtil.errorlog("getCardServerKey. ", ex);
            dbPool.closeBadConnection(conn);
            throw new StoragerException(ex.getMessage());
        } finally {
            try {
                if (rs != null)
                    rs.close();
            } catch (SQLException e) {
            }
            try {
                if (stmt != null)
                    stmt.close();
            } catch (SQLException e) {
            }
            try {
                if (conn != null)
                    conn.close();
            } catch (SQLException e) {
            }
        }
        CardServerKey[] result = null;
        if (isexist) {
            int length = vector.size();
            result = new CardServerKey[length];
            for (int i = 0; i < length; i++) {
                result[i] = (CardServerKey) vector.elementAt(i);
            }
            return result;
        }
        result = new CardServerKey[0];
        return result;
    }

    /**
     * Returns null when no row matches the pair. It does not throw, so callers must check for
     * null.
     */
    public CardServerKey getCardServerKey(String serverID, int keyID)
            throws StoragerException, ConnectionException {
        String SQL_STRING = " select KEYID,SERVERID,KEYCRYPT,KEYALG,KEYLEN,MAC, REMARK from CARD_SERVERKEY where SERVERID=? and KEYID=? order by KEYID";

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        CardServerKey serverKey = null;
        try {
            conn = dbPool.getConnection();
        } catch (SQLException ex) {
            throw new ConnectionException(ex.getMessage());
        }
        if (conn == null) {
            throw new ConnectionException("can not Connect to DB");
        }

        try {
            stmt = conn.prepareStatement(SQL_STRING);
            stmt.setString(1, serverID);
            stmt.setInt(2, keyID);
            rs = stmt.executeQuery();
            while (rs.next()) {
                serverKey = new CardServerKey();
                serverKey.setKeyId(rs.getInt(1));
                serverKey.setServerId(rs.getString(2));
                serverKey.setKeyCrypt(rs.getString(3));
                serverKey.setKeyAlg(rs.getString(4));
                serverKey.setKeyLen(rs.getInt(5));
                serverKey.setMac(rs.getString(6));
                serverKey.setRemark(rs.getString(7));
                // Only the first matching row is used.
                break;
            }

        } catch (Exception ex) {

            LoggerUtil.errorlog("getCardServerKey. ", ex);
            dbPool.closeBadConnection(conn);
            throw new StoragerException(ex.getMessage());
        } finally {
            try {
                if (rs != null)
                    rs.close();
            } catch (SQLException e) {
            }
            try {
                if (stmt != null)
                    stmt.close();
            } catch (SQLException e) {
            }
            try {
                if (conn != null)
                    conn.close();
            } catch (SQLException e) {
            }
        }

        return serverKey;
    }

    public void saveCardServer(CardServer cardserver)
            throws StoragerException, DataException, ConnectionException {
        Connection conn = null;
        PreparedStatement stmt = null;
        String SQL_STRING = "";
        try {
            conn = dbPool.getConnection();
        } catch (SQLException ex) {
            throw new ConnectionException(ex.getMessage());
        }
        if (conn == null) {
            throw new ConnectionException("can not Connect to DB");
        }
        // As in saveCardServerKey, the connection is closed by hand because this throw sits
        // outside the try/finally.
        if ((cardserver == null)) {
            try {
                conn.close();
            } catch (SQLException e) {
            }
            throw new DataException("cardserver is null");
        }
        try {
            SQL_STRING = " insert into CARD_SERVER(SERVERID,PUBKEY,KEYALG, KEYLEN,MAC,STATUS,REMARK)"
                    + "  values(?,?,?,?,?,?,?)";
            stmt = conn.prepareStatement(SQL_STRING);
            stmt.setString(1, cardserver.getServerId());
            stmt.setString(2, cardserver.getPubKey());
            stmt.setString(3, cardserver.getKeyAlg());
            stmt.setInt(4, cardserver.getKeyLen());
            stmt.setString(5, cardserver.getMac());
            stmt.setInt(6, cardserver.getStatus());
            stmt.setString(7, cardserver.getRemark());
            stmt.execute();

        } catch (Exception e) {
            LoggerUtil.errorlog("saveCardServer. ", e);
            dbPool.closeBadConnection(conn);
            throw new StoragerException(e.getMessage());
        } finally {
            try {
                if (stmt != null)
                    stmt.close();
            } catch (SQLException e) {
            }
            try {
                if (conn != null)
                    conn.close();
            } catch (SQLException e) {
            }
        }
    }

    public void deleteCardServer(String serverid) throws StoragerException,
            DataException, ConnectionException {
        Connection conn = null;
        PreparedStatement stmt = null;
        String SQL_STRING = "";
        try {
            conn = dbPool.getConnection();
        } catch (SQLException ex) {
            throw new ConnectionException(ex.getMessage());
        }
        if (conn == null) {
            throw new ConnectionException("can not Connect to DB");
        }
        try {
            // the server and its keys are removed in one transaction
            conn.setAutoCommit(false);
            SQL_STRING = " delete from  CARD_SERVER where SERVERID=?";
            stmt = conn.prepareStatement(SQL_STRING);
            stmt.setString(1, serverid);
            stmt.execute();
            // The first statement is closed before stmt is reused. The finally block only sees the
            // second one, so without this close the first would never be closed.
            if (stmt != null)
                stmt.close();
            // If the id has no server row or no key rows, the matching delete affects nothing and
            // the commit still happens.
            SQL_STRING = " delete from  CARD_SERVERKEY where SERVERID=?";
            stmt = conn.prepareStatement(SQL_STRING);
            stmt.setString(1, serverid);
            stmt.execute();
            conn.commit();
        } catch (Exception e) {
            try {
                // Undoes the CARD_SERVER delete if the key delete fails, so neither table is
                // changed. A rollback failure is ignored so that the original error is the one
                // reported.
                conn.rollback();
            } catch (Exception e1) {
            }
            LoggerUtil.errorlog("deleteCardServer. ", e);
            dbPool.closeBadConnection(conn);
            throw new StoragerException(e.getMessage());
        } finally {
            try {
                if (stmt != null)
                    stmt.close();
            } catch (SQLException e) {
            }
            try {
                if (conn != null) {
                    // Auto-commit is turned back on before close, so the connection is not left in
                    // manual-commit mode if it is used again.
                    conn.setAutoCommit(true);
                    conn.close();
                }
            } catch (SQLException e) {
            }
        }
    }

    public CardServer[] getCardServer() throws StoragerException,
            ConnectionException {

        String SQL_STRING = " select SERVERID,PUBKEY,KEYALG,KEYLEN,MAC, STATUS,REMARK from CARD_SERVER order by SERVERID";

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        Vector vector = new Vector();
        boolean isexist = false;
        try {
            conn = dbPool.getConnection();
        } catch (SQLException ex) {
            throw new ConnectionException(ex.getMessage());
        }
        if (conn == null) {
            throw new ConnectionException("can not Connect to DB");
        }

        try {
            stmt = conn.prepareStatement(SQL_STRING);

            rs = stmt.executeQuery();
            while (rs.next()) {
                CardServer cardServer2 = new CardServer();
                cardServer2.setServerId(rs.getString(1));
                cardServer2.setPubKey(rs.getString(2));
                cardServer2.setKeyAlg(rs.getString(3));
                cardServer2.setKeyLen(rs.getInt(4));
                cardServer2.setMac(rs.getString(5));
                cardServer2.setStatus(rs.getInt(6));
                cardServer2.setRemark(rs.getString(7));
                vector.addElement(cardServer2);
                isexist = true;
            }

        } catch (Exception ex) {

            LoggerUtil.errorlog("getCardServer. ", ex);
            dbPool.closeBadConnection(conn);
            throw new StoragerException(ex.getMessage());
        } finally {
            try {
                if (rs != null)
                    rs.close();
            } catch (SQLException e) {
            }
            try {
                if (stmt != null)
                    stmt.close();
            } catch (SQLException e) {
            }
            try {
                if (conn != null)
                    conn.close();
            } catch (SQLException e) {
            }
        }
        CardServer[] result = null;
        if (isexist) {
            int length = vector.size();
            result = new CardServer[length];
            for (int i = 0; i < length; i++) {
                result[i] = (CardServer) vector.elementAt(i);
            }
            return result;
        }
        result = new CardServer[0];
        return result;
    }

    /**
     * start and end are 1-based, inclusive row numbers within the ordered result. For example,
     * start 21 and end 30 returns rows 21 to 30.
     */
    public CardServer[] getCardServerByPage(int start, int end)
            throws StoragerException, ConnectionException {

        // Uses the same SERVERID filter as countCardServer. The two must stay in step, or the page
        // count and the pages will disagree.
        String SQL_STRING = " select SERVERID,PUBKEY,KEYALG,KEYLEN,MAC, STATUS,REMARK from CARD_SERVER where SERVERID != '10000' order by SERVERID";

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        Vector vector = new Vector();
        boolean isexist = false;
        try {
            conn = dbPool.getConnection();
        } catch (SQLException ex) {
            throw new ConnectionException(ex.getMessage());
        }
        if (conn == null) {
            throw new ConnectionException("can not Connect to DB");
        }

        try {
            stmt = conn.prepareStatement(SQL_STRING);
            // Caps the result at end rows, so the read loop stops after the last row of the page.
            stmt.setMaxRows(end);
            rs = stmt.executeQuery();
            // skip the rows before the first row of the page
            for (int i = 1; i < start && rs.next(); i++);
            while (rs.next()) {
                CardServer cardServer2 = new CardServer();
                cardServer2.setServerId(rs.getString(1));
                cardServer2.setPubKey(rs.getString(2));
                cardServer2.setKeyAlg(rs.getString(3));
                cardServer2.setKeyLen(rs.getInt(4));
                cardServer2.setMac(rs.getString(5));
                cardServer2.setStatus(rs.getInt(6));
                cardServer2.setRemark(rs.getString(7));
                vector.addElement(cardServer2);
                isexist = true;
            }

        } catch (Exception ex) {

            // Logs under the name getCardServer, so log lines from both list methods look the
            // same.
            LoggerUtil.errorlog("getCardServer. ", ex);
            dbPool.closeBadConnection(conn);
            throw new StoragerException(ex.getMessage());
        } finally {
            try {
                if (rs != null)
                    rs.close();
            } catch (SQLException e) {
            }
            try {
                if (stmt != null)
                    stmt.close();
            } catch (SQLException e) {
            }
            try {
                if (conn != null)
                    conn.close();
            } catch (SQLException e) {
            }
        }
        CardServer[] result = null;
        if (isexist) {
            int length = vector.size();
            result = new CardServer[length];
            for (int i = 0; i < length; i++) {
                result[i] = (CardServer) vector.elementAt(i);
            }
            return result;
        }
        result = new CardServer[0];
        return result;
    }

    /**
     * Works out the page bounds from pageBean, fetches that page, then writes the clamped page
     * number and the total page count back into pageBean. pageBean must not be null.
     */
    public CardServer[] getCardServerByPage(PageBean pageBean)
            throws StoragerException, DataException, ConnectionException {
        int currentPageNo = pageBean.getCurrentPageNo();
        int startNo = 0;
        int endNo = 0;
        int pageSize = pageBean.getPageSize();
        // The count is taken in a separate query from the page fetch. Rows added or removed in
        // between can make the page count and the page contents disagree.
        long longCount = countCardServer();
        // The cast applies to the whole sum before the integer division, which rounds up. For
        // example, 23 rows with a page size of 10 gives (23 + 9) / 10 = 3 pages. A page size of 0
        // throws ArithmeticException.
        int totalPage = (int) (longCount + pageSize - 1) / pageSize;
        if (currentPageNo < 1) {
            currentPageNo = 1;
        }
        // A page number past the end is clamped to the last page, so asking for page 5 of 3
        // returns page 3.
        if (currentPageNo > totalPage)
            currentPageNo = totalPage;
        // For example, page 3 with a page size of 10 gives startNo 21 and endNo 30.
        startNo = pageSize * (currentPageNo - 1) + 1;
        endNo = pageSize * currentPageNo;
        CardServer[] cardServer = getCardServerByPage(startNo, endNo);
        // pageBean is only updated after the fetch succeeds. If the fetch throws, pageBean keeps
        // its old values.
        pageBean.setTotalPage(totalPage);
        pageBean.setCurrentPageNo(currentPageNo);
        return cardServer;
    }

    /**
     * Counts the same rows that getCardServerByPage lists, so it shares that method's SERVERID
     * filter.
     */
    public long countCardServer() throws StoragerException,
            ConnectionException {
        String SQL_STRING = "select count(*) from CARD_SERVER where SERVERID != '10000'";

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        long cardcount = 0;
        try {
            conn = dbPool.getConnection();
        } catch (SQLException ex) {
            throw new ConnectionException(ex.getMessage());
        }
        if (conn == null) {
            throw new ConnectionException("can not Connect to DB");
        }

        try {
            stmt = conn.prepareStatement(SQL_STRING);
            rs = stmt.executeQuery();
            while (rs.next()) {
                cardcount = rs.getLong(1);
            }
            rs.close();
            stmt.close();
            return cardcount;
        } catch (Exception ex) {

            LoggerUtil.errorlog("countCardServer. ", ex);
            dbPool.closeBadConnection(conn);
            throw new StoragerException(ex.getMessage());
        } finally {
            try {
                if (rs != null)
                    rs.close();
            } catch (Exception e) {
            }
            try {
                if (stmt != null)
                    stmt.close();
            } catch (Exception e) {
            }
            try {
                if (conn != null)
                    conn.close();
            } catch (Exception e) {
            }
        }
    }

    // Storage class that persists card servers, their keys and application administrators
    // through a pooled database connection.
    /*
     * dbPool, as described for the methods below:
     * Every method calls getConnection on this pool first, so it must be assigned before use.
     * While it is still null, the NullPointerException escapes, because only SQLException is
     * caught around that call.
     */
	/**
	 *
	 *
	 * 保存卡服务器及卡服务器密钥对 cardserver 为null时只保存cardservekeys
	 */
	public void saveCardServerAndCardServerKeys(CardServer cardserver, CardServerKey[] cardservekeys)
			throws StoragerException, DataException, ConnectionException {
		// Inserts the server row, if one is given, and all key rows in one transaction, so either
		// all rows are stored or none are. A null or short key array, or a null key element, fails
		// inside the try. The server insert is then rolled back too, and the error is rethrown as
		// StoragerException.
		Connection conn = null;
		PreparedStatement stmt = null;
		String SQL_STRING = "";

		try {
			conn = dbPool.getConnection();
		} catch (java.sql.SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}

		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}

		try {

			// Auto-commit is switched off so the server insert and the key batch commit or roll
			// back as one unit. The finally block switches it back on before the connection is
			// closed.
			conn.setAutoCommit(false);

			if (cardserver != null) {
				SQL_STRING = " insert into CARD_SERVER(SERVERID,PUBKEY,KEYALG, KEYLEN,MAC,STATUS,REMARK)  values(?,?,?,?,?,?,?)";

				stmt = conn.prepareStatement(SQL_STRING);

				stmt.setString(1, cardserver.getServerId());
				stmt.setString(2, cardserver.getPubKey());
				stmt.setString(3, cardserver.getKeyAlg());
				stmt.setInt(4, cardserver.getKeyLen());
				stmt.setString(5, cardserver.getMac());
				stmt.setInt(6, cardserver.getStatus());
				stmt.setString(7, cardserver.getRemark());

				stmt.execute();

				// The server statement is closed here because the key insert below reuses the
				// variable, and the finally block closes only the last statement assigned to it.
				if (stmt != null) {
					stmt.close();
				}
			}

			// 保存访问服务器密钥对;
			SQL_STRING = " insert  into CARD_SERVERKEY (SERVERID,KEYID,KEYCRYPT,KEYALG, KEYLEN,MAC,REMARK)  values(?,?,?,?,?,?,?)";

			stmt = conn.prepareStatement(SQL_STRING);

			for (int i = 0; i < cardservekeys.length; i++) {

				stmt.setString(1, cardservekeys[i].getServerId());
				stmt.setInt(2, cardservekeys[i].getKeyId());
				stmt.setString(3, cardservekeys[i].getKeyCrypt());
				stmt.setString(4, cardservekeys[i].getKeyAlg());
				stmt.setInt(5, cardservekeys[i].getKeyLen());
				stmt.setString(6, cardservekeys[i].getMac());
				stmt.setString(7, cardservekeys[i].getRemark());
				stmt.addBatch();
			}

			stmt.executeBatch();
			conn.commit();

		} catch (Exception e) {

			try {
				// The rollback runs before the connection goes to closeBadConnection. Any error
				// from the rollback itself is dropped, so the first exception's message is the one
				// rethrown.
				conn.rollback();
			} catch (Exception ex) {
			}
			LoggerUtil.errorlog("saveCardServerAndCardServerKeys. ", e);

			dbPool.closeBadConnection(conn);

			throw new StoragerException(e.getMessage());

		} finally {
			/* 关闭与数据库的连接 */
			try {
				if (stmt != null)
					stmt.close();
			} catch (java.sql.SQLException e) {
			}
			try {
				if (conn != null) {
					// Auto-commit is switched back on before close, so the connection is not left
					// in manual-commit mode.
					conn.setAutoCommit(true);
					conn.close();
				}
			} catch (java.sql.SQLException e) {
			}
		}
	}



	/**
	 * This is the array form of the single-server save. Null entries in either array are skipped
	 * rather than failing. A null server array skips the server insert, but a null key array still
	 * fails and rolls everything back.
	 */
	public void saveCardServersAndCardServerKeys(CardServer[] cardservers, CardServerKey[] cardservekeys)
			throws StoragerException, DataException, ConnectionException {
		Connection conn = null;
		PreparedStatement stmt = null;
		String SQL_STRING = "";

		try {
			conn = dbPool.getConnection();
		} catch (java.sql.SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}

		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}

		try {

			// 关闭自动提交
			conn.setAutoCommit(false);

			if (cardservers != null) {
				SQL_STRING = " insert into CARD_SERVER(SERVERID,PUBKEY,KEYALG, KEYLEN,MAC,STATUS,REMARK)  values(?,?,?,?,?,?,?)";

				stmt = conn.prepareStatement(SQL_STRING);
				for (int i = 0; i < cardservers.length; i++) {

					CardServer cardserver = cardservers[i];

					if (cardserver != null) {
						stmt.setString(1, cardserver.getServerId());
						stmt.setString(2, cardserver.getPubKey());
						stmt.setString(3, cardserver.getKeyAlg());
						stmt.setInt(4, cardserver.getKeyLen());
						stmt.setString(5, cardserver.getMac());
						stmt.setInt(6, cardserver.getStatus());
						stmt.setString(7, cardserver.getRemark());
						stmt.addBatch();
					}
				}
				stmt.executeBatch();

				if (stmt != null) {
					stmt.close();
				}
			}

			// 保存访问服务器密钥对;
			SQL_STRING = " insert  into CARD_SERVERKEY (SERVERID,KEYID,KEYCRYPT,KEYALG, KEYLEN,MAC,REMARK)  values(?,?,?,?,?,?,?)";

			stmt = conn.prepareStatement(SQL_STRING);

			for (int i = 0; i < cardservekeys.length; i++) {
				CardServerKey cardServerKey = cardservekeys[i];

				if (cardServerKey != null) {
					stmt.setString(1, cardServerKey.getServerId());
					stmt.setInt(2, cardServerKey.getKeyId());

					stmt.setString(3, cardServerKey.getKeyCrypt());
					stmt.setString(4, cardServerKey.getKeyAlg());
					stmt.setInt(5, cardServerKey.getKeyLen());
					stmt.setString(6, cardServerKey.getMac());
					stmt.setString(7, cardServerKey.getRemark());
					stmt.addBatch();
				}
			}

			stmt.executeBatch();
			conn.commit();

		} catch (Exception e) {

			try {
				conn.rollback();
			} catch (Exception ex) {
			}
			LoggerUtil.errorlog("saveCardServersAndCardServerKeys. ", e);

			dbPool.closeBadConnection(conn);

			throw new StoragerException(e.getMessage());

		} finally {
			/* 关闭与数据库的连接 */
			try {
				if (stmt != null)
					stmt.close();
			} catch (java.sql.SQLException e) {
			}
			try {
				if (conn != null) {
					conn.setAutoCommit(true);
					conn.close();
				}
			} catch (java.sql.SQLException e) {
			}
		}
	}


	/**
	 * Saves key rows only, with no CARD_SERVER insert, in the same single transaction.
	 */
	public void saveCardServerAndCardServerKeys(CardServerKey[] cardservekeys)
			throws StoragerException, DataException, ConnectionException {

		saveCardServerAndCardServerKeys(null, cardservekeys);
	}


	/**
	 * Updates one server and its keys in one transaction. A null server is rejected with
	 * DataException before any SQL runs.
	 */
	public void updateCardServerAndCardServerKeys(CardServer cardserver, CardServerKey[] cardservekeys)
			throws StoragerException, DataException, ConnectionException {

		Connection conn = null;
		PreparedStatement stmt = null;
		String SQL_STRING = "";
		try {
			conn = dbPool.getConnection();
		} catch (java.sql.SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}

		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}


		if (cardserver == null) {
			throw new DataException("cardserver is null");
		}

		try {
			conn.setAutoCommit(false);

			// 修改CARD_SERVER
			if (cardserver != null) {

				// SERVERID is bound last because it is the WHERE key, not a column being changed.
				// The setString indexes follow this order, not the insert order.
				SQL_STRING = "update CARD_SERVER set PUBKEY=?,KEYALG=?,KEYLEN=?,MAC=?,STATUS=?,REMARK=?  where SERVERID=?";

				stmt = conn.prepareStatement(SQL_STRING);

				stmt.setString(1, cardserver.getPubKey());
				stmt.setString(2, cardserver.getKeyAlg());
				stmt.setInt(3, cardserver.getKeyLen());
				stmt.setString(4, cardserver.getMac());
				stmt.setInt(5, cardserver.getStatus());
				stmt.setString(6, cardserver.getRemark());
				stmt.setString(7, cardserver.getServerId());

				stmt.execute();

				stmt.close();
			}

			// 更新服务器密钥对;

			SQL_STRING = "update CARD_SERVERKEY set KEYCRYPT=?,KEYALG=?,KEYLEN=?,MAC=?,REMARK=? where SERVERID=? and KEYID=?";

			stmt = conn.prepareStatement(SQL_STRING);

			for (int i = 0; i < cardservekeys.length; i++) {

				stmt.setString(1, cardservekeys[i].getKeyCrypt());
				stmt.setString(2, cardservekeys[i].getKeyAlg());
				stmt.setInt(3, cardservekeys[i].getKeyLen());
				stmt.setString(4, cardservekeys[i].getMac());
				stmt.setString(5, cardservekeys[i].getRemark());
				stmt.setString(6, cardservekeys[i].getServerId());
				stmt.setInt(7, cardservekeys[i].getKeyId());
				stmt.addBatch();
			}

			// The row counts from executeBatch are not checked. A key whose SERVERID and KEYID
			// match no row is passed over without error.
			stmt.executeBatch();
			conn.commit();

		} catch (Exception e) {

			try {
				conn.rollback();
			} catch (Exception ex) {
			}
			LoggerUtil.errorlog("updateCardServerAndCardServerKeys. ", e);

			dbPool.closeBadConnection(conn);

			throw new StoragerException(e.getMessage());

		} finally {
			/* 关闭与数据库的连接 */
			try {
				if (stmt != null)
					stmt.close();
			} catch (java.sql.SQLException e) {
			}
			try {
				if (conn != null) {
					conn.setAutoCommit(true);
					conn.close();
				}
			} catch (java.sql.SQLException e) {
			}
		}
	}


	/**
	 * This is the array form of the update. Null servers and null keys are skipped, but the key
	 * array itself must not be null.
	 */
	public void updateCardServersAndCardServerKeys(CardServer[] cardservers, CardServerKey[] cardservekeys)
			throws StoragerException, DataException, ConnectionException {

		Connection conn = null;
		PreparedStatement stmt = null;
		String SQL_STRING = "";
		try {
			conn = dbPool.getConnection();
		} catch (java.sql.SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}

		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}

		if (cardservers == null) {
			throw new DataException("cardserver is null");
		}

		try {
			conn.setAutoCommit(false);
			// 修改CARD_SERVER
			if (cardservers != null) {

				SQL_STRING = "update CARD_SERVER set PUBKEY=?,KEYALG=?,KEYLEN=?,MAC=?,STATUS=?,REMARK=?  where SERVERID=?";

				stmt = conn.prepareStatement(SQL_STRING);

				for (int i = 0; i < cardservers.length; i++) {

					CardServer cardserver = cardservers[i];

					if (cardserver != null) {
						stmt.setString(1, cardserver.getPubKey());
						stmt.setString(2, cardserver.getKeyAlg());
						stmt.setInt(3, cardserver.getKeyLen());
						stmt.setString(4, cardserver.getMac());
						stmt.setInt(5, cardserver.getStatus());
						stmt.setString(6, cardserver.getRemark());
						stmt.setString(7, cardserver.getServerId());
						stmt.addBatch();
					}
				}

				stmt.executeBatch();
				stmt.close();
			}

			// 更新服务器密钥对;
			SQL_STRING = "update CARD_SERVERKEY set KEYCRYPT=?,KEYALG=?,KEYLEN=?,MAC=?,REMARK=? where SERVERID=? and KEYID=?";

			stmt = conn.prepareStatement(SQL_STRING);

			for (int i = 0; i < cardservekeys.length; i++) {
				CardServerKey cardservekey = cardservekeys[i];

				if (cardservekey != null) {
					stmt.setString(1, cardservekey.getKeyCrypt());
					stmt.setString(2, cardservekey.getKeyAlg());
					stmt.setInt(3, cardservekey.getKeyLen());
					stmt.setString(4, cardservekey.getMac());
					stmt.setString(5, cardservekey.getRemark());
					stmt.setString(6, cardservekey.getServerId());
					stmt.setInt(7, cardservekey.getKeyId());
					stmt.addBatch();
				}
			}

			stmt.executeBatch();
			conn.commit();

		} catch (Exception e) {

			try {
				conn.rollback();
			} catch (Exception ex) {
			}
			LoggerUtil.errorlog("updateCardServersAndCardServerKeys. ", e);

			dbPool.closeBadConnection(conn);

			// Unlike the other methods, this one passes e.toString(), so the message also carries
			// the exception class name.
			throw new StoragerException(e.toString());

		} finally {
			/* 关闭与数据库的连接 */
			try {
				if (stmt != null)
					stmt.close();
			} catch (java.sql.SQLException e) {
			}
			try {
				if (conn != null) {
					conn.setAutoCommit(true);
					conn.close();
				}
			} catch (java.sql.SQLException e) {
			}
		}
	}


	/**
	 * This is a single insert with no commit or rollback of its own. It relies on whatever commit
	 * mode the pooled connection is in.
	 */
	public void saveCardAppAdmin(CardAppAdmin cardappadmin) throws StoragerException, DataException, ConnectionException {

		Connection conn = null;
		PreparedStatement stmt = null;
		String SQL_STRING = "";

		try {
			conn = dbPool.getConnection();
		} catch (java.sql.SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}

		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}
		if (cardappadmin == null) {
			throw new DataException("cardappadmin is null");

		}
		try {
			SQL_STRING = " insert into CARD_APPADMIN(ADMINNAME, ADMINCNNAME,ADMINCERTSUBJECT,PASSWORD,CARDTYPELIST)  values(?,?,?,?,?)";

			stmt = conn.prepareStatement(SQL_STRING);

			stmt.setString(1, cardappadmin.getAdminName());
			stmt.setString(2, cardappadmin.getAdminCName());
			stmt.setString(3, cardappadmin.getAdminCertSubject());
			stmt.setString(4, cardappadmin.getPassWord());
			stmt.setString(5, cardappadmin.getCardTypeList());
			stmt.execute();

		} catch (Exception e) {

			LoggerUtil.errorlog("saveCardAppAdmin. ", e);

			dbPool.closeBadConnection(conn);

			throw new StoragerException(e.getMessage());

		} finally {
			/* 关闭与数据库的连接 */
			try {
				if (stmt != null)
					stmt.close();
			} catch (java.sql.SQLException e) {
			}
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (java.sql.SQLException e) {
			}
		}
	}


	public void deleteCardAppAdmin(String adminname) throws StoragerException, DataException, ConnectionException {
		Connection conn = null;
		PreparedStatement stmt = null;
		String SQL_STRING = "";
		try {
			conn = dbPool.getConnection();
		} catch (java.sql.SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}

		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}
		try {
			SQL_STRING = " delete from  CARD_APPADMIN where ADMINNAME=? ";

			stmt = conn.prepareStatement(SQL_STRING);
			stmt.setString(1, adminname);
			stmt.execute();

		} catch (Exception e) {

			LoggerUtil.errorlog("deleteCardAppAdmin. ", e);

			dbPool.closeBadConnection(conn);

			throw new StoragerException(e.getMessage());

		} finally {
			/* 关闭与数据库的连接 */
			try {
				if (stmt != null)
					stmt.close();
			} catch (java.sql.SQLException e) {
			}
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (java.sql.SQLException e) {
			}
		}
	}


	/**
	 * Returns all administrators ordered by ADMINNAME. When the table is empty it returns an empty
	 * array, never null.
	 */
	public CardAppAdmin[] getCardAppAdmin() throws StoragerException, ConnectionException {

		String SQL_STRING = " select ADMINNAME,ADMINCNNAME,ADMINCERTSUBJECT,PASSWORD,CARDTYPELIST from CARD_APPADMIN order by ADMINNAME";

		Connection conn = null;
		PreparedStatement stmt = null;

		ResultSet rs = null;
		Vector<CardAppAdmin> vector = new Vector<CardAppAdmin>();
		boolean isexist = false;

		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}

		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}

		try {
			stmt = conn.prepareStatement(SQL_STRING);
			rs = stmt.executeQuery();

			while (rs.next()) {

				CardAppAdmin admin = new CardAppAdmin();

				admin.setAdminName(rs.getString(1));
				admin.setAdminCName(rs.getString(2));
				admin.setAdminCertSubject(rs.getString(3));
				admin.setPassWord(rs.getString(4));
				admin.setCardTypeList(rs.getString(5));
				vector.addElement(admin);
				isexist = true;
			}

		} catch (Exception ex) {
			LoggerUtil.errorlog("getCardAppAdmin. ", ex);
			dbPool.closeBadConnection(conn);

			throw new StoragerException(ex.getMessage());

		} finally {

			try {
				if (rs != null)
					rs.close();
			} catch (SQLException e) {
			}
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException e) {
			}
			try {
				if (conn != null)
					conn.close();
			} catch (SQLException e) {
			}
		}

		CardAppAdmin[] result = null;

		if (isexist) {

			int length = vector.size();

			result = new CardAppAdmin[length];

			for (int i = 0; i < length; i++) {
				result[i] = vector.elementAt(i);
			}
			return result;
		} else {

			result = new CardAppAdmin[0];
			return result;
		}
	}


	/**
	 * Returns rows start through end, both 1-based and inclusive, from the ADMINNAME ordering. For
	 * example, start=11 and end=20 yields up to 10 rows.
	 */
	public CardAppAdmin[] getCardAppAdminByPage(int start, int end) throws StoragerException, ConnectionException {

		String SQL_STRING = " select ADMINNAME,ADMINCNNAME,ADMINCERTSUBJECT,PASSWORD,CARDTYPELIST from CARD_APPADMIN order by ADMINNAME";
		Connection conn = null;
		PreparedStatement stmt = null;

		ResultSet rs = null;
		Vector<CardAppAdmin> vector = new Vector<CardAppAdmin>();
		boolean isexist = false;

		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}

		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}

		try {
			stmt = conn.prepareStatement(SQL_STRING);
			// This caps the result at end rows, so the loop below stops after row end without
			// checking any bound itself.
			stmt.setMaxRows(end);
			rs = stmt.executeQuery();

			// 跳过起始行之前的记录
			for (int i = 1; i < start && rs.next(); i++)
				;

			// After the skip loop, reading continues from row start up to the cap set by
			// setMaxRows.
			while (rs.next()) {

				CardAppAdmin admin = new CardAppAdmin();

				admin.setAdminName(rs.getString(1));
				admin.setAdminCName(rs.getString(2));
				admin.setAdminCertSubject(rs.getString(3));
				admin.setPassWord(rs.getString(4));
				admin.setCardTypeList(rs.getString(5));
				vector.addElement(admin);
				isexist = true;
			}

		} catch (Exception ex) {

			LoggerUtil.errorlog("getCardAppAdmin. ", ex);

			dbPool.closeBadConnection(conn);

			throw new StoragerException(ex.getMessage());

		} finally {

			try {
				if (rs != null)
					rs.close();
			} catch (SQLException e) {
			}
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException e) {
			}
			try {
				if (conn != null)
					conn.close();
			} catch (SQLException e) {
			}
		}

		CardAppAdmin[] result = null;

		if (isexist) {

			int length = vector.size();

			result = new CardAppAdmin[length];

			for (int i = 0; i < length; i++) {
				result[i] = vector.elementAt(i);
			}

			return result;
		} else {
			result = new CardAppAdmin[0];
			return result;
		}
	}


	/**
	 * Counts all CARD_APPADMIN rows, and the paging method uses the result to size its pages.
	 */
	public long countAppAdmin() throws StoragerException, ConnectionException {

		String SQL_STRING = "select count(*) from CARD_APPADMIN";
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long cardcount = 0;

		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}

		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}

		try {
			stmt = conn.prepareStatement(SQL_STRING);

			rs = stmt.executeQuery();

			while (rs.next()) {
				cardcount = rs.getLong(1);
			}

			// These resources are closed before returning, and the finally block closes them
			// again. Closing an already closed JDBC object has no effect.
			rs.close();
			stmt.close();

			return cardcount;

		} catch (Exception ex) {

			LoggerUtil.errorlog("countAppAdmin. ", ex);

			dbPool.closeBadConnection(conn);

			throw new StoragerException(ex.getMessage());

		} finally {
			/* 关闭与数据库的连接 */

			try {
				if (rs != null)
					rs.close();
			} catch (Exception e) {
			}
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
			}

			try {
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
			}
		}
	}


	/**
	 * Turns the page number in pageBean into a 1-based row range, then writes the total page count
	 * and the clamped page number back into pageBean. pageSize must be above zero, or the division
	 * below throws ArithmeticException.
	 */
	public CardAppAdmin[] getCardAppAdminByPage(PageBean pageBean) throws StoragerException, DataException,
			ConnectionException {

		// 当前页码
		int currentPageNo = pageBean.getCurrentPageNo();
		// 起始数据
		int startNo = 0;
		int endNo = 0;
		// 每页记录数;
		int pageSize = pageBean.getPageSize();
		// 记录总数;
		long longCount = countAppAdmin();
		// This is ceiling division. For example, 25 records with pageSize 10 give (25 + 10 - 1) /
		// 10 = 3 pages. The cast applies to the sum before the division.
		int totalPage = (int) (longCount + pageSize - 1) / pageSize;

		// 判断当前页是否超出最大页;
		if (currentPageNo < 1) {
			currentPageNo = 1;
		}

		// This check runs after the lower clamp, so when both apply, totalPage wins.
		if (currentPageNo > totalPage) {
			currentPageNo = totalPage;
		}

		// For example, page 3 with pageSize 10 gives startNo 21 and endNo 30. The last page may
		// hold fewer rows than pageSize.
		startNo = pageSize * (currentPageNo - 1) + 1;
		endNo = pageSize * (currentPageNo);

		CardAppAdmin[] appUser = getCardAppAdminByPage(startNo, endNo);

		pageBean.setTotalPage(totalPage);
		pageBean.setCurrentPageNo(currentPageNo);

		return appUser;
	}

    /*
     * Storage access for the CARD_APPADMIN, CARD_USELOG and CARD_MANAGELOG tables and for the error
     * log files. Each database method takes its own connection from dbPool and closes it in its
     * finally block, so no connection is held between calls.
     */
    /**
     * @param pageBean PageBean
     * @throws StoragerException
     * @throws DataException
     * @throws ConnectionException
     * @return ArrayList
     */
    @SuppressWarnings("unchecked")
	public ArrayList getErrorLogByPage(PageBean pageBean)
    throws StoragerException, DataException, ConnectionException {
    	// Returns one page of files from the log directory whose names start with "error", and
    	// writes the clamped page number and the total page count back into pageBean. A page size
    	// of zero makes the page count divide by zero.
    	ArrayList list = new ArrayList();
		int currentPageNo = pageBean.getCurrentPageNo();
		int startNo = 0;
		int endNo = 0;
		final int pageSize = pageBean.getPageSize();
		final String path = LoggerUtil.getLogPath();
		final File fileDir = new File(path);
		// Directories whose names start with "error" also pass this filter.
		final File[] files = fileDir.listFiles(new FileFilter() {
			public boolean accept(File file) {
				return file.getName().startsWith("error");
			}
		});

		// Page positions follow the order this call leaves the array in, so page contents depend
		// on that sort.
		FileUtil.sortByModified(files);

		// The int cast applies to the sum, not the quotient, so the sum must fit in an int. For
		// example, 23 files with a page size of 10 give (23 + 9) / 10 = 3 pages.
		final long longCount = files.length;
		// 使用 longCount 得到一个int类型的总页数
		int totalPage = (int) (longCount + pageSize - 1) / pageSize;
		// 对currentPageNo进行重新赋值
		if (currentPageNo < 1) {
			currentPageNo = 1;
		}
		// The lower bound is applied before the upper bound. With no matching files totalPage is
		// 0, so the page becomes 0, and an empty list is returned with page 0 of 0.
		if (currentPageNo > totalPage) {
			currentPageNo = totalPage;
		}
		// Positions are 1-based and inclusive. For example, page 3 with a size of 10 covers
		// positions 21 to 30, so with 23 files it returns files 21 to 23.
		startNo = pageSize * (currentPageNo - 1) + 1;// 记录id
		endNo = pageSize * currentPageNo;// 记录id

		String currentlog = "";
		int skipped = 0;

		// i is the 1-based position in the sorted array, which is what startNo and endNo refer to.
		for (int i = 1; i <= files.length; i++) {
			File f = files[i - 1];
			// A directory still uses up a position but is never added, so a page can hold fewer
			// than pageSize entries.
			if (f.isFile()) {
				if (i >= startNo && i <= endNo) {
					list.add(f);
				}
			}
		}
		// 设置pageBean的总页数
		pageBean.setTotalPage(totalPage);
		// 对当前页进行重新赋值
		pageBean.setCurrentPageNo(currentPageNo);
		return list;
    }

    /**
     * @param name String
     * @throws StoragerException
     * @throws ConnectionException
     * @return CardAppAdmin
     */
    public CardAppAdmin getCardAppAdmin(String name) throws StoragerException, ConnectionException {
        // Looks up an admin by name without regard to case, since both sides are upper-cased.
        // Returns null when no row matches.
        String SQL_STRING = " select ADMINNAME,ADMINCNNAME,ADMINCERTSUBJECT,PASSWORD,CARDTYPELIST from CARD_APPADMIN where upper(ADMINNAME)=?";
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean isexist = false;
        try {
            // Both failure modes become ConnectionException: getConnection throwing SQLException,
            // and getConnection returning null.
            conn = dbPool.getConnection();
        } catch (SQLException ex) {
            throw new ConnectionException(ex.getMessage());
        }
        if (conn == null) {
            throw new ConnectionException("can not Connect to DB");
        }
        CardAppAdmin admin = null;
        try {
            stmt = conn.prepareStatement(SQL_STRING);
            // A null name throws here, inside the try, so it is reported as StoragerException and
            // the connection is marked bad.
            stmt.setString(1, name.toUpperCase());
            rs = stmt.executeQuery();
            // If several rows match, each overwrites admin, so the last row read is the one
            // returned.
            while (rs.next()) {
                admin = new CardAppAdmin();
                admin.setAdminName(rs.getString(1));
                admin.setAdminCName(rs.getString(2));
                admin.setAdminCertSubject(rs.getString(3));
                admin.setPassWord(rs.getString(4));
                admin.setCardTypeList(rs.getString(5));
            }
            return admin;
        } catch (Exception ex) {
            LoggerUtil.errorlog("getCardAppAdmin. ", ex);
            // The connection is handed back as bad first, and the finally block then still calls
            // close on it.
            dbPool.closeBadConnection(conn);
            throw new StoragerException(ex.getMessage());
        } finally {
            // Each resource is closed in its own try, in the order result set, statement,
            // connection, so a failed close does not stop the later ones. Exceptions thrown while
            // closing are ignored.
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException e) {
            }
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException e) {
            }
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException e) {
            }
        }
    }

    /**
     * @param cardappadmin CardAppAdmin
     * @throws StoragerException
     * @throws DataException
     * @throws ConnectionException
     */
    public void updateCardAppAdmin(CardAppAdmin cardappadmin)
    throws StoragerException, DataException, ConnectionException {
        Connection conn = null;
        PreparedStatement stmt = null;
        String SQL_STRING = "";
        try {
            conn = dbPool.getConnection();
        } catch (SQLException ex) {
            throw new ConnectionException(ex.getMessage());
        }
        if (conn == null) {
            throw new ConnectionException("can not Connect to DB");
        }
        if (cardappadmin == null) {
            throw new DataException("cardappadmin is null");
        }
        try {
            // Matches ADMINNAME exactly, with no upper-casing as in getCardAppAdmin. A name that
            // matches no row updates nothing and raises no error.
            SQL_STRING =
                " update CARD_APPADMIN set ADMINCNNAME=?,ADMINCERTSUBJECT=?,PASSWORD=?,CARDTYPELIST=?  where ADMINNAME=?";
            stmt = conn.prepareStatement(SQL_STRING);
            stmt.setString(1, cardappadmin.getAdminCName());
            stmt.setString(2, cardappadmin.getAdminCertSubject());
            stmt.setString(3, cardappadmin.getPassWord());
            stmt.setString(4, cardappadmin.getCardTypeList());
            stmt.setString(5, cardappadmin.getAdminName());
            stmt.execute();
        } catch (Exception e) {
            LoggerUtil.errorlog("updateCardAppAdmin. ", e);
            dbPool.closeBadConnection(conn);
            throw new StoragerException(e.getMessage());
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException e) {
            }
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException e) {
            }
        }
    }

    /**
     * @param carduselog CardUseLog
     * @throws StoragerException
     * @throws DataException
     * @throws ConnectionException
     */
    public void saveCardUselog(CardUseLog carduselog)
    throws StoragerException, DataException, ConnectionException {
        Connection conn = null;
        PreparedStatement stmt = null;
        String SQL_STRING = "";
        try {
            conn = dbPool.getConnection();
        } catch (SQLException ex) {
            throw new ConnectionException(ex.getMessage());
        }
        if (conn == null) {
            throw new ConnectionException("can not Connect to DB");
        }
        if (carduselog == null) {
            throw new DataException("carduselog is null");
        }
        try {
            // Eleven placeholders, bound in the same order as the column list below.
            SQL_STRING = " insert into CARD_USELOG(CLIENTHOST, OPTYPE,CARDSN,OPTIME,PARAMETER,RETURNCODE, MACVALUE, USERIP, USERMAC, USERID, APPID) values(?,?,?,?,?,?,?,?,?,?,?)";
            stmt = conn.prepareStatement(SQL_STRING);
            stmt.setString(1, carduselog.getClientHost());
            stmt.setString(2, carduselog.getOpType());
            // The card serial is bound as BigDecimal because JDBC has no BigInteger setter.
            stmt.setBigDecimal(3, new java.math.BigDecimal(carduselog.getCardSN()));
            stmt.setLong(4, carduselog.getOpTime());
            stmt.setString(5, carduselog.getParameter());
            stmt.setString(6, carduselog.getReturnCode());
            stmt.setString(7, carduselog.getMacValue());
            stmt.setString(8, carduselog.getUserIP());
            stmt.setString(9, carduselog.getUserMAC());
            stmt.setString(10, carduselog.getUserID());
            stmt.setInt(11, carduselog.getAppID());
            stmt.execute();
        } catch (Exception e) {
            LoggerUtil.errorlog("saveCardUselog. ", e);
            dbPool.closeBadConnection(conn);
            throw new StoragerException(e.getMessage());
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException e) {
            }
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException e) {
            }
        }
    }

    /**
     * @param cardsn BigInteger
     * @param notBefore long
     * @param notAfter long
     * @param currentBlock int
     * @param bocksize int
     * @throws StoragerException
     * @throws ConnectionException
     * @return BlockInfo
     */
    public BlockInfo searchUseLog(java.math.BigInteger cardsn, long notBefore, long notAfter,
        int currentBlock, int bocksize) throws StoragerException, ConnectionException {
        // Block numbers are 1-based. For example, with bocksize 20 and currentBlock 3, maxnum is
        // 60 and iPoint is 41, so rows 41 to 60 of the ordered result are returned.
        BlockInfo blockinfo = new BlockInfo();
        int maxnum = currentBlock * bocksize;
        // The count and the row fetch run as separate queries on separate connections. Rows
        // written between them can make blockCount disagree with the rows returned.
        long longCount = getUseLogCount(cardsn, notBefore, notAfter);
        // As in getErrorLogByPage, the cast binds to the sum. For example, 45 rows in blocks of 20
        // give (45 + 19) / 20 = 3. A bocksize of 0 divides by zero.
        int blockCount = (int) (longCount + bocksize - 1) / bocksize;
        int iPoint = (currentBlock - 1) * bocksize + 1;
        blockinfo.setBolckCount(blockCount);
        Vector vResult = getCardUseLog(cardsn, notBefore, notAfter, maxnum, iPoint);
        blockinfo.setResult(vResult);
        return blockinfo;
    }

    /**
     * @param cardsn BigInteger
     * @param notBefore long
     * @param notAfter long
     * @throws StoragerException
     * @throws ConnectionException
     * @return long
     */
    protected long getUseLogCount(java.math.BigInteger cardsn, long notBefore, long notAfter)
        throws StoragerException, ConnectionException {
        // Counts use-log rows for one card whose OPTIME lies in the inclusive range from notBefore
        // to notAfter. Returns 0 when the query yields no row.
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        long ret = 0L;
        try {
            conn = dbPool.getConnection();
        } catch (SQLException ex) {
            throw new ConnectionException(ex.getMessage());
        }
        if (conn == null) {
            throw new ConnectionException("can not Connect to DB");
        }
        try {
            String SQL_STRING =
                " select count(USELOGSN) from  CARD_USELOG   where CARDSN=? and OPTIME>=? and OPTIME<=?";
            stmt = conn.prepareStatement(SQL_STRING);
            stmt.setBigDecimal(1, new java.math.BigDecimal(cardsn));
            stmt.setLong(2, notBefore);
            stmt.setLong(3, notAfter);
            rs = stmt.executeQuery();
            if (rs.next()) {
                ret = rs.getLong(1);
            }
        } catch (Exception e) {
            LoggerUtil.errorlog("getUseLogCount. ", e);
            dbPool.closeBadConnection(conn);
            throw new StoragerException(e.getMessage());
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException e) {
            }
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException e) {
            }
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException e) {
            }
        }
        return ret;
    }

    /**
     * @param userID String
     * @param appID int
     * @param notBefore long
     * @param notAfter long
     * @throws StoragerException
     * @throws ConnectionException
     * @return long
     */
    protected long getUseLogCount(String userID, int appID, long notBefore, long notAfter)
        throws StoragerException, ConnectionException {
        // The same inclusive OPTIME count, filtered by user ID and application ID instead of by
        // card.
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        long ret = 0L;
        try {
            conn = dbPool.getConnection();
        } catch (SQLException ex) {
            throw new ConnectionException(ex.getMessage());
        }
        if (conn == null) {
            throw new ConnectionException("can not Connect to DB");
        }
        try {
            String SQL_STRING =
                " select count(USELOGSN) from  CARD_USELOG   where USERID=? and APPID=? and OPTIME>=? and OPTIME<=?";
            stmt = conn.prepareStatement(SQL_STRING);
            stmt.setString(1, userID);
            stmt.setInt(2, appID);
            stmt.setLong(3, notBefore);
            stmt.setLong(4, notAfter);
            rs = stmt.executeQuery();
            if (rs.next()) {
                ret = rs.getLong(1);
            }
        } catch (Exception e) {
            LoggerUtil.errorlog("getUseLogCount. ", e);
            dbPool.closeBadConnection(conn);
            throw new StoragerException(e.getMessage());
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException e) {
            }
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException e) {
            }
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException e) {
            }
        }
        return ret;
    }

    /**
     * @param cardsn BigInteger
     * @param notBefore long
     * @param notAfter long
     * @param maxnum int
     * @param startnum int
     * @throws StoragerException
     * @throws ConnectionException
     * @return Vector
     */
    @SuppressWarnings("unchecked")
	public Vector getCardUseLog(java.math.BigInteger cardsn, long notBefore, long notAfter,
        int maxnum, int startnum) throws StoragerException, ConnectionException {
        // Returns rows startnum to maxnum (1-based) of the card's use log in the inclusive time
        // range, ordered by descending USELOGSN.
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean isexist = false;
        try {
            conn = dbPool.getConnection();
        } catch (SQLException ex) {
            throw new ConnectionException(ex.getMessage());
        }
        Vector list = new Vector();
        if (conn == null) {
            throw new ConnectionException("can not Connect to DB");
        }
        try {
            String SQL_STRING =
                "select   USELOGSN,CLIENTHOST,OPTYPE,CARDSN ,OPTIME,PARAMETER,RETURNCODE from CARD_USELOG where CARDSN=? and OPTIME>=? and OPTIME<=?   ORDER BY USELOGSN DESC";
            stmt = conn.prepareStatement(SQL_STRING);
            // setMaxRows(0) means no limit in JDBC. So currentBlock 0 from searchUseLog returns
            // every matching row, because the skip loop below then does not run. A negative value
            // makes setMaxRows throw, which is reported as StoragerException.
            stmt.setMaxRows(maxnum);
            stmt.setBigDecimal(1, new java.math.BigDecimal(cardsn));
            stmt.setLong(2, notBefore);
            stmt.setLong(3, notAfter);
            rs = stmt.executeQuery();
            // skip the rows that belong to earlier blocks
            for (int i = 1; i < startnum; i++) {
                // When the result has fewer than startnum - 1 rows, skipping stops early and the
                // block comes back empty.
                if (!rs.next()) {
                    break;
                }
            }
            while (rs.next()) {
                CardUseLog log = new CardUseLog();
                log.setUseLogSn(rs.getLong(1));
                log.setClientHost(rs.getString(2));
                log.setOpType(rs.getString(3));
                // The card number is taken from the argument rather than from column 4, which the
                // WHERE clause makes equal to it.
                log.setCardSN(cardsn);
                log.setOpTime(rs.getLong(5));
                log.setParameter(rs.getString(6));
                log.setReturnCode(rs.getString(7));
                list.addElement(log);
                isexist = true;
            }

            return list;
        } catch (Exception e) {
            LoggerUtil.errorlog("getCardUseLog. ", e);
            dbPool.closeBadConnection(conn);
            throw new StoragerException(e.getMessage());
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException e) {
            }
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException e) {
            }
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException e) {
            }
        }
    }

    /**
     * @param cardmanagelog CardManageLog
     * @throws StoragerException
     * @throws DataException
     * @throws ConnectionException
     */
    public void saveCardManagelog(CardManageLog cardmanagelog)
    throws StoragerException, DataException, ConnectionException {
        // Inserts one management-log row. Ten placeholders are bound in column-list order, and the
        // card serial is bound as BigDecimal as in saveCardUselog.
        Connection conn = null;
        PreparedStatement stmt = null;
        String SQL_STRING = "";
        try {
            conn = dbPool.getConnection();
        } catch (SQLException ex) {
            throw new ConnectionException(ex.getMessage());
        }
        if (conn == null) {
            throw new ConnectionException("can not Connect to DB");
        }
        if (cardmanagelog == null) {
            throw new DataException("cardmanagelog is null");
        }
        try {
            SQL_STRING =
                " insert into CARD_MANAGELOG(ADMINNAME,CLIENTHOST, OPTYPE,CARDSN,OPTIME,PARAMETER,RETURNCODE,MACVALUE,USERID,APPID) values(?,?,?,?,?,?,?,?,?,?)";
            stmt = conn.prepareStatement(SQL_STRING);
            stmt.setString(1, cardmanagelog.getAdminName());
            stmt.setString(2, cardmanagelog.getClientHost());
            stmt.setString(3, cardmanagelog.getOpType());
            stmt.setBigDecimal(4, new java.math.BigDecimal(cardmanagelog.getCardSN()));
            stmt.setLong(5, cardmanagelog.getOpTime());
            stmt.setString(6, cardmanagelog.getParameter());
            stmt.setString(7, cardmanagelog.getReturnCode());
            stmt.setString(8, cardmanagelog.getMacValue());
            stmt.setString(9, cardmanagelog.getUserID());
            stmt.setInt(10, cardmanagelog.getAppID());
            stmt.execute();
        } catch (Exception e) {
            LoggerUtil.errorlog("saveCardManagelog. ", e);
            dbPool.closeBadConnection(conn);
            throw new StoragerException(e.getMessage());
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException e) {
            }
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException e) {
            }
        }
    }

    /**
     * @param adminname String
     * @param cardsn BigInteger
     * @param notBefore long
     * @param notAfter long
     * @param currentBlock int
     * @param bocksize int
     * @throws StoragerException
     * @throws ConnectionException
     * @return BlockInfo
     */
    public BlockInfo searchManageLog(String adminname, java.math.BigInteger cardsn,
        long notBefore, long notAfter, int currentBlock, int bocksize)
        throws StoragerException, ConnectionException {
        // Uses the same block arithmetic as searchUseLog. A null cardsn widens both the count and
        // the fetch to every card for the admin.
        BlockInfo blockinfo = new BlockInfo();
        int maxnum = currentBlock * bocksize;
        long longCount = getManageLogCount(adminname, cardsn, notBefore, notAfter);
        int blockCount = (int) (longCount + bocksize - 1) / bocksize;
        int iPoint = (currentBlock - 1) * bocksize + 1;
        blockinfo.setBolckCount(blockCount);
        Vector vResult = getCardManageLog(adminname, cardsn, notBefore, notAfter, maxnum, iPoint);
        blockinfo.setResult(vResult);
        return blockinfo;
    }

    /**
     * @param adminname String
     * @param cardsn BigInteger
     * @param notBefore long
     * @param notAfter long
     * @throws StoragerException
     * @throws ConnectionException
     * @return long
     */
    protected long getManageLogCount(String adminname, java.math.BigInteger cardsn,
        long notBefore, long notAfter) throws StoragerException, ConnectionException {
        // Counts management-log rows for the admin in the inclusive OPTIME range. ADMINNAME is
        // compared exactly here, without upper-casing.
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        long ret = 0L;
        try {
            conn = dbPool.getConnection();
        } catch (SQLException ex) {
            throw new ConnectionException(ex.getMessage());
        }
        if (conn == null) {
            throw new ConnectionException("can not Connect to DB");
        }
        try {
            String SQL_STRING = "";
            // A null cardsn selects the query without the CARDSN condition, which shifts every
            // later parameter index down by one.
            if (cardsn != null) {
                SQL_STRING =
                    " select count(MANAGELOGSN) from  CARD_MANAGELOG   where ADMINNAME=? and CARDSN=? and OPTIME>=? and OPTIME<=?";
                stmt = conn.prepareStatement(SQL_STRING);
                stmt.setString(1, adminname);
                stmt.setBigDecimal(2, new java.math.BigDecimal(cardsn));
                stmt.setLong(3, notBefore);
                stmt.setLong(4, notAfter);
            } else {
                SQL_STRING =
                    " select count(MANAGELOGSN) from  CARD_MANAGELOG   where ADMINNAME=? and OPTIME>=? and OPTIME<=?";
                stmt = conn.prepareStatement(SQL_STRING);
                stmt.setString(1, adminname);
                stmt.setLong(2, notBefore);
                stmt.setLong(3, notAfter);
            }
            rs = stmt.executeQuery();
            if (rs.next()) {
                ret = rs.getLong(1);
            }
        } catch (Exception e) {
            LoggerUtil.errorlog("getManageLogCount. ", e);
            dbPool.closeBadConnection(conn);
            throw new StoragerException(e.getMessage());
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException e) {
            }
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException e) {
            }
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException e) {
            }
        }
        return ret;
    }

    /**
     * @param adminname String
     * @param cardsn BigInteger
     * @param notBefore long
     * @param notAfter long
     * @param maxnum int
     * @param startnum int
     * @throws StoragerException
     * @throws ConnectionException
     * @return Vector
     */
    @SuppressWarnings("unchecked")
	protected Vector getCardManageLog(String adminname, java.math.BigInteger cardsn,
        long notBefore, long notAfter, int maxnum, int startnum)
        throws StoragerException, ConnectionException {
        // Returns rows startnum to maxnum (1-based) of the admin's management log, newest
        // MANAGELOGSN first. A null cardsn means all cards.
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean isexist = false;
        try {
            conn = dbPool.getConnection();
        } catch (SQLException ex) {
            throw new ConnectionException(ex.getMessage());
        }
        Vector list = new Vector();
        if (conn == null) {
            throw new ConnectionException("can not Connect to DB");
        }
        try {
            String SQL_STRING = "";
            if (cardsn != null) {
                SQL_STRING =
                    "select   MANAGELOGSN,ADMINNAME,CLIENTHOST,OPTYPE,CARDSN ,OPTIME,PARAMETER,RETURNCODE from CARD_MANAGELOG where upper(ADMINNAME)=? and CARDSN=? and OPTIME>=? and OPTIME<=?   ORDER BY MANAGELOGSN DESC";
                stmt = conn.prepareStatement(SQL_STRING);
                // The admin name is compared after upper-casing both sides. A null adminname
                // throws here and is reported as StoragerException.
                stmt.setString(1, adminname.toUpperCase());
                stmt.setBigDecimal(2, new java.math.BigDecimal(cardsn));
                stmt.setLong(3, notBefore);
                stmt.setLong(4, notAfter);
            } else {
                SQL_STRING =
                    "select   MANAGELOGSN,ADMINNAME,CLIENTHOST,OPTYPE,CARDSN ,OPTIME,PARAMETER,RETURNCODE from CARD_MANAGELOG where upper(ADMINNAME)=? and OPTIME>=? and OPTIME<=?   ORDER BY MANAGELOGSN DESC";
                stmt = conn.prepareStatement(SQL_STRING);
                stmt.setString(1, adminname.toUpperCase());
                stmt.setLong(2, notBefore);
                stmt.setLong(3, notAfter);
            }
            // This is set after the branch because either branch may be the one that creates stmt.
            stmt.setMaxRows(maxnum);

            rs = stmt.executeQuery();
            // skip the rows that belong to earlier blocks
            for (int i = 1; i < startnum; i++) {
                if (!rs.next()) {
                    break;
                }
            }
            while (rs.next()) {
                CardManageLog log = new CardManageLog();
                log.setManageLogSn(rs.getLong(1));
                log.setAdminName(rs.getString(2));
                log.setClientHost(rs.getString(3));
                log.setOpType(rs.getString(4));
                // The card number is read from the row, because with a null cardsn the rows span
                // several cards. toBigInteger drops any fractional part. A null CARDSN value
                // throws, and that is reported as StoragerException.
                log.setCardSN(rs.getBigDecimal(5).toBigInteger());
                log.setOpTime(rs.getLong(6));
                log.setParameter(rs.getString(7));
                log.setReturnCode(rs.getString(8));
                list.addElement(log);
                isexist = true;
            }
            return list;
        } catch (Exception e) {
            LoggerUtil.errorlog("getCardManageLog. ", e);
            dbPool.closeBadConnection(conn);
            throw new StoragerException(e.getMessage());
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException e) {
            }
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException e) {
            }
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException e) {
            }
        }
    }

    /*
     * Each method borrows one connection from dbPool and closes it in its finally block. A failed
     * borrow or a null connection raises ConnectionException. Any failure after that is logged, the
     * connection goes to closeBadConnection, and a StoragerException carrying the message is thrown.
     */
   /**
	 * 搜索计划撤消
	 * @param adminname 用户名
	 * @param status 状态
	 * @return [[CardPlanRevoke]]
	 * @throws StoragerException
	 */
	public CardPlanRevoke[] searchCardPlanRevoke(String adminname, int status,long startoptime,long endoptime) throws StoragerException,ConnectionException {
		// The OPTIME range includes both ends, and results are ordered by PLANTIME.
		final String SQL_STRING = 
        " select PLANID,STARTCONDITION,ENDCONDITION,PLANTYPE, "
				+ "PLANTIME,PLANSTATUS,CARDTYPE,ADMINNAME,OPTIME,MESSAGE from CARD_PLANREVOKE"+
        " where ADMINNAME=? and PLANSTATUS=? "+" and OPTIME>=? and OPTIME<=? order by PLANTIME"; 
		
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
    Vector vector=new Vector();
    boolean isexist=false;
		try {
			conn = dbPool.getConnection();
		} catch(SQLException ex) {
      throw new ConnectionException(ex.getMessage());
    }
		if(conn==null) throw new ConnectionException("can not Connect to DB");
        
      try { 
  			stmt = conn.prepareStatement(SQL_STRING);
			  stmt.setString(1,adminname);
  			stmt.setInt(2,status);
        stmt.setLong(3,startoptime);
        stmt.setLong(4,endoptime);   				
  		  rs = stmt.executeQuery();		
        while(rs.next()){
          CardPlanRevoke planRevoke=new CardPlanRevoke();
          planRevoke.setPlanId(rs.getInt(1));
          // A null STARTCONDITION or ENDCONDITION throws a NullPointerException here, which is
          // reported as a StoragerException. Any fractional part is dropped by toBigInteger.
          planRevoke.setStartCondition(rs.getBigDecimal(2).toBigInteger());
          planRevoke.setEndCondition(rs.getBigDecimal(3).toBigInteger());
          planRevoke.setPlanType(rs.getInt(4));
          planRevoke.setPlanTime(rs.getLong(5));
          planRevoke.setPlanStatus(rs.getInt(6));
          planRevoke.setCardType(rs.getInt(7));
          planRevoke.setAdminName(rs.getString(8));
          planRevoke.setOpTime(rs.getLong(9));
          planRevoke.setMessage(rs.getString(10));
          vector.addElement(planRevoke);
          isexist=true;        
        }
      } catch(Exception ex) {
				LoggerUtil.errorlog("searchCardPlanRevoke. ", ex);
				dbPool.closeBadConnection(conn);
				throw new StoragerException(ex.getMessage());
      } finally {
				try{if(rs!=null) rs.close();} catch(SQLException e){;}
				try{if(stmt!=null) stmt.close();}catch(SQLException e){;}
				try{if(conn!=null) conn.close();}catch(SQLException e){;}
			}
      // The method never returns null. When no row matches, it returns an empty array.
      CardPlanRevoke[] result=null;
      if (isexist)
      {
        int length = vector.size();
        result= new CardPlanRevoke[length];
      	for (int i = 0; i < length; i++) {
      		result[i] = (CardPlanRevoke) vector.elementAt(i);
      	}
        return result;
      }
      else 
      {
        result= new CardPlanRevoke[0];
        return result;
      }      
	 }
   
	 public void saveCardSysManagelog(CardSysManageLog cardsysmanagelog) throws StoragerException,DataException,ConnectionException {
     Connection conn = null;
   	 PreparedStatement stmt = null;
   	 String SQL_STRING = "";
   	 try {
   			conn = dbPool.getConnection();
   	 } catch(SQLException ex) {
       throw new ConnectionException(ex.getMessage());
     }
   	 if(conn==null) throw new ConnectionException("can not Connect to DB");
   	 // A null log object is rejected with DataException after a connection has already been taken.
   	 if(cardsysmanagelog==null) throw new DataException("cardsysmanagelog is null");
   	 try {
  		 SQL_STRING = " insert into CARD_SYSMANAGELOG(ADMINNAME,CLIENTHOST, "+ 
         "OPTYPE,CARDSN,OPTIME,PARAMETER,RETURNCODE, MACVALUE)"+
                     	" values(?,?,?,?,?,?,?,?)";
		   stmt=conn.prepareStatement(SQL_STRING);
         stmt.setString(1,cardsysmanagelog.getAdminName());
         stmt.setString(2,cardsysmanagelog.getClientHost());
         stmt.setString(3,cardsysmanagelog.getOpType());
         // The card serial number is stored as a decimal column. A null serial fails here and is
         // reported as a StoragerException.
         stmt.setBigDecimal(4,new BigDecimal(cardsysmanagelog.getCardSN()));
         stmt.setLong(5,cardsysmanagelog.getOpTime());
         stmt.setString(6,cardsysmanagelog.getParameter());
         stmt.setString(7,cardsysmanagelog.getReturnCode());
         stmt.setString(8,cardsysmanagelog.getMacValue());
         stmt.execute();
		} catch(Exception e) {
       LoggerUtil.errorlog("saveCardSysManagelog. ", e);
		 	 dbPool.closeBadConnection(conn);
     	 throw new StoragerException(e.getMessage());
		} finally {
			try{if(stmt!=null) stmt.close();}catch(SQLException e){;}
			try{if(conn!=null) conn.close();}catch(SQLException e){;}
		}
   } 
   
  public BlockInfo searchSysManageLog(String adminname,BigInteger cardsn,long notBefore,long notAfter,int currentBlock,
			                                  int bocksize) throws StoragerException,ConnectionException{
		BlockInfo blockinfo=new BlockInfo();
		// Rows are numbered from 1. For block size 10 and block 2, the query stops after row 20
		// (maxnum) and returns rows 11 to 20 (iPoint is 11).
		int maxnum=currentBlock*bocksize;
		// This count matches ADMINNAME exactly, while getCardSysManageLog compares it upper-cased.
		// The block count and the listed rows can therefore follow different name rules.
		long longCount=getSysManageLogCount(adminname,cardsn,notBefore,notAfter);
		// Rounds the page count up. For example, 23 rows with block size 10 gives (23+9)/10 = 3
		// blocks. A block size of 0 throws ArithmeticException.
		int blockCount=(int)(longCount+bocksize-1)/bocksize;
    int iPoint=(currentBlock-1)*bocksize+1;
    blockinfo.setBolckCount(blockCount);
		//被选中的记录
		Vector vResult=getCardSysManageLog(adminname,cardsn,notBefore,notAfter,maxnum,iPoint);
		blockinfo.setResult(vResult);		
		return blockinfo;
	}
  
  //取得审计日志的总数
  public long getSysManageLogCount(String adminname,BigInteger cardsn,long notBefore,long notAfter)throws StoragerException,ConnectionException{
    Connection conn=null;
	  PreparedStatement stmt=null;
	  ResultSet rs=null;
    long ret=0;
    try {
      conn = dbPool.getConnection();
	  } catch(SQLException ex) {
      throw new ConnectionException(ex.getMessage());
    }
    if(conn==null) throw new ConnectionException("can not Connect to DB");
     try { 
       // A null card number or a null admin name drops that condition, which gives four query
       // shapes. The OPTIME range is always applied and includes both ends.
       if (cardsn!=null){
         if (adminname!=null){
           final String SQL_STRING = 
           " select count(SYSMANAGELOGSN) from  CARD_SYSMANAGELOG  " +
           " where ADMINNAME=? and CARDSN=? and OPTIME>=? and OPTIME<=?";    
               stmt = conn.prepareStatement(SQL_STRING);
               stmt.setString(1,adminname);
               stmt.setBigDecimal(2,new BigDecimal(cardsn));
		           stmt.setLong(3,notBefore);
		           stmt.setLong(4,notAfter);
         } else {
           final String SQL_STRING = 
           " select count(SYSMANAGELOGSN) from  CARD_SYSMANAGELOG  " +
           " where CARDSN=? and OPTIME>=? and OPTIME<=?";    
               stmt = conn.prepareStatement(SQL_STRING);
               stmt.setBigDecimal(1,new BigDecimal(cardsn));
		           stmt.setLong(2,notBefore);
		           stmt.setLong(3,notAfter);
         }
       } else {
         if (adminname!=null){
           final String SQL_STRING =
           " select count(SYSMANAGELOGSN) from  CARD_SYSMANAGELOG  " +
           " where ADMINNAME=? and OPTIME>=? and OPTIME<=?";    
               stmt = conn.prepareStatement(SQL_STRING);
               stmt.setString(1,adminname);
		           stmt.setLong(2,notBefore);
		           stmt.setLong(3,notAfter);
         } else {
           final String SQL_STRING =
           " select count(SYSMANAGELOGSN) from  CARD_SYSMANAGELOG  " +
           " where OPTIME>=? and OPTIME<=?";    
               stmt = conn.prepareStatement(SQL_STRING);
		           stmt.setLong(1,notBefore);
		           stmt.setLong(2,notAfter);
         }
       }
        rs = stmt.executeQuery();
      // A count query returns one row, so ret stays 0 only if no row comes back.
      if(rs.next()){
        ret=rs.getLong(1);
      }
    } catch(Exception e) {
       LoggerUtil.errorlog("getSysManageLogCount. ", e);
       dbPool.closeBadConnection(conn);
       throw new StoragerException(e.getMessage());
    } finally {
	    try{if(rs!=null) rs.close();} catch(SQLException e){;}
	    try{if(stmt!=null) stmt.close();}catch(SQLException e){;}
	    try{if(conn!=null) conn.close();}catch(SQLException e){;}
    }
    return ret;
  }
  
  protected Vector getCardSysManageLog(String adminname,BigInteger cardsn,long notBefore,long notAfter,int maxnum,int startnum)
                                          throws StoragerException,ConnectionException{
	  Connection conn=null;
	  PreparedStatement stmt=null;
	  ResultSet rs=null;
    boolean isexist=false;
    try {
     conn = dbPool.getConnection();
	  } catch(SQLException ex) {
      throw new ConnectionException(ex.getMessage());
    }
    Vector list=new Vector();
    if(conn==null) throw new ConnectionException("can not Connect to DB");
    try { //可以精确查找
      if (cardsn!=null){
        if (adminname!=null){
            final String SQL_STRING =
	 		   "select   SYSMANAGELOGSN,ADMINNAME,CLIENTHOST,OPTYPE,CARDSN "+
         ",OPTIME,PARAMETER,RETURNCODE from CARD_SYSMANAGELOG" +
          " where upper(ADMINNAME)=? and CARDSN=? and OPTIME>=? and OPTIME<=? "+  
          "  ORDER BY SYSMANAGELOGSN DESC";
            stmt = conn.prepareStatement(SQL_STRING);
	  		    stmt.setString(1,adminname.toUpperCase());
            stmt.setBigDecimal(2,new BigDecimal(cardsn));
            stmt.setLong(3,notBefore);
            stmt.setLong(4,notAfter);
        } else {
           final String SQL_STRING =
	 		   "select   SYSMANAGELOGSN,ADMINNAME,CLIENTHOST,OPTYPE,CARDSN "+
         ",OPTIME,PARAMETER,RETURNCODE from CARD_SYSMANAGELOG" +
          " where CARDSN=? and OPTIME>=? and OPTIME<=? "+   
          "  ORDER BY SYSMANAGELOGSN DESC";
            stmt = conn.prepareStatement(SQL_STRING);
            stmt.setBigDecimal(1,new BigDecimal(cardsn));
            stmt.setLong(2,notBefore);
            stmt.setLong(3,notAfter);          
        }
      } else {
        if (adminname!=null){
            final String SQL_STRING =
	 		   "select   SYSMANAGELOGSN,ADMINNAME,CLIENTHOST,OPTYPE,CARDSN "+
         ",OPTIME,PARAMETER,RETURNCODE from CARD_SYSMANAGELOG" +
          " where upper(ADMINNAME)=? and OPTIME>=? and OPTIME<=? "+  
          "  ORDER BY SYSMANAGELOGSN DESC";
            stmt = conn.prepareStatement(SQL_STRING);
	  		    stmt.setString(1,adminname.toUpperCase());
            stmt.setLong(2,notBefore);
            stmt.setLong(3,notAfter);
        } else {
         final String SQL_STRING =
	 		   "select   SYSMANAGELOGSN,ADMINNAME,CLIENTHOST,OPTYPE,CARDSN "+
         ",OPTIME,PARAMETER,RETURNCODE from CARD_SYSMANAGELOG" +
          " where OPTIME>=? and OPTIME<=? "+   
         "  ORDER BY SYSMANAGELOGSN DESC";
            stmt = conn.prepareStatement(SQL_STRING);
            stmt.setLong(1,notBefore);
            stmt.setLong(2,notAfter);          
        }
      }
      // Caps the result at the last row of the block. JDBC treats a limit of 0 as no limit, so a
      // block number of 0 or less fetches the whole filtered range.
      stmt.setMaxRows(maxnum);
	  	rs = stmt.executeQuery();
      // Skips the startnum-1 rows before the block. This paging depends on the fixed ORDER BY
      // SYSMANAGELOGSN DESC, so the newest entries come first.
      for(int i=1;i<startnum;i++) {
          if (rs.next()==false) break;
      }
 	 	  while(rs.next()){
		   CardSysManageLog log=new CardSysManageLog();
		   log.setSysManageLogSn(rs.getLong(1));
       log.setAdminName(rs.getString(2));
       log.setClientHost(rs.getString(3));
       log.setOpType(rs.getString(4));
       // The card number is taken from the cardsn argument, not from column 5. It is null on every
       // entry when no card filter was given.
       log.setCardSN(cardsn);
       log.setOpTime(rs.getLong(6));
       log.setParameter(rs.getString(7));
       log.setReturnCode(rs.getString(8));		
       list.addElement(log);
       isexist=true;
      }
    return list;
  } catch(Exception e) {
       LoggerUtil.errorlog("getCardSysManageLog. ", e);
       dbPool.closeBadConnection(conn);
       throw new StoragerException(e.getMessage());
    } finally {
	  try{if(rs!=null) rs.close();} catch(SQLException e){;}
	  try{if(stmt!=null) stmt.close();}catch(SQLException e){;}
	  try{if(conn!=null) conn.close();}catch(SQLException e){;}
    }
 }
	
public Vector getCardSysManageLogByPage(int start, int end) throws StoragerException,ConnectionException {
	Connection conn = null;
	PreparedStatement stmt = null;
	ResultSet rs = null;
	boolean isexist = false;
	CardSysManageLog log;
	try {
		conn = dbPool.getConnection();
	} catch (SQLException ex) {
		throw new ConnectionException(ex.getMessage());
	}
	Vector list = new Vector();
	if (conn == null)
		throw new ConnectionException("can not Connect to DB");
	try {
		final String SQL_STRING =
			"select SYSMANAGELOGSN,ADMINNAME,CLIENTHOST,OPTYPE,CARDSN,OPTIME,PARAMETER,RETURNCODE from CARD_SYSMANAGELOG ORDER BY SYSMANAGELOGSN DESC";
		stmt = conn.prepareStatement(SQL_STRING);
		// start and end are 1-based and both inclusive. The row limit stops reading at end, and
		// the loop below skips the rows before start.
		stmt.setMaxRows(end);
		rs = stmt.executeQuery();
		for (int i = 1; i < start; i++) {
			if (rs.next() == false)
				break;
		}
		while (rs.next()) {
			log = new CardSysManageLog();
			log.setSysManageLogSn(rs.getLong(1));
			log.setAdminName(rs.getString(2));
			log.setClientHost(rs.getString(3));
			log.setOpType(rs.getString(4));
			// A null CARDSN column throws a NullPointerException here, which is reported as a
			// StoragerException.
			log.setCardSN(rs.getBigDecimal(5).toBigInteger());
			log.setOpTime(rs.getLong(6));
			log.setParameter(rs.getString(7));
			log.setReturnCode(rs.getString(8));
			list.addElement(log);
			isexist = true;
		}
		return list;
	} catch (Exception e) {
		LoggerUtil.errorlog("getCardSysManageLog. ", e);
		dbPool.closeBadConnection(conn);
		throw new StoragerException(e.getMessage());
	} finally {
		try { if (rs != null) rs.close();
		} catch (SQLException e) {;}
		try { if (stmt != null) stmt.close();
		} catch (SQLException e) {;}
		try { if (conn != null) conn.close();
		} catch (SQLException e) {;}
	}
}
	/**
	 *        分页显示
	 * @param pageBean
	 * @return
	 */
	public Vector getCardSysManageLogByPage(PageBean pageBean) throws StoragerException,ConnectionException {
		int currentPageNo = pageBean.getCurrentPageNo();
		int startNo = 0;
		int endNo = 0;
		int pageSize = pageBean.getPageSize();
		Vector vector = new Vector();
		long longCount = countCardSysManageLog();
		// Rounds up. For example, 25 rows with page size 10 gives 3 pages, and page 3 then covers
		// rows 21 to 30. A page size of 0 throws ArithmeticException.
		int totalPage = (int) (longCount + pageSize - 1) / pageSize;
		// The page number is clamped to at least 1 first and then to at most totalPage. With no
		// rows, totalPage is 0, so the page ends up as 0.
		if (currentPageNo < 1) {
			currentPageNo = 1;
		}
		if (currentPageNo > totalPage) {
			currentPageNo = totalPage;
		}
		startNo = (pageSize * (currentPageNo - 1)) + 1;
	    endNo = pageSize * currentPageNo;
	    vector = getCardSysManageLogByPage(startNo, endNo);
		// The clamped page number and the total are written back into pageBean, so the caller sees
		// the page that was actually read.
		pageBean.setTotalPage(totalPage);
		pageBean.setCurrentPageNo(currentPageNo);
		return vector;
	}

	public long countCardSysManageLog() throws StoragerException,ConnectionException {
		final String SQL_STRING = "select count(*) from CARD_SYSMANAGELOG";
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long cardcount = 0;
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}
		if (conn == null)
			throw new ConnectionException("can not Connect to DB");
		try {
			stmt = conn.prepareStatement(SQL_STRING);
			rs = stmt.executeQuery();
			// count(*) yields a single row, so this loop reads one value.
			while (rs.next()) {
				cardcount = rs.getLong(1);
			}
			rs.close();
			stmt.close();
		}catch (Exception ex) {
			LoggerUtil.errorlog("countCardSysManageLog. ", ex);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(ex.getMessage());
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (Exception e) {;}
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {;}
			try {
				if (conn != null)
					conn.close();
			} catch (Exception e) {;}
		}
		return cardcount;
	}
   /**
    * 保存系统管理员
    *
    * @param cardsysmanage 系统管理员
    * @exception DataException
    */
   public void saveCardSysManage(CardSysManage cardsysmanage) throws StoragerException,DataException,ConnectionException {
     Connection conn = null;
     PreparedStatement stmt = null;
     String SQL_STRING = "";
     try {
       conn = dbPool.getConnection();
     } catch(SQLException ex) {
       throw new ConnectionException(ex.getMessage());
   	 }
   	 if(conn==null) throw new ConnectionException("can not Connect to DB");
   	 // A null admin object is rejected with DataException after a connection has already been
   	 // taken.
   	 if(cardsysmanage==null) throw new DataException("cardsysmanage is null");
   	 try {
 		  SQL_STRING = " insert into CARD_SYSMANAGE(ADMINNAME, "+
         "ADMINCNNAME,PASSWORD,ADMINCERTSUBJECT,ADMINTYPE,STATUS) "+
   				" values(?,?,?,?,?,?)";
 		 stmt=conn.prepareStatement(SQL_STRING);
         stmt.setString(1,cardsysmanage.getAdminName());
         stmt.setString(2,cardsysmanage.getAdminCName());
         stmt.setString(3,cardsysmanage.getPassWord());
         stmt.setString(4,cardsysmanage.getAdminCertSubject());
         stmt.setString(5,cardsysmanage.getAdminType());
         stmt.setInt(6,cardsysmanage.getStatus());
         stmt.execute();
 		} catch(Exception e) {
        LoggerUtil.errorlog("saveCardSysManage. ", e);
 		 	 dbPool.closeBadConnection(conn);
       	 throw new StoragerException(e.getMessage());
 		} finally {
       	 try{if(stmt!=null) stmt.close();}catch(SQLException e){;}
 		 	 try{if(conn!=null) conn.close();}catch(SQLException e){;}
 		}
   } 
   
   public void deleteCardSysManage(String adminname) throws StoragerException,DataException,ConnectionException {
     Connection conn = null;
     PreparedStatement stmt = null;
     String SQL_STRING = "";
     try {
       conn = dbPool.getConnection();
     } catch(SQLException ex) {
       throw new ConnectionException(ex.getMessage());
   	 }
	 if(conn==null) throw new ConnectionException("can not Connect to DB");   
     try {
       // Both deletes run in one transaction, so the privileges and the admin row are removed
       // together or not at all.
       conn.setAutoCommit(false);
       // Privilege rows are deleted before the admin row, so no privilege is left behind for a
       // removed admin name.
       SQL_STRING = " delete from  CARD_SYSMANAGEPRIV where ADMINNAME=? ";
       stmt=conn.prepareStatement(SQL_STRING);
       stmt.setString(1,adminname);
       stmt.execute();
       if (stmt!=null) stmt.close();
       stmt=null;
       SQL_STRING = " delete from  CARD_SYSMANAGE where ADMINNAME=? ";
       stmt=conn.prepareStatement(SQL_STRING);
       stmt.setString(1,adminname);
       stmt.execute();   	     
       conn.commit();
     } catch(Exception e) {
       // Rolls back the privilege delete if the admin delete fails. A rollback error is ignored so
       // that the original cause is the one reported.
       try {conn.rollback();}catch(SQLException e1){;}
       LoggerUtil.errorlog("deleteCardSysManage. ", e);
       dbPool.closeBadConnection(conn);
       throw new StoragerException(e.getMessage());
     } finally {
       try{if(stmt!=null) stmt.close();}catch(SQLException e){;}
       try{
           if(conn!=null){
          	 // Auto-commit is turned back on before the connection returns to the pool, so the
          	 // next user gets the default mode.
          	 conn.setAutoCommit(true);
    	         conn.close();
           }
   	    }catch(SQLException e){;}
     }
  }  

    /*
     * Data access for the card tables. Each method borrows one connection from dbPool and closes its
     * statements and connection in finally. On any failure it logs, hands the connection to
     * closeBadConnection and rethrows as StoragerException, keeping only the original message.
     *
     * dbPool, as described for the methods below:
     * Null until assigned. Every method calls it first, so it must be set before any method is
     * used.
     */
    // CardSysManage 操作

    /**
     * 获得card的SystemManage
     *
     * @return CardSysManage[]
     */
    public CardSysManage[] getCardSysManage() throws StoragerException,
            ConnectionException {
        final String SQL_STRING = " select "
                + "ADMINNAME,ADMINCNNAME,PASSWORD,ADMINCERTSUBJECT,"
                + "ADMINTYPE,STATUS from CARD_SYSMANAGE order by ADMINNAME";
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Vector vector = new Vector();
        boolean isexist = false;
        try {
            // The pool's SQLException is turned into ConnectionException before any statement
            // exists, so nothing needs closing on this path.
            conn = dbPool.getConnection();
        } catch (SQLException ex) {
            throw new ConnectionException(ex.getMessage());
        }
        // The pool can hand back null instead of throwing, and that case is reported the same way.
        if (conn == null) {
            throw new ConnectionException("can not Connect to DB");
        }
        try {
            stmt = conn.prepareStatement(SQL_STRING);
            rs = stmt.executeQuery();
            // Rows come back sorted by ADMINNAME, and the array keeps that order.
            while (rs.next()) {
                CardSysManage entry = new CardSysManage();
                entry.setAdminName(rs.getString(1));
                entry.setAdminCName(rs.getString(2));
                entry.setPassWord(rs.getString(3));
                entry.setAdminCertSubject(rs.getString(4));
                entry.setAdminType(rs.getString(5));
                entry.setStatus(rs.getInt(6));
                vector.addElement(entry);
                isexist = true;
            }

        } catch (Exception ex) {
            LoggerUtil.errorlog("getCardSysManage. ", ex);
            dbPool.closeBadConnection(conn);
            throw new StoragerException(ex.getMessage());
        } finally {
            try {
                if (rs != null)
                    rs.close();
            } catch (SQLException e) {
            }
            ;
            try {
                if (stmt != null)
                    stmt.close();
            } catch (SQLException e) {
            }
            ;
            try {
                if (conn != null)
                    conn.close();
            } catch (SQLException e) {
            }
            ;
        }
        CardSysManage[] result = null;
        // Callers always get an array, never null. If the table has no rows, the array is empty.
        if (isexist) {
            int length = vector.size();
            result = new CardSysManage[length];
            for (int i = 0; i < length; i++) {
                result[i] = (CardSysManage) vector.elementAt(i);
            }

            return result;
        } else {
            result = new CardSysManage[0];
            return result;
        }
    }

    /**
     * 获得cardManage的方法,name为条件
     *
     */
    public CardSysManage getCardSysManage(String name)
            throws StoragerException, ConnectionException {
        final String SQL_STRING = " select "
                + "ADMINNAME,ADMINCNNAME,PASSWORD,ADMINCERTSUBJECT,"
                + "ADMINTYPE,STATUS from CARD_SYSMANAGE where upper(ADMINNAME)=?";
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean isexist = false;
        try {
            conn = dbPool.getConnection();
        } catch (SQLException ex) {
            throw new ConnectionException(ex.getMessage());
        }
        if (conn == null) {
            throw new ConnectionException("can not Connect to DB");
        }
        CardSysManage entry = null;
        try {
            stmt = conn.prepareStatement(SQL_STRING);
            // name must not be null. Both sides are upper-cased, so "admin" finds a row stored as
            // "Admin".
            stmt.setString(1, name.toUpperCase());
            rs = stmt.executeQuery();
            // If several rows match ignoring case, each one overwrites entry, and the last row
            // read is returned.
            while (rs.next()) {
                entry = new CardSysManage();
                entry.setAdminName(rs.getString(1));
                entry.setAdminCName(rs.getString(2));
                entry.setPassWord(rs.getString(3));
                entry.setAdminCertSubject(rs.getString(4));
                entry.setAdminType(rs.getString(5));
                entry.setStatus(rs.getInt(6));

            }
            // Returns null when no row matches.
            return entry;
        } catch (Exception ex) {
            LoggerUtil.errorlog("getCardSysManage. ", ex);
            dbPool.closeBadConnection(conn);
            throw new StoragerException(ex.getMessage());
        } finally {
            try {
                if (rs != null)
                    rs.close();
            } catch (SQLException e) {
            }
            ;
            try {
                if (stmt != null)
                    stmt.close();
            } catch (SQLException e) {
            }
            ;
            try {
                if (conn != null)
                    conn.close();
            } catch (SQLException e) {
            }
            ;
        }
    }

    /**
     * 更新cardmanager的方法
     *
     */
    public void updateCardSysManage(final CardSysManage cardsysmanage)
            throws StoragerException, DataException,
            ConnectionException {
        Connection conn = null;
        PreparedStatement stmt = null;
        String SQL_STRING = "";
        try {
            conn = dbPool.getConnection();
        } catch (SQLException ex) {
            throw new ConnectionException(ex.getMessage());
        }
        if (conn == null) {
            throw new ConnectionException("can not Connect to DB");
        }
        if (cardsysmanage == null) {
            throw new DataException("cardsysmanage is null");
        }
        try {

            // The row is matched on ADMINNAME exactly as given, with no case folding, unlike the
            // lookup by name.
            SQL_STRING = " update CARD_SYSMANAGE set "
                    + "ADMINCNNAME=?,PASSWORD=?,ADMINCERTSUBJECT=?,ADMINTYPE=?,STATUS=? "
                    + " where ADMINNAME=?";
            stmt = conn.prepareStatement(SQL_STRING);
            stmt.setString(1, cardsysmanage.getAdminCName());
            stmt.setString(2, cardsysmanage.getPassWord());
            stmt.setString(3, cardsysmanage.getAdminCertSubject());
            stmt.setString(4, cardsysmanage.getAdminType());
            stmt.setInt(5, cardsysmanage.getStatus());
            // The admin name is only the key here. It is never changed by this update.
            stmt.setString(6, cardsysmanage.getAdminName());
            stmt.execute();
        } catch (Exception e) {
            LoggerUtil.errorlog("updateCardSysManage. ", e);
            dbPool.closeBadConnection(conn);
            throw new StoragerException(e.getMessage());
        } finally {
            try {
                if (stmt != null)
                    stmt.close();
            } catch (SQLException e) {
            }
            ;
            try {
                if (conn != null)
                    conn.close();
            } catch (SQLException e) {
            }
            ;

        }
    }


    public void saveCardSysManagePriv(final CardSysManagePriv cardsysmanagepriv)
            throws StoragerException, DataException,
            ConnectionException {
        Connection conn = null;
        PreparedStatement stmt = null;
        String SQL_STRING = "";
        try {
            conn = dbPool.getConnection();
        } catch (SQLException ex) {
            throw new ConnectionException(ex.getMessage());
        }
        if (conn == null) {
            throw new ConnectionException("can not Connect to DB");
        }
        if (cardsysmanagepriv == null) {
            throw new DataException("cardsysmanagepriv is null");
        }
        try {
            // Inserts one privilege row per call. Nothing here checks for an existing row with the
            // same admin and module.
            SQL_STRING = " insert into CARD_SYSMANAGEPRIV "
                    + "(ADMINNAME, MODULENAME,ALLOWOPERATION)  values(?,?,?)";
            stmt = conn.prepareStatement(SQL_STRING);
            stmt.setString(1, cardsysmanagepriv.getAdminName());
            stmt.setString(2, cardsysmanagepriv.getModuleName());
            stmt.setString(3, cardsysmanagepriv.getAllowPeration());
            stmt.execute();
        } catch (Exception e) {
            LoggerUtil.errorlog("saveCardSysManagePriv. ", e);
            dbPool.closeBadConnection(conn);
            throw new StoragerException(e.getMessage());
        } finally {
            try {
                if (stmt != null)
                    stmt.close();
            } catch (SQLException e) {
            }
            ;
            try {
                if (conn != null)
                    conn.close();
            } catch (SQLException e) {
            }
            ;

        }

    }

    /**
     * 删除cardsysmanagepriv的方法
     *
     * @param adminname cardsysmanagepriv的adminname
     */
    public void deleteCardSysManagePriv(final String adminname)
            throws StoragerException, DataException,
            ConnectionException {
        Connection conn = null;
        PreparedStatement stmt = null;
        String SQL_STRING = "";
        try {
            conn = dbPool.getConnection();
        } catch (SQLException ex) {
            throw new ConnectionException(ex.getMessage());
        }
        if (conn == null) {
            throw new ConnectionException("can not Connect to DB");
        }
        try {
            // Removes every privilege row of this admin, matched case-sensitively. If no row
            // matches, nothing is deleted and no error is raised.
            SQL_STRING = " delete from "
                    + " CARD_SYSMANAGEPRIV where ADMINNAME=? ";
            stmt = conn.prepareStatement(SQL_STRING);
            stmt.setString(1, adminname);
            stmt.execute();
        } catch (Exception e) {
            LoggerUtil.errorlog("deleteCardSysManagePriv. ", e);
            dbPool.closeBadConnection(conn);
            throw new StoragerException(e.getMessage());
        } finally {
            try {
                if (stmt != null)
                    stmt.close();
            } catch (SQLException e) {
            }
            ;
            try {
                if (conn != null)
                    conn.close();
            } catch (SQLException e) {
            }
            ;
        }
    }

    /**
     * 获得所有CardSysManagePriv的方法,name为条件
     *
     */
    public CardSysManagePriv[] getCardSysManagePriv(String name)
            throws StoragerException, ConnectionException {
        final String SQL_STRING = " select "
                + "ADMINNAME,MODULENAME,ALLOWOPERATION from CARD_SYSMANAGEPRIV where upper(ADMINNAME)=?";
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Vector vector = new Vector();
        boolean isexist = false;
        try {
            conn = dbPool.getConnection();
        } catch (SQLException ex) {
            throw new ConnectionException(ex.getMessage());
        }
        if (conn == null) {
            throw new ConnectionException("can not Connect to DB");
        }
        try {

            stmt = conn.prepareStatement(SQL_STRING);
            // name must not be null. The match ignores case, as in getCardSysManage(String).
            stmt.setString(1, name.toUpperCase());
            rs = stmt.executeQuery();
            while (rs.next()) {
                CardSysManagePriv entry = new CardSysManagePriv();
                entry.setAdminName(rs.getString(1));
                entry.setModuleName(rs.getString(2));
                entry.setAllowPeration(rs.getString(3));

                vector.addElement(entry);
                isexist = true;
            }

        } catch (Exception ex) {
            LoggerUtil.errorlog("getCardSysManagePriv. ", ex);
            dbPool.closeBadConnection(conn);
            throw new StoragerException(ex.getMessage());
        } finally {
            try {
                if (rs != null)
                    rs.close();
            } catch (SQLException e) {
            }
            ;
            try {
                if (stmt != null)
                    stmt.close();
            } catch (SQLException e) {
            }
            ;
            try {
                if (conn != null)
                    conn.close();
            } catch (SQLException e) {
            }
            ;
        }
        CardSysManagePriv[] result = null;
        // Returns an empty array, never null, when the admin has no privileges.
        if (isexist) {
            int length = vector.size();
            result = new CardSysManagePriv[length];
            for (int i = 0; i < length; i++) {
                result[i] = (CardSysManagePriv) vector.elementAt(i);
            }

            return result;
        } else {
            result = new CardSysManagePriv[0];
            return result;
        }
    }

    /**
     * 更新CardSysManagePriv记录
     *
     * @param cardsysmanagepriv
     */
    public void updateCardSysManagepriv(final CardSysManagePriv cardsysmanagepriv)
            throws StoragerException, DataException,
            ConnectionException {
        Connection conn = null;
        PreparedStatement stmt = null;
        String SQL_STRING = "";
        try {
            conn = dbPool.getConnection();
        } catch (SQLException ex) {
            throw new ConnectionException(ex.getMessage());
        }
        if (conn == null) {
            throw new ConnectionException("can not Connect to DB");
        }
        if (cardsysmanagepriv == null) {
            throw new DataException("cardsysmanagepriv is null");
        }
        try {
            // The key is ADMINNAME alone, so every privilege row of this admin gets the same
            // MODULENAME and ALLOWOPERATION.
            SQL_STRING = " update CARD_SYSMANAGEPRIV set "
                    + "MODULENAME=?,ALLOWOPERATION=? "
                    + " where ADMINNAME=?";
            stmt = conn.prepareStatement(SQL_STRING);
            stmt.setString(1, cardsysmanagepriv.getModuleName());
            stmt.setString(2, cardsysmanagepriv.getAllowPeration());
            stmt.setString(3, cardsysmanagepriv.getAdminName());

            stmt.execute();
        } catch (Exception e) {
            LoggerUtil.errorlog("updateCardSysManagepriv. ", e);
            dbPool.closeBadConnection(conn);
            throw new StoragerException(e.getMessage());
        } finally {
            try {
                if (stmt != null)
                    stmt.close();
            } catch (SQLException e) {
            }
            ;
            try {
                if (conn != null)
                    conn.close();
            } catch (SQLException e) {
            }
            ;
        }
    }


    /**
     * 保存cardInfo和CardUseInfo记录,并更新任务的完成卡号
     */
    public void saveCardInfos(final CardInfo[] cardinfos, CardUseInfo[] cardUseInfos, int taskID)
            throws StoragerException, DataException,
            ConnectionException {
        Connection conn = null;
        PreparedStatement stmt = null;
        String SQL_STRING = "";
        try {
            conn = dbPool.getConnection();
        } catch (SQLException ex) {
            throw new ConnectionException(ex.getMessage());
        }
        if (conn == null) {
            throw new ConnectionException("can not Connect to DB");
        }
        if (cardinfos == null) {
            throw new DataException("cardinfos is null");
        }
        try {
            SQL_STRING = " insert into CARD_INFO"
                    + "(CARDSN,PWDROWCOUNT,PWDCOLCOUNT,ROWTITLE,COLTITLE,GENERATETIME,CARDSTATUS, REVOKEDTIME,CARDTYPE,CARDPWD,KEYID,VERIFYCODE,SEED,BASETIME) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            // The CARD_INFO rows, the CARD_USEINFO rows and the task's FINISHCARDSN are committed
            // together or not at all.
            conn.setAutoCommit(false);
            stmt = conn.prepareStatement(SQL_STRING);
            for (int i = 0; i < cardinfos.length; i++) {
                CardInfo cardinfo = cardinfos[i];
                // JDBC has no setter for BigInteger, so each serial goes through BigDecimal with
                // scale 0; 12345 stays 12345. A null serial makes the constructor throw, which
                // rolls back the whole call.
                stmt.setBigDecimal(1, new BigDecimal(cardinfo.getCardSN()));
                stmt.setInt(2, cardinfo.getPwdRowCount());
                stmt.setInt(3, cardinfo.getPwdColCount());
                stmt.setString(4, cardinfo.getRowTitle());
                stmt.setString(5, cardinfo.getColTitle());
                stmt.setLong(6, cardinfo.getGenerateTime());
                stmt.setInt(7, cardinfo.getCardStatus());
                stmt.setLong(8, cardinfo.getRevokeTime());
                stmt.setInt(9, cardinfo.getCardType());
                stmt.setString(10, cardinfo.getCardPwd());
                stmt.setInt(11, cardinfo.getKeyId());
                stmt.setString(12, cardinfo.getVerifyCode());
                stmt.setString(13, cardinfo.getSeed());
                stmt.setLong(14, cardinfo.getBaseTime());
                stmt.addBatch();
            }
            // Nothing is visible to other connections until the commit below, even after the batch
            // runs.
            stmt.executeBatch();
            stmt.close();
            SQL_STRING = " insert into CARD_USEINFO(CARDSN,NOTBEFORE,NOTAFTER,USELIMIT) values(?,?,?,?)";
            stmt = conn.prepareStatement(SQL_STRING);
            // cardUseInfos must not be null. It is read independently of cardinfos, so the two
            // arrays may differ in length.
            for (int i = 0; i < cardUseInfos.length; i++) {
                CardUseInfo cardUseInfo = cardUseInfos[i];
                stmt.setBigDecimal(1, new BigDecimal(cardUseInfo.getCardSN()));
                stmt.setLong(2, cardUseInfo.getNotBefore());
                stmt.setLong(3, cardUseInfo.getNotAfter());
                stmt.setInt(4, cardUseInfo.getUseLimit());
                stmt.addBatch();
            }
            stmt.executeBatch();
            stmt.close();

            // The last element of cardinfos is taken as the task's finished serial, so callers
            // must put the highest serial last. An empty cardinfos fails here, after both batches
            // have run, and everything is rolled back.
            BigInteger finishCardSN = cardinfos[cardinfos.length - 1].getCardSN();
            // If no CARD_TASK row has this taskID, the update touches nothing and the card rows
            // are still committed.
            SQL_STRING = " update CARD_TASK set FINISHCARDSN=? where TASKID=?";
            stmt = conn.prepareStatement(SQL_STRING);
            stmt.setBigDecimal(1, new BigDecimal(finishCardSN));
            stmt.setInt(2, taskID);
            stmt.execute();

            conn.commit();

        } catch (Exception e) {
            try {
                // A failure during rollback is ignored, so the original exception is the one
                // reported.
                conn.rollback();
            } catch (SQLException e1) {
            }
            LoggerUtil.errorlog("saveCardInfos. ", e);
            dbPool.closeBadConnection(conn);
            throw new StoragerException(e.getMessage());
        } finally {
            try {
                if (stmt != null)
                    stmt.close();
            } catch (SQLException e) {
            }
            ;
            try {
                if (conn != null) {
                    // Auto-commit is turned back on before close, so the pooled connection is not
                    // reused in manual-commit mode.
                    conn.setAutoCommit(true);
                    conn.close();
                }
            } catch (SQLException e) {
            }
            ;

        }
    }

    /**
     * 更新CardTask记录
     *
     * @param cardtask
     */
    public void updateCardTask(final CardTask cardtask)
            throws StoragerException, DataException,
            ConnectionException {
        Connection conn = null;
        PreparedStatement stmt = null;
        String SQL_STRING = "";
        try {
            conn = dbPool.getConnection();
        } catch (SQLException ex) {
            throw new ConnectionException(ex.getMessage());
        }
        if (conn == null) {
            throw new ConnectionException("can not Connect to DB");
        }
        if (cardtask == null) {
            throw new DataException("cardtask is null");
        }
        try {
            // FINISHCARDSN is not in this list. It is only written by saveCardInfos, so updating a
            // task here leaves its progress alone.
            SQL_STRING = " update CARD_TASK set "
                    + " TASKNAME=?,TASKDESC=?,ADMINNAME=? ,CARDTYPE=?,CARDCOUNT=?, STARTTIME=?, FINISHTIME=?,STARTCARDSN=?,TASKSTATUS=?, PINTERID=?,ACTFINNUM=?, CARDFILENAME=? where TASKID=?";
            stmt = conn.prepareStatement(SQL_STRING);
            stmt.setString(1, cardtask.getTaskName());
            stmt.setString(2, cardtask.getTaskDesc());
            stmt.setString(3, cardtask.getAdminName());
            stmt.setInt(4, cardtask.getCardType());
            stmt.setInt(5, cardtask.getCardCount());
            stmt.setLong(6, cardtask.getStartTime());
            stmt.setLong(7, cardtask.getFinishTime());
            // The start serial must not be null, because the BigDecimal constructor would throw
            // and the update would fail as StoragerException.
            stmt.setBigDecimal(8, new BigDecimal(cardtask.getStartCardSn()));
            stmt.setInt(9, cardtask.getTaskStatus());
            stmt.setInt(10, cardtask.getPinterId());
            // ActFinNum is bound as a long, while CARDCOUNT is bound as an int.
            stmt.setLong(11, cardtask.getActFinNum());
            stmt.setString(12, cardtask.getCardFileName());

            // If no task has this id, nothing is updated and no error is raised.
            stmt.setInt(13, cardtask.getTaskId());
            stmt.execute();
        } catch (Exception e) {
            LoggerUtil.errorlog("updateCardTask. ", e);
            dbPool.closeBadConnection(conn);
            throw new StoragerException(e.getMessage());
        } finally {
            try {
                if (stmt != null)
                    stmt.close();
            } catch (SQLException e) {
            }
            ;
            try {
                if (conn != null)
                    conn.close();
            } catch (SQLException e) {
            }
            ;
        }
    }

    /**
     * 获取卡相关配置信息
     */
    public CardConfig getCardConfig() throws StoragerException, ConnectionException {
        final String SQL_STRING = " select "
                + "PREFIXLEN,ADMINNAME from CARD_CONFIG";
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean isexist = false;
        try {
            conn = dbPool.getConnection();
        } catch (SQLException ex) {
            throw new ConnectionException(ex.getMessage());
        }
        if (conn == null) {
            throw new ConnectionException("can not Connect to DB");
        }
        try {
            stmt = conn.prepareStatement(SQL_STRING);
            rs = stmt.executeQuery();
            // A single config row is expected. If there are several, the values of the last row
            // read win.
            CardConfig config = new CardConfig();
            while (rs.next()) {
                config.setPrefixLength(rs.getInt(1));
                config.setAppAdminName(rs.getString(2));
                isexist = true;
            }
            if (isexist) {
                return config;
            } else {
                // This exception is also caught by the handler below. An empty CARD_CONFIG
                // therefore gets logged, passes the connection to closeBadConnection, and is
                // rethrown with the same message.
                throw new StoragerException("can't found config information");
            }

        } catch (Exception ex) {
            LoggerUtil.errorlog("getCardConfig. ", ex);
            dbPool.closeBadConnection(conn);
            throw new StoragerException(ex.getMessage());
        } finally {
            try {
                if (rs != null)
                    rs.close();
            } catch (SQLException e) {
            }
            ;
            try {
                if (stmt != null)
                    stmt.close();
            } catch (SQLException e) {
            }
            ;
            try {
                if (conn != null)
                    conn.close();
            } catch (SQLException e) {
            }
            ;
        }
    }

    public void updateCardConfig(CardConfig cc) throws StoragerException, ConnectionException {
        // Only ADMINNAME can change. The row is found by its current PREFIXLEN, so a CardConfig
        // with a different prefix length updates no row.
        final String SQL_STRING = " update CARD_CONFIG set ADMINNAME=? where PREFIXLEN=?";
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = dbPool.getConnection();
        } catch (SQLException ex) {
            throw new ConnectionException(ex.getMessage());
        }
        if (conn == null) {
            throw new ConnectionException("can not Connect to DB");
        }
        try {
            stmt = conn.prepareStatement(SQL_STRING);
            // cc must not be null.
            stmt.setString(1, cc.getAppAdminName());
            stmt.setInt(2, cc.getPrefixLength());
            stmt.execute();
        } catch (Exception ex) {
            // Logged under the getCardConfig label, so look for that text in the error log when
            // this update fails.
            LoggerUtil.errorlog("getCardConfig. ", ex);
            dbPool.closeBadConnection(conn);
            throw new StoragerException(ex.getMessage());
        } finally {
            try {
                if (stmt != null)
                    stmt.close();
            } catch (SQLException e) {
            }
            ;
            try {
                if (conn != null)
                    conn.close();
            } catch (SQLException e) {
            }
            ;
        }
    }

    /*
     * Data access for the USER_CARDBIND table and its USER_BINDHISTORY log. Every method takes its own
     * connection from dbPool and closes it before returning. When a statement fails, the connection is
     * also handed to closeBadConnection.
     */
	/**
	 * Returns every binding row. The result is an empty array, never null, when the table is
	 * empty.
	 */
	public CardUserBind[] getCardUserBind()
    throws StoragerException, ConnectionException {
	   
	    String SQL_STRING = " select USERID, CARDSN, GENERATETIME, SHOULDER_SHA, SHOULDER_SHB, SHOULDER_SZA, SHOULDER_SZB from USER_CARDBIND ";
	    
	    Connection                 conn = null;
	    PreparedStatement         stmt = null;
	    ResultSet                 rs = null;
	    CardUserBind               cub = null;
	    Vector<CardUserBind>         vector = new Vector<CardUserBind>();
	    boolean                 isexist = false;
	    try {
	      conn = dbPool.getConnection();
	    } catch( SQLException ex ) {
	    	throw new ConnectionException(ex.getMessage());
	    }
	    if( conn == null ) {
	    	throw new ConnectionException("can not Connect to DB");
	    }
	    try {
	      stmt = conn.prepareStatement( SQL_STRING );
	      rs = stmt.executeQuery( );
	      while( rs.next( ) ) {
		cub = new CardUserBind( );
		cub.setUserID( rs.getString( 1 ) );
		// CARDSN is read as a decimal and truncated to an integer. A NULL in that column raises
		// inside the loop and comes back as a StoragerException.
		cub.setCardSN( rs.getBigDecimal( 2 ).toBigInteger( ) );
		cub.setGenerateTime( rs.getLong( 3 ) );
		cub.setSHOULDER_SHA( rs.getString( 4 ) );
		cub.setSHOULDER_SHB( rs.getString( 5 ) );
		cub.setSHOULDER_SZA( rs.getString( 6 ) );
		cub.setSHOULDER_SZB( rs.getString( 7 ) );
		vector.addElement( (CardUserBind)cub );
		isexist = true;
	      }
	    } catch( Exception ex ) {
	      LoggerUtil.errorlog( "getCardUserBind. ", ex );
	      dbPool.closeBadConnection(conn);
	      throw new StoragerException(ex.getMessage());
	    }finally{
	    	try
	        {
	          if ( rs != null )
	            rs.close( );
	        }
	        catch ( SQLException e )
	        {
	        }
	        try
	        {
	          if ( stmt != null )
	            stmt.close( );
	        }
	        catch ( SQLException e )
	        {
	        }

	        try
	        {
	          if ( conn != null )
	            conn.close( );
	        }
	        catch ( SQLException e )
	        {
	        }
	    }
	    
	    // Copying into a fresh array keeps the caller's result apart from the Vector used while
	    // reading.
	    CardUserBind[] result = null;
	    
	    if( isexist ) {
		int length = vector.size( );
		result = new CardUserBind[length];
		for( int i = 0; i < length; i++ ) {
		    result[i] = (CardUserBind)vector.elementAt( i );
		}
		return result;
	    }
	    
	    result = new CardUserBind[0];
	    
	    return result;
	}


	/**
	 * Returns the first row whose CARDSN matches, or null if none does. The shoulder columns come
	 * back, but APPID is left unset.
	 */
	public CardUserBind getCardUserBind( BigInteger cardSN)
    throws StoragerException, ConnectionException {
	
	    String SQL_STRING = " SELECT USERID, CARDSN, GENERATETIME, SHOULDER_SHA, SHOULDER_SHB, SHOULDER_SZA, SHOULDER_SZB FROM USER_CARDBIND WHERE CARDSN = ? ";
	    
	    Connection                 conn = null;
	    PreparedStatement         stmt = null;
	    ResultSet                 rs = null;
	    CardUserBind               cub = null;
	    
	    try {
	      conn = dbPool.getConnection();
	    } catch( SQLException ex ) {
	    	throw new ConnectionException(ex.getMessage());
	    }
	    if( conn == null ) {
	    	throw new ConnectionException("can not Connect to DB");
	    }
	    try {
	      stmt = conn.prepareStatement( SQL_STRING );
	      
	      // A null cardSN fails here, inside the try, so it surfaces as a StoragerException rather
	      // than a bare exception.
	      stmt.setBigDecimal( 1, new BigDecimal( cardSN ) );
	      
	      rs = stmt.executeQuery( );
	      if( rs.next( ) ) {
		    cub = new CardUserBind( );
		    cub.setUserID( rs.getString( 1 ) );
		    cub.setCardSN( rs.getBigDecimal( 2 ).toBigInteger( ) );
		    cub.setGenerateTime( rs.getLong( 3 ) );
		    cub.setSHOULDER_SHA( rs.getString( 4 ) );
		    cub.setSHOULDER_SHB( rs.getString( 5 ) );
		    cub.setSHOULDER_SZA( rs.getString( 6 ) );
		    cub.setSHOULDER_SZB( rs.getString( 7 ) );
	      }
	    } catch( Exception ex ) {
	      LoggerUtil.errorlog( "getCardUserBind. ", ex );
	      dbPool.closeBadConnection(conn);
	      throw new StoragerException(ex.getMessage());
	    }finally{
	    	try
	        {
	          if ( rs != null )
	            rs.close( );
	        }
	        catch ( SQLException e )
	        {
	        }
	        try
	        {
	          if ( stmt != null )
	            stmt.close( );
	        }
	        catch ( SQLException e )
	        {
	        }

	        try
	        {
	          if ( conn != null )
	            conn.close( );
	        }
	        catch ( SQLException e )
	        {
	        }
	    }
	    
	    return cub;
	}
	
	
	/**
	 * Reports whether any binding exists for the given group, matched against the APPID column.
	 * The initial true is always overwritten by the query result.
	 */
	public boolean isBind( int groupId )
			throws StoragerException, ConnectionException {
	    String SQL_STRING = " SELECT USERID, CARDSN, GENERATETIME, SHOULDER_SHA, SHOULDER_SHB, SHOULDER_SZA, SHOULDER_SZB FROM USER_CARDBIND WHERE APPID = ? ";
	    
	    Connection                 conn = null;
	    PreparedStatement         stmt = null;
	    ResultSet                 rs = null;
	    boolean isBind=true;
	   
	    try {
	      conn = dbPool.getConnection();
	    } catch( SQLException ex ) {
	    	throw new ConnectionException(ex.getMessage());
	    }
	    if( conn == null ) {
	    	throw new ConnectionException("can not Connect to DB");
	    }
	    try {
	      stmt = conn.prepareStatement( SQL_STRING );
	      // only existence matters, one row is enough
	      stmt.setMaxRows( 1 );
	      stmt.setBigDecimal( 1, new BigDecimal( groupId ) );
	      
	      rs = stmt.executeQuery( );
	      if( rs.next( ) ) {
		      isBind = true; 
	      }else{
	    	  isBind =false;
	      }
	    } catch( Exception ex ) {
	      LoggerUtil.errorlog( "getCardUserBind. ", ex );
	      dbPool.closeBadConnection(conn);
	      throw new StoragerException(ex.getMessage());
	    }finally{
	    	try
	        {
	          if ( rs != null )
	            rs.close( );
	        }
	        catch ( SQLException e )
	        {
	        }
	        try
	        {
	          if ( stmt != null )
	            stmt.close( );
	        }
	        catch ( SQLException e )
	        {
	        }

	        try
	        {
	          if ( conn != null )
	            conn.close( );
	        }
	        catch ( SQLException e )
	        {
	        }
	    }
	    
	    return isBind;
	}


	/**
	 * Writes the binding row and a REG history row as one transaction, so neither row exists
	 * without the other. Both rows share the same generateTime, which lets the history entry line
	 * up with the binding it records.
	 */
	public void addCardUserBind( String userID, int groupID, BigInteger cardSN, String staticPwd, String adminName)
    throws StoragerException, DataException, ConnectionException {
	
		long generateTime = DateTimeUtil.getLongTime( );		
		Connection                 conn = null;
		PreparedStatement         stmt = null;
		
		String                     SQL_STRING = "";

		try {
		      conn = dbPool.getConnection();
		} catch( SQLException ex ) {
			throw new ConnectionException(ex.getMessage());
		}
		if( conn == null ) {
			throw new ConnectionException("can not Connect to DB");
		}
		try {
		
		  // Autocommit is off, so the two inserts only become visible together at commit.
		  conn.setAutoCommit( false );
		  SQL_STRING = " insert into USER_CARDBIND( ";
		  SQL_STRING = new StringBuilder(SQL_STRING).append(" USERID, ").toString();
		  // Only SHOULDER_SHA is filled on insert; the other shoulder columns are left to their
		  // column defaults.
		  SQL_STRING = new StringBuilder(SQL_STRING).append(" APPID,CARDSN,GENERATETIME,SHOULDER_SHA) values(?,?,?,?,?) ").toString();
		  stmt = conn.prepareStatement( SQL_STRING );	      
		  stmt.setString(1,userID);
		  stmt.setInt(2,groupID);
		  stmt.setBigDecimal( 3, new BigDecimal( cardSN ) );
		  stmt.setLong( 4, generateTime );
		  stmt.setString(5,staticPwd);
	      stmt.execute( );
	      	
	      if ( stmt != null )
	        stmt.close( );
	      // Setting stmt to null keeps the finally block from closing the first statement a second
	      // time if the second prepare fails.
	      stmt = null;
	        
	        SQL_STRING = " insert into USER_BINDHISTORY(USERID,APPID,CARDSN,ADMINNAME,OPTYPE,GENERATETIME,STATUS) values(?,?,?,?,?,?,?)";
	        stmt = conn.prepareStatement( SQL_STRING );
	        stmt.setString(1,userID);
	        stmt.setInt(2,groupID);
	        stmt.setBigDecimal(3, new BigDecimal( cardSN ));
	        stmt.setString(4,adminName);
	        stmt.setString(5,"REG");
	        stmt.setLong(6, generateTime );
	        stmt.setInt(7,0);
	        stmt.execute( );
	      
	        conn.commit( );
	      
		} catch( Exception e ) {
		    try{
		    	// The rollback undoes the first insert when the history insert fails. A failure
		    	// during rollback is ignored so that the original error is the one reported.
		    	conn.rollback();
		    } catch(SQLException e1){};
		    LoggerUtil.errorlog( "addCardUserBind. ", e );
		    dbPool.closeBadConnection(conn);
		    throw new StoragerException(e.getMessage());
		} finally {
		    try {
		    	if ( stmt != null )
		    		stmt.close( );
		    } catch ( SQLException e ) {
		    }
		    try {
		    	if ( conn != null ) {
		    		// Autocommit is restored before close, because the pooled connection is handed
		    		// out again with whatever mode it was left in.
		    		conn.setAutoCommit( true );
		    		conn.close( );
		    	}
		    } catch ( SQLException e ) {
		    }
		}
    }

	/**
	 * Refreshes GENERATETIME and replaces SHOULDER_SHA for one user in one group. The update runs
	 * in autocommit mode. When no row matches, nothing changes and no error is raised.
	 */
	public void updateCardUserBind( String userID, int groupID, String staticPwd)
			throws StoragerException, DataException, ConnectionException {
		
		long generateTime = DateTimeUtil.getLongTime( );		
		Connection                 conn = null;
		PreparedStatement         stmt = null;
		
		String                     SQL_STRING = "";

		try {
		      conn = dbPool.getConnection();
		} catch( SQLException ex ) {
			throw new ConnectionException(ex.getMessage());
		}
		if( conn == null ) {
			throw new ConnectionException("can not Connect to DB");
		}
		try {
		  SQL_STRING = " update USER_CARDBIND set GENERATETIME=? , SHOULDER_SHA=? where USERID=? and APPID=?";
		  stmt = conn.prepareStatement( SQL_STRING );	      
		
		  stmt.setLong( 1, generateTime );
		  stmt.setString(2,staticPwd);
		  stmt.setString(3,userID);
		  stmt.setInt(4,groupID);
	      stmt.execute( );
		} catch( Exception e ) {
		    LoggerUtil.errorlog( "addCardUserBind. ", e );
		    dbPool.closeBadConnection(conn);
		    throw new StoragerException(e.getMessage());
		} finally {
		    try {
		    	if ( stmt != null )
		    		stmt.close( );
		    } catch ( SQLException e ) {
		    }
		    try {
		    	if ( conn != null )
		    		conn.close( );
		    } catch ( SQLException e ) {
		    }
		}
	}


	/**
	 * Unbinds a user from one application and logs an UNREG history entry, all in one transaction.
	 */
	public void deleteCardUserBind( String userID, int appID, String adminName)
    throws StoragerException, DataException, ConnectionException {
	long generateTime = DateTimeUtil.getLongTime( );

	BigDecimal cs=null;
	
    Connection                 conn = null;
    PreparedStatement         stmt = null;
    ResultSet				 rs = null;
    String                     SQL_STRING = "";

    try {
      conn = dbPool.getConnection();
    } catch( SQLException ex ) {
    	throw new ConnectionException(ex.getMessage());
    }
    if( conn == null ) {
    	throw new ConnectionException("can not Connect to DB");
    }
    try {
      conn.setAutoCommit( false );
     
      // CARDSN is fetched before the delete because the history row needs the card serial, and it
      // is gone once the binding row is removed. Only the first matching row's serial is recorded.
      SQL_STRING = " select CARDSN from  USER_CARDBIND where APPID=? AND USERID=? ";
      stmt = conn.prepareStatement( SQL_STRING );
      stmt.setInt( 1, appID );
      stmt.setString(2,userID);
      rs = stmt.executeQuery() ;
      if(rs.next()){
    	  cs= rs.getBigDecimal(1);
      	}
      if(rs!=null) rs.close();
      if(stmt!=null) stmt.close();
    	
      // No binding means no history row and no delete. The thrown exception triggers the rollback,
      // and the caller receives a StoragerException carrying this message.
      if(cs==null){
          throw new Exception(" can't found CARDSN ");
    	}
      
      
      
      // The history insert comes before the delete, but both commit or roll back together, so the
      // order does not change the outcome.
      SQL_STRING = " insert into USER_BINDHISTORY(USERID,APPID,CARDSN,ADMINNAME,OPTYPE,GENERATETIME,STATUS) values(?,?,?,?,?,?,?)";
      stmt = conn.prepareStatement( SQL_STRING );
      stmt.setString(1,userID);
      stmt.setInt(2,appID);
      stmt.setBigDecimal(3, cs);
      stmt.setString(4,adminName);
      stmt.setString(5,"UNREG");
      stmt.setLong(6, generateTime );
      stmt.setInt(7,0);
      stmt.execute( );
      
      if(stmt!=null) stmt.close();

      
      // This removes every row for the user and application pair, not only the one whose CARDSN
      // was logged.
      SQL_STRING = " delete from  USER_CARDBIND where APPID=? AND USERID=? ";
      stmt = conn.prepareStatement( SQL_STRING );
      stmt.setInt( 1, appID );
      stmt.setString(2,userID);
      stmt.execute( );
      



      conn.commit( );
    } catch( Exception e ) {
        try{
        	conn.rollback();
        }catch(SQLException e1){};
        LoggerUtil.errorlog( "deleteCardUserBind. ", e );
        dbPool.closeBadConnection(conn);
	    throw new StoragerException(e.getMessage());
    } finally {
    	try {
    		if(rs!=null) rs.close();
    	}
        catch ( SQLException e ) {
        }
        try {
        	if ( stmt != null )
        		stmt.close( );
        } catch ( SQLException e ) {
        }
        try {
	        if ( conn != null ) {
	        	conn.setAutoCommit( true );
	        	conn.close( );
	        }
	    } catch ( SQLException e ) {
	    }
     }
	}

	/**
	 * Unbinds the card with the given serial. The owner and group are looked up first, and then
	 * the binding and an UNREG history row are written in one transaction.
	 */
	public void deleteCardUserBind( BigInteger cardSN, String adminName)
    	throws StoragerException, DataException, ConnectionException {
	long generateTime = DateTimeUtil.getLongTime( );
	
		// The values "" and -1 mark "not found". If the query returns no row, both keep these
		// values and the check below aborts the transaction.
		String userID="";
		int appID=-1;
		
		
		Connection                 conn = null;
		PreparedStatement         stmt = null;
		ResultSet				 rs = null;
		String                     SQL_STRING = "";
		
		try {
		  conn = dbPool.getConnection();
		} catch( SQLException ex ) {
			throw new ConnectionException(ex.getMessage());
		}
		if( conn == null ) {
			throw new ConnectionException("can not Connect to DB");
		}
		try {
		  conn.setAutoCommit( false );
		  
		  SQL_STRING = " select USERID,APPID from  USER_CARDBIND where CARDSN=?";
		  stmt = conn.prepareStatement( SQL_STRING );
		  stmt.setBigDecimal(1,new BigDecimal( cardSN ));
		  rs = stmt.executeQuery() ;
		  if(rs.next()){
			  userID= rs.getString(1);
			  appID = rs.getInt(2);
		  	}
		  if(rs!=null) rs.close();
		  if(stmt!=null) stmt.close();
		  // Nulling both variables keeps the finally block from closing these objects again.
		  rs=null;stmt=null;
		  if("".equals(userID)||appID==-1){
	          throw new Exception(" can't found USERID,APPID ");
		  	}
		  
		  // The delete is keyed on USERID and APPID, not CARDSN, so every binding of that user in
		  // that group is removed, including bindings for other cards.
		  SQL_STRING = " delete from  USER_CARDBIND where USERID=? and APPID=?";
		  stmt = conn.prepareStatement( SQL_STRING );
	      stmt.setString( 1, userID );
	      stmt.setInt(2,appID);
		  stmt.execute( );
		  
		  if(stmt!=null) stmt.close();
		  stmt=null;
		  
		  SQL_STRING = " insert into USER_BINDHISTORY(USERID,APPID,CARDSN,ADMINNAME,OPTYPE,GENERATETIME,STATUS) values(?,?,?,?,?,?,?)";
		  stmt = conn.prepareStatement( SQL_STRING );
		  stmt.setString(1,userID);
		  stmt.setInt(2,appID);
		  stmt.setBigDecimal(3, new BigDecimal( cardSN ));
		  stmt.setString(4,adminName);
		  stmt.setString(5,"UNREG");
		  stmt.setLong(6, generateTime );
		  stmt.setInt(7,0);
		  stmt.execute( );
		  
		  
		  conn.commit( );
		} catch( Exception e ) {
			try{
				conn.rollback();
			}catch(SQLException e1){};
			LoggerUtil.errorlog( "deleteCardUserBind. ", e );
			dbPool.closeBadConnection(conn);
			throw new StoragerException(e.getMessage());
		} finally {
			try {
				if(rs!=null) rs.close();
			}
			catch ( SQLException e ) {
			}
			try {
				if ( stmt != null )
					stmt.close( );
			} catch ( SQLException e ) {
			}
			try {
				if ( conn != null ) {
					conn.setAutoCommit( true );
					conn.close( );
				}
			} catch ( SQLException e ) {
			}
		}
	}


	/**
	 * Returns the user's binding in the given application, or null if there is none. The ORDER BY
	 * makes the result deterministic: when several rows match, the one with the lowest CARDSN is
	 * returned. For example, given serials 20 and 7, the row with 7 comes back.
	 */
	public CardUserBind search( String userID, int userType, int appID)
    throws StoragerException, ConnectionException {

    	String SQL_STRING = " select  USERID, APPID, CARDSN, GENERATETIME, SHOULDER_SHA from USER_CARDBIND  where  APPID = ? AND USERID=? ";
    
    	SQL_STRING = new StringBuilder(SQL_STRING).append(" order by CARDSN ").toString();
    
    
	    Connection                 conn = null;
	    PreparedStatement         stmt = null;
	    ResultSet                 rs = null;
	    CardUserBind               cub = null;
	
	    
	    try {
	      conn = dbPool.getConnection();
	    } catch( SQLException ex ) {
	    	throw new ConnectionException(ex.getMessage());
	    }
	    if( conn == null ) {
	    	throw new ConnectionException("can not Connect to DB");
	    }
	    try {
	    
	      stmt = conn.prepareStatement( SQL_STRING );
	      stmt.setInt( 1, appID );
	      stmt.setString(2, userID);
	      rs = stmt.executeQuery( );
	      if( rs.next( ) ) {
			cub = new CardUserBind( );
			cub.setUserID( rs.getString( 1 ) );
			// Unlike getCardUserBind, the search methods fill APPID. Of the shoulder columns, they
			// read only SHOULDER_SHA.
			cub.setAppID( rs.getInt( 2 ) );
			cub.setCardSN( rs.getBigDecimal( 3 ).toBigInteger( ) );
			cub.setGenerateTime( rs.getLong( 4 ) );
			cub.setSHOULDER_SHA( rs.getString( 5 ) );
	      }
	    } catch( Exception ex ) {
	      LoggerUtil.errorlog( "search. ", ex );
	      dbPool.closeBadConnection(conn);
	      throw new StoragerException(ex.getMessage());
	    }finally{
	    	try
	        {
	          if ( rs != null )
	            rs.close( );
	        }
	        catch ( SQLException e )
	        {
	        }
	        try
	        {
	          if ( stmt != null )
	            stmt.close( );
	        }
	        catch ( SQLException e )
	        {
	        }
	
	        try
	        {
	          if ( conn != null )
	            conn.close( );
	        }
	        catch ( SQLException e )
	        {
	        }
	    }
	    
	    return cub;
	}
	
	/**
	 * Returns the first row whose CARDSN matches, or null if none does. A null cardSN surfaces as
	 * a StoragerException.
	 */
	public CardUserBind search( BigInteger cardSN)
    throws StoragerException, ConnectionException {
	
	    String SQL_STRING = " select  USERID, APPID, CARDSN, GENERATETIME, SHOULDER_SHA from USER_CARDBIND where CARDSN = ? ";
    
	    Connection                 conn = null;
	    PreparedStatement         stmt = null;
	    ResultSet                 rs = null;
	    CardUserBind               cub = null;
	
	    try {
	      conn = dbPool.getConnection();
	    } catch( SQLException ex ) {
	    	throw new ConnectionException(ex.getMessage());
	    }
	    if( conn == null ) {
	    	throw new ConnectionException("can not Connect to DB");
	    }
	    try {
	
	      stmt = conn.prepareStatement( SQL_STRING );
	      stmt.setBigDecimal( 1, new BigDecimal( cardSN ) );
	      
	      rs = stmt.executeQuery( );
	      if( rs.next( ) ) {
		    cub = new CardUserBind( );
		
		    cub.setUserID( rs.getString( 1 ) );
		    cub.setAppID( rs.getInt( 2 ) );
		    cub.setCardSN( rs.getBigDecimal( 3 ).toBigInteger( ) );
		    cub.setGenerateTime( rs.getLong( 4 ) );
		    cub.setSHOULDER_SHA( rs.getString( 5 ) );
	      }
	    } catch( Exception ex ) {
	      LoggerUtil.errorlog( "search. ", ex );
	      dbPool.closeBadConnection(conn);
	      throw new StoragerException(ex.getMessage());
	    }finally{
	    	try
	        {
	          if ( rs != null )
	            rs.close( );
	        }
	        catch ( SQLException e )
	        {
	        }
	        try
	        {
	          if ( stmt != null )
	            stmt.close( );
	        }
	        catch ( SQLException e )
	        {
	        }
	
	        try
	        {
	          if ( conn != null )
	            conn.close( );
	        }
	        catch ( SQLException e )
	        {
	        }
	    }
	    
	    return cub;
	}

    /*
     *
     * 描述:
     * 存储器类，此存储默认操作的是数据库。当数据库结构不同时，重新继承此类实现数据持久化
     *
     *
     * dbPool, as described for the methods below:
     * Must be set, by a subclass or otherwise, before any method is called. If it is null,
     * getConnection throws NullPointerException, which is not caught as SQLException and is not
     * wrapped.
     */
	/**
	 *
	 * 描述 : 通过APPID，USERID查询卡片详细信息
	 *
	 * @param userID 用户ID号
	 * @param groupid 用户的appid
	 * @param isRevokePlan 是否是判断卡片是否在撤销计划中
	 * @return <CardDetailInfo>
	 * @see <CardDetailInfo>
	 * @throws StoragerException
	 * @throws ConnectionException
	 */
	public CardDetailInfo getCardDetailInfo(String userID, int groupid, boolean isRevokePlan) throws StoragerException, ConnectionException {
		// Values are read back by column position, so adding, removing or reordering a column here
		// means shifting every index below. Position 5 is C2.GENERATETIME and position 37 is
		// C1.GENERATETIME.
		String SQL_STRING =
			"SELECT PWDROWCOUNT ,PWDCOLCOUNT,ROWTITLE,COLTITLE,C2.GENERATETIME, CARDSTATUS,REVOKEDTIME,CARDTYPE, CARDPWD,KEYID, CHALLENGESTR ,FIRSTUSETIME,LASTUSETIME,FAILEDTIME," +
			"DAYFAILEDTIMES, TOTALFAILEDTIMES,NOTBEFORE,NOTAFTER,USEDCOUNT,USELIMIT, CHALLENGEVALIDITY,CARDREMARK,VERIFYCODE,UNUSEDCODENUM,PERVIOUSCHALLENGE, " +
			"SEED,BASETIME,OTPPWD,COUNTER,PREVOTPPWD, PREVCOUNTER,PWDVALIDITY,DAY_GETCHALLENGETIMES,TOTAL_GETCHALLENGETIMES, GETCHALLENGETIME, C1.CARDSN, C1.GENERATETIME, C2.LOCKVALIDITY, " +
			"C1.SHOULDER_SHA, C1.SHOULDER_SHB, C1.SHOULDER_SZA, C1.SHOULDER_SZB  FROM  USER_CARDBIND C1 INNER JOIN CARD_INFO C2 ON C1.CARDSN=C2.CARDSN  INNER JOIN CARD_USEINFO C3 ON C2.CARDSN=C3.CARDSN " +
			"WHERE  C1.APPID=? AND C1.USERID=?";

		Connection conn = null;
		//获取数据库连接
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex1) {
			throw new ConnectionException(ex1.getMessage());
		}
		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;
		CardDetailInfo c1 = null;
		try {
			stmt = conn.prepareStatement(SQL_STRING);
			// APPID is bound first and USERID second, matching the order of the WHERE clause. Only
			// the first joined row is used.
			stmt.setInt(1, groupid);
			stmt.setString(2, userID);
			rs = stmt.executeQuery();
			if (rs.next()){
				c1 = new CardDetailInfo();
				c1.setPwdRowCount(rs.getInt(1));
				c1.setPwdColCount(rs.getInt(2));
				c1.setRowTitle(rs.getString(3));
				c1.setColTitle(rs.getString(4));
				c1.setGenerateTime(rs.getLong(5));
				c1.setCardStatus(rs.getInt(6));
				c1.setRevokeTime(rs.getLong(7));
				c1.setCardType(rs.getInt(8));
				c1.setCardPwd(rs.getString(9));
				c1.setKeyid(rs.getInt(10));
				c1.setChallengStr(rs.getString(11));
				c1.setFirstUseTime(rs.getLong(12));
				c1.setLastUseTime(rs.getLong(13));
				c1.setFaildTime(rs.getLong(14));
				c1.setDayFailedTimes(rs.getInt(15));
				c1.setTotalFailedTimes(rs.getInt(16));
				c1.setNotBefore(rs.getLong(17));
				c1.setNotAfter(rs.getLong(18));
				c1.setUsedCount(rs.getInt(19));
				c1.setUseLimit(rs.getInt(20));
				c1.setChallengeValidity(rs.getLong(21));
				c1.setCardRemark(rs.getString(22));
				c1.setVerifyCode(rs.getString(23));
				c1.setUnUsedCodeNum(rs.getString(24));
				c1.setPerviousChalleng(rs.getString(25));
				c1.setSeed(rs.getString(26));
				c1.setBaseTime(rs.getLong(27));
				c1.setOtpPwd(rs.getString(28));
				c1.setCounter(rs.getInt(29));
				c1.setPrevOtpPwd(rs.getString(30));
				c1.setPrevCounter(rs.getInt(31));
				c1.setPwdValidity(rs.getLong(32));
				c1.setDayGetChallengeTimes(rs.getInt(33));
				c1.setTotalGetChallengeTimes(rs.getInt(34));
				c1.setGetChallengeTime(rs.getLong(35));

				// CARDSN is read as a decimal and narrowed to BigInteger, which drops any
				// fraction. A null CARDSN throws NullPointerException, which the Throwable catch
				// turns into StoragerException.
				BigInteger cardSN = rs.getBigDecimal(36).toBigInteger();
				c1.setCardSN(cardSN);
				CardUserBind cub = new CardUserBind();
				cub.setGenerateTime(rs.getLong(37));
				cub.setCardSN(cardSN);
				cub.setUserID(userID);
				cub.setAppID(groupid);

				cub.setSHOULDER_SHA(rs.getString(39));
				cub.setSHOULDER_SHB(rs.getString(40));

				cub.setSHOULDER_SZA(rs.getString(41));
				cub.setSHOULDER_SZB(rs.getString(42));

				c1.setCardUserBind(cub);
				// LOCKVALIDITY is position 38, between the bind time and the shoulder columns.
				c1.setLockValidity(rs.getLong(38));
				// When the check is off, the plan fields keep whatever CardDetailInfo starts with.
				// When it is on, the first plan whose status is not 4 and that contains the card
				// sets the type and time, and the loop stops there.
				if(isRevokePlan){
					c1.setPlanRevoked(false);
					// Runs on the same connection before it is closed, so it must not close or
					// commit that connection. A null result leaves the card marked as not planned.
					CardPlanRevoke[] cprs  = getCardPlanRevoke(conn);
					for(int i = 0 ;cprs !=null && i<cprs.length ; i++){
						if(cprs[i].getPlanStatus() !=4 && cprs[i].containCard(c1)){
							c1.setPlanRevoked(true);
							c1.setPlanRevokeType(cprs[i].getPlanType());
							c1.setPlanRevokeTime(cprs[i].getPlanTime());
							break;
						}
					}
				}
			}
		} catch (Throwable ex) {
			// Throwable is caught so that runtime errors from the mapping are also logged, and the
			// connection is passed to closeBadConnection. The finally block still calls close on
			// it.
			LoggerUtil.errorlog("getCardDetailInfo. ", ex);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(ex.getMessage());
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (SQLException ex2) {
			}
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException ex3) {
			}
			try {
				if (conn != null)
					conn.close();
			} catch (SQLException ex4) {
			}
		}
		return c1;
	}

	/**
	 *
	 * 描述 : 添加用户信息
	 *
	 * @param ui 用户信息
	 * @return 传入的用户信息
	 */
	public UserInfo addUserInfo(UserInfo ui)throws StoragerException, ConnectionException {

		String SQL_STRING = " insert into USER_INFO(USERID, APPID, " +
				"USERNAME, USERTYPE, SEX, IDNUMBER, PHONE, MOBILE, " +
				"DEPARTMENT, ADDRESS, DESCRIPTION, STATUS) values(?,?,?,?,?,?,?,?,?,?,?,?)";
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex1) {
			throw new ConnectionException(ex1.getMessage());
		}
		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}
		try {
			stmt = conn.prepareStatement(SQL_STRING);
			stmt.setString(1, ui.getUserID());
			stmt.setInt(2, ui.getAppID());
			stmt.setString(3, ui.getUserName());
			stmt.setString(4, ui.getUserType());
			stmt.setString(5, ui.getSex());
			stmt.setString(6, ui.getIdNumber());
			stmt.setString(7, ui.getPhone());
			stmt.setString(8, ui.getMobile());
			stmt.setString(9, ui.getDepartment());
			stmt.setString(10, ui.getAddress());
			stmt.setString(11, ui.getDescription());
			stmt.setInt(12, ui.getStatus());
			stmt.execute();
		} catch (Exception ex) {
			LoggerUtil.errorlog("addUserInfo. ", ex);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(ex.getMessage());
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException ex2) {
			}
			try {
				if (conn != null)
					conn.close();
			} catch (SQLException ex2) {
			}
		}
		// Returns the same object that was passed in, without reading back anything generated by
		// the database.
		return ui;
	}

	/**
	 * 描述 : 删除用户信息
	 *
	 * @param userID 用户ID号
	 * @param appID 用户的appid
	 */
	public void deleteUserInfo(String userID, int appID)throws StoragerException, ConnectionException {
		// Deleting a user that does not exist raises no error.
		String SQL_STRING = " delete from USER_INFO where USERID=? and APPID=?";
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex1) {
			throw new ConnectionException(ex1.getMessage());
		}
		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}
		try {

			stmt = conn.prepareStatement(SQL_STRING);
			stmt.setString(1, userID);
			stmt.setInt(2, appID);

			stmt.execute();
		} catch (Exception ex) {
			LoggerUtil.errorlog("deleteUserInfo. ", ex);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(ex.getMessage());
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException ex2) {
			}
			try {
				if (conn != null)
					conn.close();
			} catch (SQLException ex2) {
			}
		}
	}

	/**
	 * 描述 : 修改用户信息
	 *
	 * @param ui 用户信息
	 */
	public void updateUserInfo(UserInfo ui)throws StoragerException, ConnectionException {

		String SQL_STRING = " update USER_INFO set USERID=?, APPID=?, USERNAME=?, USERTYPE=?, SEX=?, IDNUMBER=?," +
				" PHONE=?, MOBILE=?, DEPARTMENT=?, ADDRESS=?, DESCRIPTION=?, STATUS=? where USERID=? and APPID=?";
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex1) {
			throw new ConnectionException(ex1.getMessage());
		}
		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}
		try {

			stmt = conn.prepareStatement(SQL_STRING);
			stmt.setString(1, ui.getUserID());
			stmt.setInt(2, ui.getAppID());
			stmt.setString(3, ui.getUserName());
			stmt.setString(4, ui.getUserType());
			stmt.setString(5, ui.getSex());
			stmt.setString(6, ui.getIdNumber());
			stmt.setString(7, ui.getPhone());
			stmt.setString(8, ui.getMobile());
			stmt.setString(9, ui.getDepartment());
			stmt.setString(10, ui.getAddress());
			stmt.setString(11, ui.getDescription());
			stmt.setInt(12, ui.getStatus());

			// The WHERE key comes from the same object as the SET values, so this method cannot
			// move a user to another USERID or APPID. No matching row updates nothing and raises
			// no error.
			stmt.setString(13, ui.getUserID());
			stmt.setInt(14, ui.getAppID());

			stmt.execute();
		} catch (Exception ex) {
			LoggerUtil.errorlog("updateUserInfo. ", ex);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(ex.getMessage());
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException ex2) {
			}
			try {
				if (conn != null)
					conn.close();
			} catch (SQLException ex2) {
			}
		}
	}

	/**
	 * 描述 : 根据USERID 和APPID查询用户信息
	 *
	 * @param userID 用户ID号
	 * @param appID 用户的appid
	 * @return 用户信息，不存在时为null
	 */
	public UserInfo getUserInfo(String userID, int appID)throws StoragerException, ConnectionException {
		String SQL_STRING = " select  USERID, APPID, USERNAME, USERTYPE, SEX, IDNUMBER, PHONE, MOBILE, DEPARTMENT," +
				" ADDRESS, DESCRIPTION, STATUS from USER_INFO  where USERID = ? "
				+ " AND APPID = ? ";
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		UserInfo ui = null;
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex1) {
			throw new ConnectionException(ex1.getMessage());
		}
		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}
		try {
			stmt = conn.prepareStatement(SQL_STRING);
			stmt.setString(1, userID);
			stmt.setInt(2, appID);
			rs = stmt.executeQuery();
			// Only the first row for the key is mapped. If no row matches, null is returned.
			if (rs.next()) {
				ui = new UserInfo();
				ui.setUserID(rs.getString(1));
				ui.setAppID(rs.getInt(2));
				ui.setUserName(rs.getString(3));
				ui.setUserType(rs.getString(4));
				ui.setSex(rs.getString(5));
				ui.setIdNumber(rs.getString(6));
				ui.setPhone(rs.getString(7));
				ui.setMobile(rs.getString(8));
				ui.setDepartment(rs.getString(9));
				ui.setAddress(rs.getString(10));
				ui.setDescription(rs.getString(11));
				ui.setStatus(rs.getInt(12));
			}
		} catch (Exception ex) {
			LoggerUtil.errorlog("getUserInfo. ", ex);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(ex.getMessage());
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (SQLException ex2) {
			}
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException ex2) {
			}
			try {
				if (conn != null)
					conn.close();
			} catch (SQLException ex2) {
			}
		}
		return ui;
	}

	public void saveCardLogs(CardUseLog[] culs) throws
			StoragerException, DataException, ConnectionException {
		Connection conn = null;
		PreparedStatement stmt = null;
		String SQL_STRING = "";

		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}
		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}
		if (culs == null)
			throw new DataException("cardUseLogs is null");

		try {
			SQL_STRING =
					" insert into CARD_USELOG(CLIENTHOST, OPTYPE,"
					+
					"CARDSN,OPTIME,PARAMETER,RETURNCODE, MACVALUE, USERIP, USERMAC, USERID, APPID) values(?,?,?,?,?,?,?,?,?,?,?)";
			// Auto-commit is turned off so that all rows are committed or rolled back together. An
			// empty array runs an empty batch and commits nothing.
			conn.setAutoCommit(false);
			stmt = conn.prepareStatement(SQL_STRING);
			for (int i = 0; i < culs.length; i++) {
				CardUseLog carduselog = culs[i];
				stmt.setString(1, carduselog.getClientHost());
				stmt.setString(2, carduselog.getOpType());
				// The BigInteger card number is bound as a decimal to match how getCardDetailInfo
				// reads CARDSN back.
				stmt.setBigDecimal(3, new BigDecimal(carduselog.getCardSN()));
				stmt.setLong(4, carduselog.getOpTime());
				stmt.setString(5, carduselog.getParameter());
				stmt.setString(6, carduselog.getReturnCode());
				stmt.setString(7, carduselog.getMacValue());
				stmt.setString(8, carduselog.getUserIP());
				stmt.setString(9, carduselog.getUserMAC());
				stmt.setString(10, carduselog.getUserID());
				stmt.setInt(11,carduselog.getAppID());
				stmt.addBatch();
			}
			stmt.executeBatch();
			conn.commit();
		} catch (Exception e) {
			try {
				// Rollback errors are swallowed so that the original exception is the one
				// rethrown.
				conn.rollback();
			} catch (SQLException ex3) {
			}
			LoggerUtil.errorlog("saveCardLogs. ", e);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(e.getMessage());
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException ex2) {
			}
			try {
				if (conn != null) {
					// Auto-commit is restored before close so that the next user of the pooled
					// connection does not inherit manual-commit mode.
					conn.setAutoCommit(true);
					conn.close();
				}
			} catch (SQLException ex2) {
			}
		}
	}

	public  List getRoleByUserID(int ID) throws StoragerException, DataException,ConnectionException{
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String SQL_STRING = "";
		String roleID="null";
		List list = new ArrayList();
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}
		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}
		try {
			SQL_STRING = " select ROLEID from CARD_SYSADMIN where ID = ? ";
			stmt = conn.prepareStatement(SQL_STRING);
			stmt.setInt(1, ID);
			rs = stmt.executeQuery();
			while(rs.next()){
				roleID= rs.getString(1);
			}
			// The loop keeps only the last ROLEID row. The "null" default stays when nothing
			// matches, so the query becomes "in (null)", matches no row and returns an empty list.
			// A null column value also gives "null", because StringBuilder appends a null String
			// as "null".
			if(roleID!=null&&"".equals(roleID.trim())){
				roleID ="null";
			}
			// 只允许数字ID列表拼接进SQL
			if(roleID!=null&&!roleID.matches("[\\d\\s,]+")){
				roleID ="null";
			}
			// The first result set and statement are closed and set to null here so that the
			// finally block only closes the second statement. Closing that statement also closes
			// its result set.
			if(rs!=null){
				rs.close();
			}
			if(stmt!=null){
				stmt.close();
			}
			rs = null;
			stmt = null;
			SQL_STRING = new StringBuilder()
			.append(" select r.ID,r.MENU_ID,r.NAME,r.CNAME from ROLE_INFO r where r.ID in (")
			.append(roleID).append(") ").toString();
			stmt = conn.prepareStatement(SQL_STRING);
			rs = stmt.executeQuery();
			Role r = null;
			while(rs.next()){
				r = new Role();
				r.setID(rs.getInt(1));
				r.setMenuID(rs.getString(2));
				r.setName(rs.getString(3));
				r.setCName(rs.getString(4));
				list.add(r);
			}
			return list;
		} catch (Exception e) {
			LoggerUtil.errorlog("getRoleByUserID. ", e);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(e.getMessage());
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException ex2) {
			}
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException ex2) {
			}
		}
	}
	public  List getRole() throws StoragerException, DataException,ConnectionException{
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String SQL_STRING = "";
		List list = new ArrayList();
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}
		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}
		try {
			SQL_STRING = " select r.ID,r.MENU_ID,r.NAME,r.CNAME from ROLE_INFO r ";
			stmt = conn.prepareStatement(SQL_STRING);
			rs = stmt.executeQuery();
			Role r = null;
			while(rs.next()){
				r = new Role();
				r.setID(rs.getInt(1));
				r.setMenuID(rs.getString(2));
				r.setName(rs.getString(3));
				r.setCName(rs.getString(4));
				list.add(r);
			}
			return list;
		} catch (Exception e) {
			LoggerUtil.errorlog("getRole. ", e);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(e.getMessage());
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException ex2) {
			}
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException ex2) {
			}
		}

	}


	public Role getRole(int id) throws StoragerException, DataException, ConnectionException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String SQL_STRING = "";

		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}
		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}
		try {
			SQL_STRING = " select r.ID,r.MENU_ID,r.NAME,r.CNAME from ROLE_INFO r where ID = ? ";
			stmt = conn.prepareStatement(SQL_STRING);
			stmt.setInt(1, id);
			rs = stmt.executeQuery();
			Role r = null;
			// Returns null when no role has this ID.
			if(rs.next()){
				r = new Role();
				r.setID(rs.getInt(1));
				r.setMenuID(rs.getString(2));
				r.setName(rs.getString(3));
				r.setCName(rs.getString(4));
			}
			return r;
		} catch (Exception e) {
			LoggerUtil.errorlog("getRole. ", e);

			dbPool.closeBadConnection(conn);
			throw new StoragerException(e.getMessage());
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException ex2) {
			}
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException ex2) {
			}
		}
	}
	//修改角色权限
	public void updateRole(Role role) throws StoragerException, DataException, ConnectionException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String SQL_STRING = "";
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}
		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}
		if (role == null)
			throw new DataException("role is null");

		try {
			// Only MENU_ID changes. Name fields in the passed role are ignored.
			SQL_STRING = " update ROLE_INFO set MENU_ID = ? where ID = ? ";

			stmt = conn.prepareStatement(SQL_STRING);
			stmt.setString(1, role.getMenuID());
			stmt.setInt(2, role.getID());
			stmt.execute();
		} catch (Exception e) {
			LoggerUtil.errorlog("updateRole. ", e);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(e.getMessage());
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException ex2) {
			}
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException ex2) {
			}
		}
	}

    /*
     * Data access for menus and system administrators. Each public method takes a connection from
     * dbPool and closes its statement and connection in finally. On any exception it logs, calls
     * closeBadConnection, and rethrows as StoragerException carrying only the message.
     */
  /**
   * Splits a comma-separated ID string and trims each part. Empty parts and the literal "null"
   * (any case) are dropped, so " 3, ,null,7" gives [3, 7]. A null input gives an empty list.
   * Callers seed their ID strings with "null" to mean "no row found", and this filter removes that
   * seed.
   */
  private static List splitIdList(String ids) {
      List result = new ArrayList();
      if (ids == null) {
          return result;
      }
      String[] parts = ids.split(",");
      for (int i = 0; i < parts.length; i++) {
          String p = parts[i].trim();
          if (p.length() > 0 && !"null".equalsIgnoreCase(p)) {
              result.add(p);
          }
      }
      return result;
  }

  /**
   * Builds one "?" per value, so three IDs give "?,?,?". It must get the same list that is passed
   * to bindIdList, or the placeholder and parameter counts will not match. An empty list gives
   * "null", so "in (null)" is still valid SQL and matches no row.
   */
  private static String inPlaceholders(List values) {
      if (values.isEmpty()) {
          return "null";
      }
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < values.size(); i++) {
          if (i > 0) {
              sb.append(",");
          }
          sb.append("?");
      }
      return sb.toString();
  }

  /**
   * JDBC parameters are 1-based. Every ID is bound as a string for the database to compare against
   * the ID column.
   */
  private static void bindIdList(PreparedStatement stmt, List values) throws SQLException {
      for (int i = 0; i < values.size(); i++) {
          stmt.setString(i + 1, (String) values.get(i));
      }
  }
	
  public List getMenu() throws StoragerException, DataException, ConnectionException {
      Connection conn = null;
      PreparedStatement stmt = null;
      ResultSet rs = null;
      String SQL_STRING = "";
      List list = new ArrayList();

      try {
          conn = dbPool.getConnection();
      } catch (SQLException ex) {
          throw new ConnectionException(ex.getMessage());
      }

      // The pool may return null instead of throwing. Both cases surface as ConnectionException.
      if (conn == null) {
          throw new ConnectionException("can not Connect to DB");
      }

      try{            
          //构建sql语句
          SQL_STRING = " select m.ID,m.PID,m.NAME,m.URL from MENU_INFO m "
              		+" connect by prior m.ID = m.PID start with m.PID = 0 ORDER SIBLINGS BY m.ID ";
          stmt = conn.prepareStatement(SQL_STRING);
          
          //执行sql语句，返回结果
          rs = stmt.executeQuery();
          
          //建立结果集
          Menu r = null;
          while (rs.next()) {
              r = new Menu();
              r.setID(rs.getInt(1));
              r.setPID(rs.getInt(2));
              r.setName(rs.getString(3));
              r.setUrl(rs.getString(4));
              list.add(r);
          }
          return list;
      } catch (Exception e) {
          LoggerUtil.errorlog("getMenu. ", e);
          dbPool.closeBadConnection(conn);
          throw new StoragerException(e.getMessage());
      } finally {
          try {
              if (stmt != null) {
                  stmt.close();
              }
          } catch (SQLException e) {
          }  

          try {
              if (conn != null) {
                  conn.close();
              }
          } catch (SQLException e) {
          }
      }
  }
  
  /**
   * 根据 卡支持种类 和 手机 获取用户权限下可以看到的菜单
   * @param service
   * @param media
   * @return
   * @throws StoragerException
   * @throws DataException
   * @throws ConnectionException
   */
  public List getMenu(String[] service,String[] media) throws StoragerException, DataException, ConnectionException {
      Connection conn = null;
      PreparedStatement stmt = null;
      ResultSet rs = null;
      String SQL_STRING = "";
      List list = new ArrayList();

      try {
          conn = dbPool.getConnection();
      } catch (SQLException ex) {
          throw new ConnectionException(ex.getMessage());
      }

      if (conn == null) {
          throw new ConnectionException("can not Connect to DB");
      }

      try{            
          //构建sql语句
          SQL_STRING = " select * from ( "
        	  	  +" select m.ID,m.PID,m.NAME,m.URL,m.SERVICE,m.MEDIA from MENU_INFO m "
      		+" connect by prior m.ID = m.PID start with m.PID = 0 ORDER SIBLINGS BY m.ID "
      		+" ) c where (c.SERVICE = 'ALL'";
          // Adds one "like ?" per service entry, OR'ed with SERVICE = 'ALL'. An empty array leaves
          // only the 'ALL' rows. A null array throws inside the try and leaves as
          // StoragerException.
          for (int i = 0; i < service.length; i++) {
				SQL_STRING += " or c.SERVICE like ? ";
		  }
          SQL_STRING += " ) and (c.MEDIA = 'ALL' ";
          for (int i = 0; i < media.length; i++) {
				SQL_STRING += " or c.MEDIA like ? ";
		  }
          SQL_STRING += " ) ";
          stmt = conn.prepareStatement(SQL_STRING);
          
          //绑定查询参数
          int index = 1;
          // Parameters are bound in the same order the placeholders were appended: all service
          // values, then all media values. Each value is wrapped in %, so "SIM" binds "%SIM%" and
          // matches any SERVICE containing it. A % or _ inside a value also acts as a wildcard.
          for (int i = 0; i < service.length; i++) {
              stmt.setString(index++, "%" + service[i] + "%");
          }
          for (int i = 0; i < media.length; i++) {
              stmt.setString(index++, "%" + media[i] + "%");
          }
          
          //执行sql语句，返回结果
          rs = stmt.executeQuery();
          
          //建立结果集
          Menu r = null;
          while (rs.next()) {
              r = new Menu();
              r.setID(rs.getInt(1));
              r.setPID(rs.getInt(2));
              r.setName(rs.getString(3));
              r.setUrl(rs.getString(4));
              list.add(r);
          }
          return list;
      } catch (Exception e) {
          LoggerUtil.errorlog("getMenu. ", e);
          dbPool.closeBadConnection(conn);
          throw new StoragerException(e.getMessage());
      } finally {
          try {
              if (stmt != null) {
                  stmt.close();
              }
          } catch (SQLException e) {
          }  

          try {
              if (conn != null) {
                  conn.close();
              }
          } catch (SQLException e) {
          }
      }
  }
  
  /**
   * 根据角色ID 获取 menu权限
   * @param roleID
   * @return
   * @throws StoragerException
   * @throws DataException
   * @throws ConnectionException
   */
  public List getMenuByRoleID(int roleID) throws StoragerException, DataException, ConnectionException {
      Connection conn = null;
      PreparedStatement stmt = null;
      ResultSet rs = null;
      String SQL_STRING = "";
      // The "null" seed survives if no role row is found or MENU_ID is NULL. splitIdList then
      // yields an empty list and the menu query matches nothing, so the result is an empty list
      // rather than an error.
      String menuID = "null";
      List list = new ArrayList();

      try {
          conn = dbPool.getConnection();
      } catch (SQLException ex) {
          throw new ConnectionException(ex.getMessage());
      }

      if (conn == null) {
          throw new ConnectionException("can not Connect to DB");
      }

      try{            
          //构建sql语句
    	  SQL_STRING = " select r.ID,r.MENU_ID,r.NAME,r.CNAME from ROLE_INFO r "
    		+" where r.ID = ? ";
          stmt = conn.prepareStatement(SQL_STRING);
          stmt.setInt(1, roleID);
          
          //执行sql语句，返回结果
          rs = stmt.executeQuery();
          
          //获得角色所有权限的ID
          while(rs.next()){
        	  menuID = rs.getString(2);
          }
          // The first result set and statement are closed and nulled before the variables are
          // reused. The finally block then closes only the second statement, and not a closed one
          // again if the second prepare fails.
          if(rs != null){
        	  rs.close();
          }
          if (stmt != null) {
              stmt.close();
          }
          rs = null;
          stmt = null;
          
          //根据权限的ID来查找菜单表，获取所有菜单条目
          List menuIDs = splitIdList(menuID);
          SQL_STRING = " select * from ( "
              + " select m.ID,m.PID,m.NAME,m.URL from MENU_INFO m "
              + " connect by prior m.ID = m.PID start with m.PID = 0 ORDER SIBLINGS BY m.ID "
              + " ) where ID in (" + inPlaceholders(menuIDs) + ") ";
          
          stmt = conn.prepareStatement(SQL_STRING);
          bindIdList(stmt, menuIDs);
          
          //执行sql语句，返回结果
          rs = stmt.executeQuery();
          
          //建立结果集
          Menu m = null;
          while (rs.next()) {
              m = new Menu();
              m.setID(rs.getInt(1));
              m.setPID(rs.getInt(2));
              m.setName(rs.getString(3));
              m.setUrl(rs.getString(4));
              list.add(m);
          }
          return list;
      } catch (Exception e) {
          LoggerUtil.errorlog("getMenuByRoleID. ", e);
          dbPool.closeBadConnection(conn);
          throw new StoragerException(e.getMessage());
      } finally {
          try {
              if (stmt != null) {
                  stmt.close();
              }
          } catch (SQLException e) {
          }  

          try {
              if (conn != null) {
                  conn.close();
              }
          } catch (SQLException e) {
          }
      }
  }
  
  /**
   * 根据用户ID 获取 menu权限
   * @param ID
   * @return
   * @throws StoragerException
   * @throws DataException
   * @throws ConnectionException
   */
  public List getMenuByUserID(int ID) throws StoragerException, DataException, ConnectionException {
      // Resolves user to roles to menus over three queries on one connection. Either empty step
      // yields an empty list.
      Connection conn = null;
      PreparedStatement stmt = null;
      ResultSet rs = null;
      String SQL_STRING = "";
      String roleID = "null";
      String menuID = "null";
      List list = new ArrayList();

      try {
          conn = dbPool.getConnection();
      } catch (SQLException ex) {
          throw new ConnectionException(ex.getMessage());
      }

      if (conn == null) {
          throw new ConnectionException("can not Connect to DB");
      }

      try{            
          //构建sql语句
    	  //根据用户ID 获取 角色ID
    	  SQL_STRING = " select ROLEID from CARD_SYSADMIN where ID = ? ";
          stmt = conn.prepareStatement(SQL_STRING);
          stmt.setInt(1, ID);
          
          //执行sql语句，返回结果
          rs = stmt.executeQuery();
          
          //获得用户所属角色的ID
          while(rs.next()){
        	  roleID = rs.getString(1);
          }
          if(rs != null){
        	  rs.close();
          }
          if (stmt != null) {
              stmt.close();
          }
          rs = null;
          stmt = null;
          
          //根据角色ID 查询角色表，获取所有角色条目
    	  List roleIDs = splitIdList(roleID);
    	  SQL_STRING = " select r.ID,r.MENU_ID,r.NAME,r.CNAME from ROLE_INFO r "
    		+" where r.ID in (" + inPlaceholders(roleIDs) + ") ";
    	  stmt = conn.prepareStatement(SQL_STRING);
    	  bindIdList(stmt, roleIDs);
          rs = stmt.executeQuery();
          //获得用户所有权限的ID
          while(rs.next()){
        	  if("null".equals(menuID)){
        		  menuID = "";
        	  }
        	  if("".equals(menuID)){
        		  menuID += rs.getString(2);
        	  }else{
        		  menuID += "," + rs.getString(2);  
        	  }
        	  
          }
          if(rs != null){
        	  rs.close();
          }
          if (stmt != null) {
              stmt.close();
          }
          rs = null;
          stmt = null;
          
          //根据用户权限的ID来查找菜单表，获取所有菜单条目
          List menuIDs = splitIdList(menuID);
          SQL_STRING = " select * from ( "
              + " select m.ID,m.PID,m.NAME,m.URL from MENU_INFO m "
              + " connect by prior m.ID = m.PID start with m.PID = 0 ORDER SIBLINGS BY m.ID "
              + " ) where ID in (" + inPlaceholders(menuIDs) + ") ";
          
          stmt = conn.prepareStatement(SQL_STRING);
          bindIdList(stmt, menuIDs);
          
          //执行sql语句，返回结果
          rs = stmt.executeQuery();
          
          //建立结果集
          Menu m = null;
          while (rs.next()) {
              m = new Menu();
              m.setID(rs.getInt(1));
              m.setPID(rs.getInt(2));
              m.setName(rs.getString(3));
              m.setUrl(rs.getString(4));
              list.add(m);
          }
          return list;
      } catch (Exception e) {
          LoggerUtil.errorlog("getMenuByUserID. ", e);
          dbPool.closeBadConnection(conn);
          throw new StoragerException(e.getMessage());
      } finally {
          try {
              if (stmt != null) {
                  stmt.close();
              }
          } catch (SQLException e) {
          }  

          try {
              if (conn != null) {
                  conn.close();
              }
          } catch (SQLException e) {
          }
      }
  }
  
  /**
   * 存储系统管理员用户
   * @param user
   * @throws StoragerException
   * @throws DataException
   * @throws ConnectionException
   */
  public void saveSysAdmin(AdminUser user)
          throws StoragerException, DataException, ConnectionException {
      // ID and UPDATEFLAG are not in the insert list, so the row gets their column defaults.
      Connection conn = null;
      PreparedStatement stmt = null;
      String SQL_STRING = "";

      try {
          conn = dbPool.getConnection();
      } catch (SQLException ex) {
          throw new ConnectionException(ex.getMessage());
      }

      if (conn == null) {
          throw new ConnectionException("can not Connect to DB");
      }

      if (user == null) {
          throw new DataException("user is null");
      }

      try {
          //构建sql语句
          SQL_STRING = " insert into CARD_SYSADMIN(ROLEID,NAME,PASSWD,CNAME) values(?,?,?,?) ";
          stmt = conn.prepareStatement(SQL_STRING);
          stmt.setString(1, user.getRoleID());
          stmt.setString(2, user.getName());
          stmt.setString(3, user.getPasswd());
          stmt.setString(4, user.getCName());
          
          //执行sql语句
          stmt.execute();
      } catch (Exception e) {
          LoggerUtil.errorlog("saveSysAdmin. ", e);
          dbPool.closeBadConnection(conn);
          throw new StoragerException(e.getMessage());
      } finally {
          try {
              if (stmt != null) {
                  stmt.close();
              }
          } catch (SQLException e) {
          }  

          try {
              if (conn != null) {
                  conn.close();
              }
          } catch (SQLException e) {
          }
      }
  }
  
  /**
   * 删除管理员用户
   * @param user
   * @throws StoragerException
   * @throws DataException
   * @throws ConnectionException
   */
  public void delSysAdmin(AdminUser user)
          throws StoragerException, DataException, ConnectionException {
      // Only user.getID() is used; the row is matched by ID alone.
      Connection conn = null;
      PreparedStatement stmt = null;
      String SQL_STRING = "";

      try {
          conn = dbPool.getConnection();
      } catch (SQLException ex) {
          throw new ConnectionException(ex.getMessage());
      }

      if (conn == null) {
          throw new ConnectionException("can not Connect to DB");
      }

      if (user == null) {
          throw new DataException("user is null");
      }

      try {
          //构建sql语句
          SQL_STRING = " delete from CARD_SYSADMIN where ID = ? ";
          stmt = conn.prepareStatement(SQL_STRING);
          stmt.setInt(1, user.getID());
          
          //执行sql语句
          stmt.execute();
      } catch (Exception e) {
          LoggerUtil.errorlog("delSysAdmin. ", e);
          dbPool.closeBadConnection(conn);
          throw new StoragerException(e.getMessage());
      } finally {
          try {
              if (stmt != null) {
                  stmt.close();
              }
          } catch (SQLException e) {
          }  

          try {
              if (conn != null) {
                  conn.close();
              }
          } catch (SQLException e) {
          }
      }
  }
  
  /**
   * 更新管理员信息
   * @param user
   * @throws StoragerException
   * @throws DataException
   * @throws ConnectionException
   */
  public void updateSysAdmin(AdminUser user)
          throws StoragerException, DataException, ConnectionException {
      // All four data columns, PASSWD included, are overwritten from user. A caller changing one
      // field must pass the full current record.
      Connection conn = null;
      PreparedStatement stmt = null;
      int updateFlag = 0;
      String SQL_STRING = "";

      try {
          conn = dbPool.getConnection();
      } catch (SQLException ex) {
          throw new ConnectionException(ex.getMessage());
      }

      if (conn == null) {
          throw new ConnectionException("can not Connect to DB");
      }

      if (user == null) {
          throw new DataException("user is null");
      }

      try {
          //构建sql语句
          SQL_STRING = " update CARD_SYSADMIN set ROLEID=?,NAME=?,PASSWD=?,CNAME=?,UPDATEFLAG=? where ID=? ";
          stmt = conn.prepareStatement(SQL_STRING);
          stmt.setString(1, user.getRoleID());
          stmt.setString(2, user.getName());
          stmt.setString(3, user.getPasswd());
          stmt.setString(4, user.getCName());
          // UPDATEFLAG is stored as 1 when isUpdatePasswd() is true, else 0. The name and ID
          // lookups read it back, and only 0 calls setUpdatePasswd(false).
          if(user.isUpdatePasswd()){
        	  updateFlag = 1;
          }
          stmt.setInt(5,updateFlag);
          stmt.setInt(6,user.getID());
          
          //执行sql语句
          stmt.execute();
      } catch (Exception e) {
          LoggerUtil.errorlog("updateSysAdmin. ", e);
          dbPool.closeBadConnection(conn);
          throw new StoragerException(e.getMessage());
      } finally {
          try {
              if (stmt != null) {
                  stmt.close();
              }
          } catch (SQLException e) {
          }  

          try {
              if (conn != null) {
                  conn.close();
              }
          } catch (SQLException e) {
          }
      }
  }
  
  /**
   * 根据用户名查询系统管理员
   * @param user
   * @return
   * @throws StoragerException
   * @throws DataException
   * @throws ConnectionException
   */
  public AdminUser getSysAdmin(AdminUser user)
          throws StoragerException, DataException, ConnectionException {
      // Matches by name only and reads just the first row. Returns null when no row matches.
      // UPDATEFLAG is not read here, so updatePasswd stays as AdminUser is constructed.
      Connection conn = null;
      PreparedStatement stmt = null;
      ResultSet rs = null;
      String SQL_STRING = "";

      try {
          conn = dbPool.getConnection();
      } catch (SQLException ex) {
          throw new ConnectionException(ex.getMessage());
      }

      if (conn == null) {
          throw new ConnectionException("can not Connect to DB");
      }

      if (user == null) {
          throw new DataException("user is null");
      }

      try {
          //构建sql语句
          SQL_STRING = " select ID,ROLEID,NAME,PASSWD,CNAME from CARD_SYSADMIN t where t.NAME = ? ";
          stmt = conn.prepareStatement(SQL_STRING);
          stmt.setString(1, user.getName());
          
          //执行sql语句，返回结果
          rs = stmt.executeQuery();
          
          //建立结果集
          AdminUser u = null;
          if(rs.next()) {
              u = new AdminUser();
              u.setID(rs.getInt(1));
              u.setRoleID(rs.getString(2));
              u.setName(rs.getString(3));
              u.setPasswd(rs.getString(4));
              u.setCName(rs.getString(5));
          }
          
          return u;
      } catch (Exception e) {
          LoggerUtil.errorlog("getSysAdmin. ", e);
          dbPool.closeBadConnection(conn);
          throw new StoragerException(e.getMessage());
      } finally {
          try {
              if (stmt != null) {
                  stmt.close();
              }
          } catch (SQLException e) {
          }  

          try {
              if (conn != null) {
                  conn.close();
              }
          } catch (SQLException e) {
          }
      }
  }
  
  /**
   * 按照用户名返回AdminUser对象
   * @param user String 用户名
   * @return AdminUser
   * @throws StoragerException
   * @throws DataException
   * @throws ConnectionException
   */
  public AdminUser getSysAdmin(String user)
          throws StoragerException, DataException, ConnectionException {
      Connection conn = null;
      PreparedStatement stmt = null;
      ResultSet rs = null;
      String SQL_STRING = "";

      try {
          conn = dbPool.getConnection();
      } catch (SQLException ex) {
          throw new ConnectionException(ex.getMessage());
      }

      if (conn == null) {
          throw new ConnectionException("can not Connect to DB");
      }

      if (user == null) {
          throw new DataException("user is null");
      }

      try {
          //构建sql语句
          SQL_STRING = " select ID,ROLEID,NAME,PASSWD,CNAME,UPDATEFLAG from CARD_SYSADMIN t where t.NAME = ? ";
          stmt = conn.prepareStatement(SQL_STRING);
          stmt.setString(1, user);
          
          //执行sql语句，返回结果
          rs = stmt.executeQuery();
          
          //建立结果集
          AdminUser u = null;
          if(rs.next()) {
              u = new AdminUser();
              u.setID(rs.getInt(1));
              u.setRoleID(rs.getString(2));
              u.setName(rs.getString(3));
              u.setPasswd(rs.getString(4));
              u.setCName(rs.getString(5));
              // Any non-zero flag, and a NULL column that getInt returns as 0, are handled by the
              // check below. Only 0 changes updatePasswd; other values keep AdminUser's initial
              // setting.
              int updateFlag = rs.getInt(6);//判断是否修改了密码
              if(updateFlag == 0){
            	  u.setUpdatePasswd(false);
              }
          }
          
          return u;
      } catch (Exception e) {
          LoggerUtil.errorlog("getSysAdmin. ", e);
          dbPool.closeBadConnection(conn);
          throw new StoragerException(e.getMessage());
      } finally {
          try {
              if (stmt != null) {
                  stmt.close();
              }
          } catch (SQLException e) {
          }  

          try {
              if (conn != null) {
                  conn.close();
              }
          } catch (SQLException e) {
          }
      }
  }
  
  /**
   * 按照用户ID返回AdminUser对象
   * @param userID int 用户ID
   * @return AdminUser
   * @throws StoragerException
   * @throws DataException
   * @throws ConnectionException
   */
  public AdminUser getSysAdmin(int userID)
          throws StoragerException, DataException, ConnectionException {
      // Same mapping as the lookup by name, but keyed by ID. Returns null when no row matches.
      Connection conn = null;
      PreparedStatement stmt = null;
      ResultSet rs = null;
      String SQL_STRING = "";

      try {
          conn = dbPool.getConnection();
      } catch (SQLException ex) {
          throw new ConnectionException(ex.getMessage());
      }

      if (conn == null) {
          throw new ConnectionException("can not Connect to DB");
      }

      try {
          //构建sql语句
          SQL_STRING = " select ID,ROLEID,NAME,PASSWD,CNAME,UPDATEFLAG from CARD_SYSADMIN t where t.ID = ? ";
          stmt = conn.prepareStatement(SQL_STRING);
          stmt.setInt(1, userID);
          
          //执行sql语句，返回结果
          rs = stmt.executeQuery();
          
          //建立结果集
          AdminUser u = null;
          if(rs.next()) {
              u = new AdminUser();
              u.setID(rs.getInt(1));
              u.setRoleID(rs.getString(2));
              u.setName(rs.getString(3));
              u.setPasswd(rs.getString(4));
              u.setCName(rs.getString(5));
              int updateFlag = rs.getInt(6);//判断是否修改了密码
              if(updateFlag == 0){
            	  u.setUpdatePasswd(false);
              }
          }
          
          return u;
      } catch (Exception e) {
          LoggerUtil.errorlog("getSysAdmin. ", e);
          dbPool.closeBadConnection(conn);
          throw new StoragerException(e.getMessage());
      } finally {
          try {
              if (stmt != null) {
                  stmt.close();
              }
          } catch (SQLException e) {
          }  

          try {
              if (conn != null) {
                  conn.close();
              }
          } catch (SQLException e) {
          }
      }
  }
  
  /**
   * 返回所有系统管理员用户
   * @return
   * @throws StoragerException
   * @throws DataException
   * @throws ConnectionException
   */
  public AdminUser[] getSysAdmin()
          throws StoragerException, DataException, ConnectionException {
      // Returns every row, including 'admin', which the paged query and countSysAdmin leave out.
      // No rows gives an empty array, not null.
      Connection conn = null;
      PreparedStatement stmt = null;
      ResultSet rs = null;
      List list = new ArrayList();
      String SQL_STRING = "";

      try {
          conn = dbPool.getConnection();
      } catch (SQLException ex) {
          throw new ConnectionException(ex.getMessage());
      }

      if (conn == null) {
          throw new ConnectionException("can not Connect to DB");
      }

      try {
          //构建sql语句
          SQL_STRING = " select ID,ROLEID,NAME,PASSWD,CNAME from CARD_SYSADMIN ";
          stmt = conn.prepareStatement(SQL_STRING);

          //执行sql语句，返回结果
          rs = stmt.executeQuery();

          //建立结果集
          AdminUser u = null;
          while(rs.next()) {
              u = new AdminUser();
              u.setID(rs.getInt(1));
              u.setRoleID(rs.getString(2));
              u.setName(rs.getString(3));
              u.setPasswd(rs.getString(4));
              u.setCName(rs.getString(5));
              list.add(u);
          }

          //返回结果集
          AdminUser[] users = new AdminUser[list.size()];
          list.toArray(users);
          return users;
      } catch (Exception e) {
          LoggerUtil.errorlog("getSysAdmin. ", e);
          dbPool.closeBadConnection(conn);
          throw new StoragerException(e.getMessage());
      } finally {
          try {
              if (stmt != null) {
                  stmt.close();
              }
          } catch (SQLException e) {
          }

          try {
              if (conn != null) {
                  conn.close();
              }
          } catch (SQLException e) {
          }
      }
  }
  
  /**
   * 系统管理员按页查询
   * @return
   * @throws StoragerException
   * @throws DataException
   * @throws ConnectionException
   */
  public AdminUser[] getSysAdminByPage(int start, int end)
          throws StoragerException, DataException, ConnectionException {
      Connection conn = null;
      PreparedStatement stmt = null;
      ResultSet rs = null;
      List list = new ArrayList();
      String SQL_STRING = "";

      try {
          conn = dbPool.getConnection();
      } catch (SQLException ex) {
          throw new ConnectionException(ex.getMessage());
      }

      if (conn == null) {
          throw new ConnectionException("can not Connect to DB");
      }

      try {
          //构建sql语句
          SQL_STRING = " select ID,ROLEID,NAME,PASSWD,CNAME from CARD_SYSADMIN where NAME != 'admin'";
          stmt = conn.prepareStatement(SQL_STRING);

          // Caps the result at end rows, while the loop below skips the first start-1 rows.
          // Together they return rows start..end, 1-based and inclusive: start=11, end=20 skips 10
          // rows and reads rows 11 to 20. If start <= 1 nothing is skipped. If start > end the
          // page is empty. Per JDBC, end=0 means no cap.
          stmt.setMaxRows(end);

          //执行sql语句，返回结果
          rs = stmt.executeQuery();

          //建立结果集
          AdminUser u = null;
          for (int i = 1; i < start; i++) {
              if (!rs.next())
                  break;
          }
          
          // No ORDER BY is given, so which rows land on a page follows the order the database
          // returns them.
          while(rs.next()) {
        	
        	  u = new AdminUser();
              u.setID(rs.getInt(1));
              u.setRoleID(rs.getString(2));
              u.setName(rs.getString(3));
              u.setPasswd(rs.getString(4));
              u.setCName(rs.getString(5));
              list.add(u);
          }

          //返回结果集
          AdminUser[] users = new AdminUser[list.size()];
          list.toArray(users);
          return users;
      } catch (Exception e) {
          LoggerUtil.errorlog("getSysAdmin. ", e);
          dbPool.closeBadConnection(conn);
          throw new StoragerException(e.getMessage());
      } finally {
          try {
              if (stmt != null) {
                  stmt.close();
              }
          } catch (SQLException e) {
          }

          try {
              if (conn != null) {
                  conn.close();
              }
          } catch (SQLException e) {
          }
      }
  }
  
  public long countSysAdmin() 
	        throws StoragerException,ConnectionException {
	        // Uses the same NAME != 'admin' filter as getSysAdminByPage, so this count is the
	        // total that paging runs over.
	        String SQL_STRING = "select count(*) from CARD_SYSADMIN where NAME != 'admin'";
	        Connection conn = null;
	        PreparedStatement stmt = null;
	        ResultSet rs = null;
	        long cardcount = 0;
	        try {
	            conn = dbPool.getConnection();
	        } catch (SQLException ex) {
	            throw new ConnectionException(ex.getMessage());
	        }

	        if (conn == null) {
	            throw new ConnectionException("can not Connect to DB");
	        }

	        try{
	            stmt = conn.prepareStatement(SQL_STRING);
	            rs = stmt.executeQuery();
	            while(rs.next()) {
	            	cardcount = rs.getLong(1);
	            }
	            // These early closes are repeated in finally. Per JDBC, closing an already closed
	            // object has no effect.
	            rs.close();
	            stmt.close();
	            return cardcount;
	        } catch (Exception ex) {
	        	LoggerUtil.errorlog("countSysAdmin. ", ex);
	            dbPool.closeBadConnection(conn);
	            throw new StoragerException(ex.getMessage());
	        } finally {
	            try { 
	                if (rs != null) {
	                    rs.close();
	                }
	            } catch (Exception e) {
	            }

	            try { 
	                if (stmt != null) {
	                    stmt.close();
	                }
	            } catch (Exception e) {
	            }

	            try { 
	                if (conn != null) {
	                    conn.close();
	                }
	            } catch (Exception e) {
	            }
	        }
	    }

    /*
     * Storage layer over JDBC. Each method takes its own connection from dbPool, turns any failure
     * after connecting into StoragerException carrying only the message, and closes statement and
     * connection in finally.
     *
     * dbPool, as described for the methods below:
     * Null until assigned. Every method uses it first, so it must be set before any call.
     */
	/**
	 * 通过页面传递的pagebean获取结果集
	 * @param pageBean
	 * @return
	 * @throws StoragerException
	 * @throws DataException
	 * @throws ConnectionException
	 */
	public AdminUser[] getSysAdminByPage(PageBean pageBean)
			throws StoragerException, DataException, ConnectionException {
		int currentPageNo = pageBean.getCurrentPageNo();
		int startNo = 0;
		int endNo = 0;
		int pageSize = pageBean.getPageSize();
		long longCount = this.countSysAdmin();
		// Ceiling division, so pageSize must be positive or this throws ArithmeticException. For
		// 23 admins and a page size of 10, (23 + 9) / 10 = 3 pages.
		int totalPage = (int) (longCount + pageSize - 1) / pageSize;
		if (currentPageNo < 1) {
			currentPageNo = 1;
		}
		// This clamp runs after the lower one, so with no rows totalPage is 0 and the page number
		// ends at 0, not 1.
		if (currentPageNo > totalPage) {
			currentPageNo = totalPage;
		}
		// The range is 1-based and inclusive: page 3 with a page size of 10 gives rows 21 to 30.
		startNo = pageSize * (currentPageNo - 1) + 1;
		endNo = pageSize * (currentPageNo);
		AdminUser[] adminUser = getSysAdminByPage(startNo, endNo);
		// The bean is written back only after the fetch returns, so a failed fetch leaves its page
		// fields unchanged.
		pageBean.setTotalPage(totalPage);
		pageBean.setCurrentPageNo(currentPageNo);
		return adminUser;
	}

	/**
	 * 修改管理员密码
	 * 
	 * @param user
	 *            AdminUser
	 * @throws StoragerException
	 * @throws DataException
	 * @throws ConnectionException
	 */
	public void updateSysAdminPasswd(AdminUser user) throws StoragerException, DataException, ConnectionException {
		Connection conn = null;
		PreparedStatement stmt = null;
		String SQL_STRING = "";
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}
		// A thrown SQLException and a null connection both end as ConnectionException.
		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}
		if (user == null) {
			throw new DataException("user is null");
		}
		try {
			SQL_STRING = " update CARD_SYSADMIN set PASSWD=? where ID=? ";
			stmt = conn.prepareStatement(SQL_STRING);
			stmt.setString(1, user.getPasswd());
			stmt.setInt(2, user.getID());
			stmt.execute();
		} catch (Exception e) {
			LoggerUtil.errorlog("updateSysAdminPasswd. ", e);
			// The failed connection is passed to closeBadConnection, and the finally block below
			// still calls close on it.
			dbPool.closeBadConnection(conn);
			throw new StoragerException(e.getMessage());
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException e) {
			}
			try {
				if (conn != null)
					conn.close();
			} catch (SQLException sqle) {
			}
		}
	}

	/**
	 * 得到制卡任务总数
	 * @param 无
	 * @return 制卡任务总数
	 * @throws StoragerException
	 * @throws ConnectionException
	 */
	public long countTask() throws StoragerException, ConnectionException {
		String SQL_STRING = "select count(*) from CARD_TASK";
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long cardcount = 0;

		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}
		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}

		try {
			stmt = conn.prepareStatement(SQL_STRING);
			rs = stmt.executeQuery();
			// count(*) yields a single row, and the loop keeps its value. If no row comes back,
			// the count stays 0.
			while (rs.next()) {
				cardcount = rs.getLong(1);
			}
			// Closing here and again in finally is harmless, because JDBC close on an already
			// closed object has no effect.
			rs.close();
			stmt.close();
		} catch (Exception ex) {
			LoggerUtil.errorlog("countTask. ", ex);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(ex.getMessage());
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
			}
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
			}
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
			}
		}
		return cardcount;
	}
	
	/**
	 * 通过页面传递的pagebean得到制卡任务
	 * @param 页面参数
	 * @return 制卡任务信息数组
	 * @throws StoragerException
	 * @throws ConnectionException
	 */
	public CardTask[] getTaskByPage(PageBean pageBean)
			throws StoragerException, ConnectionException {
		int currentPageNo = pageBean.getCurrentPageNo();
		int startNo = 0;
		int endNo = 0;
		int pageSize = pageBean.getPageSize();
		long longCount = this.countTask();
		// Same ceiling division and clamping as getSysAdminByPage, counted from CARD_TASK. For 45
		// tasks and a page size of 20 there are 3 pages.
		int totalPage = (int) (longCount + pageSize - 1) / pageSize;
		if (currentPageNo < 1) {
			currentPageNo = 1;
		}
		if (currentPageNo > totalPage) {
			currentPageNo = totalPage;
		}
		startNo = pageSize * (currentPageNo - 1) + 1;
		endNo = pageSize * (currentPageNo);
		CardTask[] cardTask = getCardTask(startNo, endNo);
		pageBean.setTotalPage(totalPage);
		pageBean.setCurrentPageNo(currentPageNo);
		return cardTask;
	}
	
	/**
	 * 获取制卡任务信息 <br>
	 * <br>
	 * @param start
	 *            int
	 * @param end
	 *            int
	 * @return CardTask[]
	 * @throws StoragerException
	 * @throws ConnectionException
	 */
	public CardTask[] getCardTask(int start, int end) throws StoragerException, ConnectionException {

		// Ordering by TASKID keeps page boundaries the same from one call to the next.
		String SQL_STRING = " select TASKID,TASKNAME,TASKDESC,ADMINNAME, CARDTYPE,CARDCOUNT,STARTTIME,FINISHTIME, STARTCARDSN, FINISHCARDSN,TASKSTATUS,PINTERID,ACTFINNUM,CARDFILENAME  from CARD_TASK order by TASKID ";
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Vector vector = new Vector();
		boolean isexist = false;

		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}
		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}

		try {

			stmt = conn.prepareStatement(SQL_STRING);
			// The driver returns at most end rows, so the skip loop and the read loop below
			// together cover rows start to end. For start 11 and end 20, ten rows are skipped and
			// rows 11 to 20 are read.
			stmt.setMaxRows(end);
			rs = stmt.executeQuery();
			int i = 0;
			// Skips start − 1 rows. If the result runs out first, the read loop finds nothing and
			// an empty array is returned.
			for (i = 1; i < start; i++) {
				if (!rs.next()) {
					break;
				}
			}
			while (rs.next()) {
				CardTask c1 = new CardTask();
				c1.setTaskId(rs.getInt(1));
				c1.setTaskName(rs.getString(2));
				c1.setTaskDesc(rs.getString(3));
				c1.setAdminName(rs.getString(4));
				c1.setCardType(rs.getInt(5));
				c1.setCardCount(rs.getInt(6));
				c1.setStartTime(rs.getLong(7));
				c1.setFinishTime(rs.getLong(8));
				// A null serial number column gives a NullPointerException here, which the catch
				// turns into StoragerException.
				c1.setStartCardSn((rs.getBigDecimal(9)).toBigInteger());
				c1.setFinishCardSn((rs.getBigDecimal(10)).toBigInteger());
				c1.setTaskStatus(rs.getInt(11));
				c1.setPinterId(rs.getInt(12));
				c1.setActFinNum(rs.getLong(13));
				c1.setCardFileName(rs.getString(14));
				vector.addElement(c1);
				isexist = true;
			}

		} catch (Exception ex) {
			LoggerUtil.errorlog("getCardTask. ", ex);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(ex.getMessage());

		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (SQLException sqle) {
			}
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException sqle) {
			}
			try {
				if (conn != null)
					conn.close();
			} catch (SQLException sqle) {
			}
		}
		CardTask result[] = null;
		if (isexist) {
			int length = vector.size();
			result = new CardTask[length];
			for (int i = 0; i < length; i++) {
				result[i] = (CardTask) vector.elementAt(i);
			}

			return result;
		}
		// When no rows are read the result is a zero-length array, never null.
		result = new CardTask[0];
		return result;
	}
	
	/**
	 * 增加卡介质 <br>
	 * 
	 * 方法的参数说明如下：<br>
	 * <li>name：介质名称 <br>
	 * <li>cname：中文名称 <br>
	 * <li>classname:class名称
	 * <li>mark:描述
	 * <br>
	 * 
	 * @param name
	 *            String
	 * @param cname
	 *            String
	 * @param classname
	 *            String
	 * @param mark
	 *            String
	 * @throws StoragerException
	 * @throws DataException
	 * @throws ConnectionException
	 */
	public void addCardMedia(String name, String cname, String classname,
			String mark) throws StoragerException,
			DataException, ConnectionException {
		Connection conn = null;
		PreparedStatement stmt = null;
		String SQL_STRING = "";
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}
		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}
		try {
			SQL_STRING = " insert into CARD_MEDIA( ";
			SQL_STRING += " NAME, ";
			SQL_STRING += " CHINESENAME, ";
			SQL_STRING += " CLASSNAME, ";
			SQL_STRING += " DESCRIPTION ";
			SQL_STRING += " ) values(?,?,?,?) ";
			stmt = conn.prepareStatement(SQL_STRING);
			stmt.setString(1, name);
			stmt.setString(2, cname);
			stmt.setString(3, classname);
			stmt.setString(4, mark);
			stmt.execute();
		} catch (Exception e) {
			LoggerUtil.errorlog("addCardMedia. ", e);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(e.getMessage());
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException e) {
			}
			try {
				if (conn != null)
					conn.close();
			} catch (SQLException sqle) {
			}
		}
	}

	/**
	 * 删除卡介质 <br>
	 * 
	 * 方法的参数说明如下：<br>
	 * <li>name：介质名称 <br>
	 * <br>
	 * 
	 * @param name
	 *            String
	 * @throws StoragerException
	 * @throws DataException
	 * @throws ConnectionException
	 */
	public void deleteCardMedia(String name) throws StoragerException,
			DataException, ConnectionException {
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}
		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}
		try {
			// Deleting a name that does not exist removes no row and raises no error.
			String SQL_STRING = " delete from CARD_MEDIA where NAME = ? ";
			stmt = conn.prepareStatement(SQL_STRING);
			stmt.setString(1, name);
			stmt.execute();
		} catch (Exception e) {
			LoggerUtil.errorlog("deleteCardMedia. ", e);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(e.getMessage());
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException e) {
			}
			try {
				if (conn != null)
					conn.close();
			} catch (SQLException sqle) {
			}
		}
	}

	/**
	 * 修改卡介质<br>
	 * 
	 * 方法的参数说明如下：<br>
	 * <li>cm：卡介质 <br>
	 * <br>
	 * 
	 * @param cm
	 *            CardMedia
	 * @throws StoragerException
	 * @throws DataException
	 * @throws ConnectionException
	 */
	public void updateCardMedia(CardMedia cm) throws StoragerException,
			DataException, ConnectionException {
		Connection conn = null;
		PreparedStatement stmt = null;
		String SQL_STRING = "";
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}
		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}
		if (cm == null) {
			throw new DataException("cardmedia is null");
		}
		try {
			// NAME is both set and used as the key, so the row is found by the current name and
			// the name itself cannot change here. An unknown name updates no row and raises no
			// error.
			SQL_STRING = " update CARD_MEDIA set NAME=?,CHINESENAME=?,CLASSNAME=?,DESCRIPTION=? " +
					" where NAME=?";
			stmt = conn.prepareStatement(SQL_STRING);
			stmt.setString(1,cm.getName());
			stmt.setString(2,cm.getChineseName());
			stmt.setString(3,cm.getClassName());
			stmt.setString(4,cm.getDescription());
			stmt.setString(5,cm.getName());
			stmt.execute();
		} catch (Exception e) {
			LoggerUtil.errorlog("updateCardMedia. ", e);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(e.getMessage());
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException e) {
			}
			try {
				if (conn != null)
					conn.close();
			} catch (SQLException sqle) {
			}
		}
	}
	
	/**
	 * 获取卡介质 <br>
	 * <br>
	 * 
	 * @return ArrayList
	 * @throws StoragerException
	 * @throws ConnectionException
	 */
	public ArrayList getCardMedia() throws StoragerException,
			ConnectionException {
		ArrayList list = new ArrayList();
		// There is no ORDER BY, so the list comes in whatever order the database returns. An empty
		// table gives an empty list.
		String SQL_STRING = " select NAME,CHINESENAME,CLASSNAME,DESCRIPTION from CARD_MEDIA";

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean isexist = false;

		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}
		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}

		try {

			stmt = conn.prepareStatement(SQL_STRING);
			rs = stmt.executeQuery();
			while (rs.next()) {
				CardMedia cm = new CardMedia();
				cm.setName(rs.getString(1));
				cm.setChineseName(rs.getString(2));
				cm.setClassName(rs.getString(3));
				cm.setDescription(rs.getString(4));
				list.add(cm);
			}

		} catch (Exception ex) {
			LoggerUtil.errorlog("getCardMedia. ", ex);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(ex.getMessage());

		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (SQLException sqle) {
			}
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException sqle) {
			}
			try {
				if (conn != null)
					conn.close();
			} catch (SQLException sqle) {
			}
		}
		return list;
	}

	/**
	 * 增加用户组 <br>
	 * 
	 * 方法的参数说明如下：<br>
	 * <li>GID：组id <br>
	 * <li>NAME：组名称 <br>
	 * <li>POLICYID:策略id
	 * <li>DATASOURCE:数据源
	 * <br>
	 * 
	 * @param GID
	 *            BigInteger
	 * @param NAME
	 *            String
	 * @param POLICYID
	 *            BigInteger
	 * @param DATASOURCE
	 *            String
	 *            
	 * @throws StoragerException
	 * @throws DataException
	 * @throws ConnectionException
	 */
	public void addCardUserGroup(BigInteger GID, String NAME, BigInteger POLICYID,
			String DATASOURCE) throws StoragerException,
			DataException, ConnectionException {
		Connection conn = null;
		PreparedStatement stmt = null;
		String SQL_STRING = "";
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}
		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}
		try {
			SQL_STRING = " insert into CARD_USERGROUP( ";
			SQL_STRING += " GID, ";
			SQL_STRING += " NAME, ";
			SQL_STRING += " POLICYID, ";
			SQL_STRING += " DATASOURCE ";
			SQL_STRING += " ) values(?,?,?,?) ";
			stmt = conn.prepareStatement(SQL_STRING);
			// A null GID or POLICYID fails in the BigDecimal constructor and ends as
			// StoragerException.
			stmt.setBigDecimal(1, new BigDecimal(GID));
			stmt.setString(2, NAME);
			stmt.setBigDecimal(3, new BigDecimal(POLICYID));
			stmt.setString(4, DATASOURCE);
			stmt.execute();
		} catch (Exception e) {
			LoggerUtil.errorlog("addCardUserGroup. ", e);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(e.getMessage());
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException e) {
			}
			try {
				if (conn != null)
					conn.close();
			} catch (SQLException sqle) {
			}
		}
	}

	/**
	 * 删除用户组 <br>
	 * <br>
	 * 
	 * 方法的参数说明如下：<br>
	 * <li>GID：组id <br>
	 * <br>
	 * 
	 * @param GID
	 *            BigInteger
	 * @throws StoragerException
	 * @throws DataException
	 * @throws ConnectionException
	 */
	public void deleteCardUserGroup(BigInteger GID) throws StoragerException,
			DataException, ConnectionException {
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}
		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}
		try {
			// Deleting a GID that does not exist removes no row and raises no error.
			String SQL_STRING = " delete from CARD_USERGROUP where GID = ? ";
			stmt = conn.prepareStatement(SQL_STRING);
			stmt.setBigDecimal(1, new BigDecimal(GID));
			stmt.execute();
		} catch (Exception e) {
			LoggerUtil.errorlog("deleteCardUserGroup. ", e);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(e.getMessage());
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException e) {
			}
			try {
				if (conn != null)
					conn.close();
			} catch (SQLException sqle) {
			}
		}
	}


	/**
	 * 修改用户组<br>
	 * 
	 * 方法的参数说明如下：<br>
	 * <li>cug：用户组 <br>
	 * <br>
	 * 
	 * @param cug
	 *            CardUserGroup
	 * @throws StoragerException
	 * @throws DataException
	 * @throws ConnectionException
	 */
	public void updateCardUserGroup(CardUserGroup cug)
	throws StoragerException,
			DataException, ConnectionException {
		Connection conn = null;
		PreparedStatement stmt = null;
		String SQL_STRING = "";
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}
		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}
		if (cug == null) {
			throw new DataException("CardUserGroup is null");
		}
		try {
			// GID is both set and used as the key, so the row is found by the current GID and the
			// GID itself cannot change here. An unknown GID updates no row and raises no error.
			SQL_STRING = " update CARD_USERGROUP set GID=?,NAME=?,POLICYID=?,DATASOURCE=? " +
					" where GID=?";
			stmt = conn.prepareStatement(SQL_STRING);
			stmt.setBigDecimal(1,new BigDecimal(cug.getGID()));
			stmt.setString(2,cug.getName());
			stmt.setBigDecimal(3,new BigDecimal(cug.getPolicyID()));
			stmt.setString(4,cug.getDatasource());
			stmt.setBigDecimal(5,new BigDecimal(cug.getGID()));
			stmt.execute();
		} catch (Exception e) {
			LoggerUtil.errorlog("updateCardUserGroup. ", e);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(e.getMessage());
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException e) {
			}
			try {
				if (conn != null)
					conn.close();
			} catch (SQLException sqle) {
			}
		}
	}
	
	/**
	 * 获取用户组 <br>
	 * <br>
	 * 
	 * @return ArrayList
	 * @throws StoragerException
	 * @throws ConnectionException
	 */
	public ArrayList getCardUserGroup() throws StoragerException,
			ConnectionException {
		ArrayList list = new ArrayList();
		String SQL_STRING = " select GID,NAME,POLICYID,DATASOURCE from CARD_USERGROUP order by GID";

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean isexist = false;

		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}
		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}

		try {

			stmt = conn.prepareStatement(SQL_STRING);
			rs = stmt.executeQuery();
			while (rs.next()) {
				CardUserGroup cug = new CardUserGroup();
				cug.setGID(rs.getInt(1));
				cug.setName(rs.getString(2));
				cug.setPolicyID(rs.getInt(3));
				cug.setDatasource(rs.getString(4));
				list.add(cug);
			}

		} catch (Exception ex) {
			LoggerUtil.errorlog("getCardUserGroup. ", ex);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(ex.getMessage());

		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (SQLException sqle) {
			}
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException sqle) {
			}
			try {
				if (conn != null)
					conn.close();
			} catch (SQLException sqle) {
			}
		}
		return list;
	}
	
	/**
	 * 获取用户组 <br>
	 * <br>
	 * 
	 * @return ArrayList
	 * @throws StoragerException
	 * @throws ConnectionException
	 */
	public ArrayList getCardUserGroupByPage(int start, int end) throws StoragerException,
			ConnectionException {
		ArrayList list = new ArrayList();
		String SQL_STRING = " select GID,NAME,POLICYID,DATASOURCE from CARD_USERGROUP order by GID";

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean isexist = false;

		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}
		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}

		try {

			stmt = conn.prepareStatement(SQL_STRING);
			// Same windowing as getCardTask: at most end rows are fetched and the first start − 1
			// are skipped, ordered by GID.
			stmt.setMaxRows(end);
			rs = stmt.executeQuery();
			int i = 0;
			for (i = 1; i < start; i++) {
				if (!rs.next()) {
					break;
				}
			}
			while (rs.next()) {
				CardUserGroup cug = new CardUserGroup();
				cug.setGID(rs.getInt(1));
				cug.setName(rs.getString(2));
				cug.setPolicyID(rs.getInt(3));
				cug.setDatasource(rs.getString(4));
				list.add(cug);
			}

		} catch (Exception ex) {
			LoggerUtil.errorlog("getCardUserGroup. ", ex);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(ex.getMessage());

		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (SQLException sqle) {
			}
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException sqle) {
			}
			try {
				if (conn != null)
					conn.close();
			} catch (SQLException sqle) {
			}
		}
		return list;
	}
	
	/**
	 * 返回用户组NOTE:得到PageBean中的当前页，然后查找本页的用户组信息
	 * 
	 * @param pageBean
	 *            页面bean
	 * @return ArrayList集合
	 * @throws StoragerException
	 * @throws DataException
	 * @throws ConnectionException
	 */
	public ArrayList getCardUserGroupByPage(PageBean pageBean)
			throws StoragerException, DataException, ConnectionException {
		int currentPageNo = pageBean.getCurrentPageNo();
		int startNo = 0;
		int endNo = 0;
		int pageSize = pageBean.getPageSize();
		ArrayList list = new ArrayList();
		long longCount = this.countCardUserGroup();
		// Same ceiling division and clamping as getSysAdminByPage, counted by countCardUserGroup.
		int totalPage = (int) (longCount + pageSize - 1) / pageSize;
		if (currentPageNo < 1) {
			currentPageNo = 1;
		}
		if (currentPageNo > totalPage) {
			currentPageNo = totalPage;
		}
		startNo = pageSize * (currentPageNo - 1) + 1;
		endNo = pageSize * (currentPageNo);
		list = getCardUserGroupByPage(startNo, endNo);
		pageBean.setTotalPage(totalPage);
		pageBean.setCurrentPageNo(currentPageNo);
		return list;
	}

    /*
     * Data access for card user groups, NAS entries and user-card bindings. Each call takes its own
     * connection from dbPool and gives it back in finally. A failure to get a connection is thrown as
     * ConnectionException. Any failure after that is logged and rethrown as StoragerException,
     * carrying only the message.
     *
     * dbPool, as described for the methods below:
     * Must be set before any method is called. It starts null, so getConnection would throw
     * NullPointerException, which is not caught here.
     */
    /**
     * Returns the number of rows in CARD_USERGROUP.
     */
    public long countCardUserGroup() throws StoragerException, ConnectionException {
        String SQL_STRING = "select count(*) from CARD_USERGROUP";
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        long cardcount = 0;

        // SQLException and a null connection both become ConnectionException, before any statement
        // is prepared.
        try {
            conn = dbPool.getConnection();
        } catch (SQLException ex) {
            throw new ConnectionException(ex.getMessage());
        }

        if (conn == null) {
            throw new ConnectionException("can not Connect to DB");
        }

        try {
            stmt = conn.prepareStatement(SQL_STRING);
            rs = stmt.executeQuery();
            // count(*) yields a single row. If no row came back, the result would stay 0.
            while (rs.next()) {
                cardcount = rs.getLong(1);
            }
            // These are closed again in finally. JDBC treats closing an already closed ResultSet
            // or Statement as a no-op.
            rs.close();
            stmt.close();
            return cardcount;
        } catch (Exception ex) {
            LoggerUtil.errorlog("countCardUserGroup. ", ex);

            // On any failure the connection is first passed to closeBadConnection. The finally
            // block still calls close on it afterwards.
            dbPool.closeBadConnection(conn);
            throw new StoragerException(ex.getMessage());
        } finally {
            try {
                if (rs != null)
                    rs.close();
            } catch (Exception e) {
            }
            try {
                if (stmt != null)
                    stmt.close();
            } catch (Exception e) {
            }
            try {
                if (conn != null)
                    conn.close();
            } catch (Exception ex1) {
            }
        }
    }

    /**
     * Returns null when no group has this GID. Only the first matching row is read.
     */
    public CardUserGroup getCardUserGroup(int gid) throws StoragerException, ConnectionException {
        String SQL_STRING = " select GID,NAME,POLICYID,DATASOURCE from CARD_USERGROUP where GID=? ";
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        CardUserGroup cug = null;

        try {
            conn = dbPool.getConnection();
        } catch (SQLException ex) {
            throw new ConnectionException(ex.getMessage());
        }

        if (conn == null) {
            throw new ConnectionException("can not Connect to DB");
        }

        try {
            stmt = conn.prepareStatement(SQL_STRING);
            stmt.setInt(1, gid);
            rs = stmt.executeQuery();
            if (rs.next()) {
                cug = new CardUserGroup();
                cug.setGID(rs.getInt(1));
                cug.setName(rs.getString(2));
                cug.setPolicyID(rs.getInt(3));
                cug.setDatasource(rs.getString(4));
            }
            return cug;
        } catch (Exception ex) {
            LoggerUtil.errorlog("getCardUserGroup. ", ex);
            dbPool.closeBadConnection(conn);
            throw new StoragerException(ex.getMessage());
        } finally {
            try {
                if (rs != null)
                    rs.close();
            } catch (SQLException e4) {
            }
            try {
                if (stmt != null)
                    stmt.close();
            } catch (SQLException e4) {
            }
            try {
                if (conn != null)
                    conn.close();
            } catch (SQLException e4) {
            }
        }
    }

    /**
     * All BigInteger arguments must be non-null. new BigDecimal(null) throws NullPointerException,
     * which is rethrown as StoragerException after the statement has been prepared.
     */
    public void addCardNAS(BigInteger NID, String NAME, BigInteger GID, String IPADDRESS, BigInteger MODETYPE,
                           String SECRET) throws StoragerException, DataException, ConnectionException {
        Connection conn = null;
        PreparedStatement stmt = null;
        String SQL_STRING = "";

        try {
            conn = dbPool.getConnection();
        } catch (SQLException ex) {
            throw new ConnectionException(ex.getMessage());
        }

        if (conn == null) {
            throw new ConnectionException("can not Connect to DB");
        }

        try {
            SQL_STRING = " insert into CARD_NAS( ";
            SQL_STRING = SQL_STRING + " NID, ";
            SQL_STRING = SQL_STRING + " NAME, ";
            SQL_STRING = SQL_STRING + " GID, ";
            SQL_STRING = SQL_STRING + " IPADDRESS, ";
            SQL_STRING = SQL_STRING + " MODETYPE, ";
            SQL_STRING = SQL_STRING + " SECRET ";
            SQL_STRING = SQL_STRING + " ) values(?,?,?,?,?,?) ";
            stmt = conn.prepareStatement(SQL_STRING);
            stmt.setBigDecimal(1, new BigDecimal(NID));
            stmt.setString(2, NAME);
            stmt.setBigDecimal(3, new BigDecimal(GID));
            stmt.setString(4, IPADDRESS);
            stmt.setBigDecimal(5, new BigDecimal(MODETYPE));
            stmt.setString(6, SECRET);
            stmt.execute();
        } catch (Exception e) {
            LoggerUtil.errorlog("addCardNAS. ", e);
            dbPool.closeBadConnection(conn);
            throw new StoragerException(e.getMessage());
        } finally {
            try {
                if (stmt != null)
                    stmt.close();
            } catch (SQLException e4) {
            }
            try {
                if (conn != null)
                    conn.close();
            } catch (SQLException e5) {
            }
        }
    }

    public void deleteCardNAS(BigInteger NID) throws StoragerException, DataException,
            ConnectionException {
        Connection conn = null;
        PreparedStatement stmt = null;

        try {
            conn = dbPool.getConnection();
        } catch (SQLException ex) {
            throw new ConnectionException(ex.getMessage());
        }

        if (conn == null) {
            throw new ConnectionException("can not Connect to DB");
        }

        try {
            String SQL_STRING = " delete from CARD_NAS where NID = ? ";
            stmt = conn.prepareStatement(SQL_STRING);
            stmt.setBigDecimal(1, new BigDecimal(NID));
            stmt.execute();
        } catch (Exception e) {
            LoggerUtil.errorlog("deleteCardNAS. ", e);
            dbPool.closeBadConnection(conn);
            throw new StoragerException(e.getMessage());
        } finally {
            try {
                if (stmt != null)
                    stmt.close();
            } catch (SQLException e4) {
            }
            try {
                if (conn != null)
                    conn.close();
            } catch (SQLException e5) {
            }
        }
    }

    /**
     * Rewrites every column of the row whose NID equals cn1's NID.
     */
    public void updateCardNAS(CardNAS cn1) throws StoragerException, DataException,
            ConnectionException {
        Connection conn = null;
        PreparedStatement stmt = null;
        String SQL_STRING = "";

        try {
            conn = dbPool.getConnection();
        } catch (SQLException ex) {
            throw new ConnectionException(ex.getMessage());
        }

        if (conn == null) {
            throw new ConnectionException("can not Connect to DB");
        }

        // A null entity is rejected with DataException before any SQL runs.
        if (cn1 == null) {
            throw new DataException("CardNAS is null");
        }

        try {
            // NID is bound both as the new value and as the key, to the same number. The row's NID
            // therefore never changes through this method.
            SQL_STRING = " update CARD_NAS set NID=?,NAME=?,GID=?,IPADDRESS=?,MODETYPE=?,SECRET=?  where NID=?";
            stmt = conn.prepareStatement(SQL_STRING);
            stmt.setBigDecimal(1, new BigDecimal(cn1.getNID()));
            stmt.setString(2, cn1.getName());
            stmt.setBigDecimal(3, new BigDecimal(cn1.getGID()));
            stmt.setString(4, cn1.getIPAdress());
            stmt.setBigDecimal(5, new BigDecimal(cn1.getMode()));
            stmt.setString(6, cn1.getSecret());
            stmt.setBigDecimal(7, new BigDecimal(cn1.getNID()));
            stmt.execute();
        } catch (Exception e) {
            LoggerUtil.errorlog("updateCardNAS. ", e);
            dbPool.closeBadConnection(conn);
            throw new StoragerException(e.getMessage());
        } finally {
            try {
                if (stmt != null)
                    stmt.close();
            } catch (SQLException e4) {
            }
            try {
                if (conn != null)
                    conn.close();
            } catch (SQLException e5) {
            }
        }
    }

    /**
     * Returns every CARD_NAS row as CardNAS objects. An empty table gives an empty list, not null.
     */
    public ArrayList getCardNAS() throws StoragerException, ConnectionException {
        ArrayList list = new ArrayList();
        String SQL_STRING = " select NID,NAME,GID,IPADDRESS,MODETYPE,SECRET from CARD_NAS";
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean isexist = false;

        try {
            conn = dbPool.getConnection();
        } catch (SQLException ex) {
            throw new ConnectionException(ex.getMessage());
        }

        if (conn == null) {
            throw new ConnectionException("can not Connect to DB");
        }

        try {
            stmt = conn.prepareStatement(SQL_STRING);
            rs = stmt.executeQuery();
            while (rs.next()) {
                CardNAS cn1 = new CardNAS();
                // A NULL NID makes getBigDecimal return null, so this throws and the call ends in
                // StoragerException. Any fractional part is dropped by toBigInteger.
                cn1.setNID(rs.getBigDecimal(1).toBigInteger());
                cn1.setName(rs.getString(2));
                cn1.setGID(rs.getInt(3));
                cn1.setIPAdress(rs.getString(4));
                cn1.setMode(rs.getInt(5));
                cn1.setSecret(rs.getString(6));

                list.add(cn1);
            }
            return list;
        } catch (Exception ex) {
            LoggerUtil.errorlog("getCardNAS. ", ex);
            dbPool.closeBadConnection(conn);
            throw new StoragerException(ex.getMessage());
        } finally {
            try {
                if (rs != null)
                    rs.close();
            } catch (SQLException e4) {
            }
            try {
                if (stmt != null)
                    stmt.close();
            } catch (SQLException e4) {
            }
            try {
                if (conn != null)
                    conn.close();
            } catch (SQLException e4) {
            }
        }
    }

    /**
     * Returns rows start..end, 1-based and inclusive. For example, start 21 and end 30 gives up to
     * 10 rows.
     */
    public ArrayList getCardNASByPage(int start, int end) throws StoragerException, ConnectionException {
        ArrayList list = new ArrayList();
        String SQL_STRING = " select NID,NAME,GID,IPADDRESS,MODETYPE,SECRET from CARD_NAS";
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean isexist = false;

        try {
            conn = dbPool.getConnection();
        } catch (SQLException ex) {
            throw new ConnectionException(ex.getMessage());
        }

        if (conn == null) {
            throw new ConnectionException("can not Connect to DB");
        }

        try {
            stmt = conn.prepareStatement(SQL_STRING);
            // Caps the result at end rows, so the loop below stops after row end without a bound
            // of its own.
            stmt.setMaxRows(end);
            rs = stmt.executeQuery();
            // skip the rows before the first row of the page
            for (int i = 1; (i < start) && (rs.next()); ) {
                i++;
            }
            // The skip loop tests i < start before calling rs.next(), so exactly start-1 rows are
            // consumed. The first row read here is row start. With start of 1 or less, nothing is
            // skipped.
            while (rs.next()) {
                CardNAS cn1 = new CardNAS();
                cn1.setNID(rs.getBigDecimal(1).toBigInteger());
                cn1.setName(rs.getString(2));
                cn1.setGID(rs.getInt(3));
                cn1.setIPAdress(rs.getString(4));
                cn1.setMode(rs.getInt(5));
                cn1.setSecret(rs.getString(6));

                list.add(cn1);
            }
            return list;
        } catch (Exception ex) {
            LoggerUtil.errorlog("getCardNAS. ", ex);
            dbPool.closeBadConnection(conn);
            throw new StoragerException(ex.getMessage());
        } finally {
            try {
                if (rs != null)
                    rs.close();
            } catch (SQLException e4) {
            }
            try {
                if (stmt != null)
                    stmt.close();
            } catch (SQLException e4) {
            }
            try {
                if (conn != null)
                    conn.close();
            } catch (SQLException e4) {
            }
        }
    }

    /**
     * Clamps the requested page into range, fetches it, and writes the final page number and total
     * pages back into pageBean. pageSize must be non-zero, or the division below throws
     * ArithmeticException.
     */
    public ArrayList getCardNASByPage(PageBean pageBean) throws StoragerException,
            DataException, ConnectionException {
        int currentPageNo = pageBean.getCurrentPageNo();
        int startNo = 0;
        int endNo = 0;
        int pageSize = pageBean.getPageSize();
        int totalPage;
        ArrayList list = new ArrayList();

        // The count runs on a separate connection from the fetch, so rows added or removed in
        // between can make the last page shorter or longer than pageSize.
        long longCount = countCardNAS();

        // Rounds up. For example, 25 rows with pageSize 10 gives (25 + 9) / 10 = 3 pages. The cast
        // applies to the sum, before the integer division.
        totalPage = (int) (longCount + pageSize - 1) / pageSize;

        if (currentPageNo < 1) {
            currentPageNo = 1;
        }
        // This clamp runs after the lower one, so it wins. With 0 rows, totalPage is 0 and
        // currentPageNo ends as 0.
        if (currentPageNo > totalPage) {
            currentPageNo = totalPage;
        }
        // Page 3 with pageSize 10 gives startNo 21 and endNo 30.
        startNo = pageSize * (currentPageNo - 1) + 1;
        endNo = pageSize * currentPageNo;

        list = getCardNASByPage(startNo, endNo);

        // pageBean is only updated after the fetch succeeds. If the fetch throws, pageBean keeps
        // its old values.
        pageBean.setTotalPage(totalPage);
        pageBean.setCurrentPageNo(currentPageNo);

        return list;
    }

    /**
     * Returns the number of rows in CARD_NAS. It is used to size the pages.
     */
    public long countCardNAS() throws StoragerException, ConnectionException {
        String SQL_STRING = "select count(*) from CARD_NAS";
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        long cardcount = 0;

        try {
            conn = dbPool.getConnection();
        } catch (SQLException ex) {
            throw new ConnectionException(ex.getMessage());
        }

        if (conn == null) {
            throw new ConnectionException("can not Connect to DB");
        }

        try {
            stmt = conn.prepareStatement(SQL_STRING);
            rs = stmt.executeQuery();
            while (rs.next()) {
                cardcount = rs.getLong(1);
            }
            rs.close();
            stmt.close();
            return cardcount;
        } catch (Exception ex) {
            LoggerUtil.errorlog("countCardTypeInfo. ", ex);
            dbPool.closeBadConnection(conn);
            throw new StoragerException(ex.getMessage());
        } finally {
            try {
                if (rs != null)
                    rs.close();
            } catch (Exception e) {
            }
            try {
                if (stmt != null)
                    stmt.close();
            } catch (Exception e) {
            }
            try {
                if (conn != null)
                    conn.close();
            } catch (Exception ex1) {
            }
        }
    }

    /**
     * Returns null when no row has this NID. nid must be non-null for the BigDecimal conversion.
     */
    public CardNAS getCardNAS(BigInteger nid) throws StoragerException, ConnectionException {
        String SQL_STRING = " select NID,NAME,GID,IPADDRESS,MODETYPE,SECRET from CARD_NAS where NID=? ";
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        CardNAS cn1 = null;

        try {
            conn = dbPool.getConnection();
        } catch (SQLException ex) {
            throw new ConnectionException(ex.getMessage());
        }

        if (conn == null) {
            throw new ConnectionException("can not Connect to DB");
        }

        try {
            stmt = conn.prepareStatement(SQL_STRING);
            stmt.setBigDecimal(1, new BigDecimal(nid));
            rs = stmt.executeQuery();
            if (rs.next()) {
                cn1 = new CardNAS();
                cn1.setNID(rs.getBigDecimal(1).toBigInteger());
                cn1.setName(rs.getString(2));
                cn1.setGID(rs.getInt(3));
                cn1.setIPAdress(rs.getString(4));
                cn1.setMode(rs.getInt(5));
                cn1.setSecret(rs.getString(6));
            }
            return cn1;
        } catch (Exception ex) {
            LoggerUtil.errorlog("getCardNAS. ", ex);
            dbPool.closeBadConnection(conn);
            throw new StoragerException(ex.getMessage());
        } finally {
            try {
                if (rs != null)
                    rs.close();
            } catch (SQLException e4) {
            }
            try {
                if (stmt != null)
                    stmt.close();
            } catch (SQLException e4) {
            }
            try {
                if (conn != null)
                    conn.close();
            } catch (SQLException e4) {
            }
        }
    }

    /**
     * Looks up by exact IPADDRESS match. If several rows share the address, only the first one
     * returned is used. Returns null when there is no match.
     */
    public CardNAS getCardNAS(String ip) throws StoragerException, ConnectionException {
        String SQL_STRING = " select NID,NAME,GID,IPADDRESS,MODETYPE,SECRET from CARD_NAS where IPADDRESS=? ";
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        CardNAS cn1 = null;

        try {
            conn = dbPool.getConnection();
        } catch (SQLException ex) {
            throw new ConnectionException(ex.getMessage());
        }

        if (conn == null) {
            throw new ConnectionException("can not Connect to DB");
        }

        try {
            stmt = conn.prepareStatement(SQL_STRING);
            stmt.setString(1, ip);
            rs = stmt.executeQuery();
            if (rs.next()) {
                cn1 = new CardNAS();
                cn1.setNID(rs.getBigDecimal(1).toBigInteger());
                cn1.setName(rs.getString(2));
                cn1.setGID(rs.getInt(3));
                cn1.setIPAdress(rs.getString(4));
                cn1.setMode(rs.getInt(5));
                cn1.setSecret(rs.getString(6));
            }
            return cn1;
        } catch (Exception ex) {
            LoggerUtil.errorlog("getCardNAS. ", ex);
            dbPool.closeBadConnection(conn);
            throw new StoragerException(ex.getMessage());
        } finally {
            try {
                if (rs != null)
                    rs.close();
            } catch (SQLException e4) {
            }
            try {
                if (stmt != null)
                    stmt.close();
            } catch (SQLException e4) {
            }
            try {
                if (conn != null)
                    conn.close();
            } catch (SQLException e4) {
            }
        }
    }

    /**
     * Returns the number of rows in USER_CARDBIND. It is used to size the pages.
     */
    public long countCardUserBind() throws StoragerException, ConnectionException {
        String SQL_STRING = "select count(*) from USER_CARDBIND";
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        long cardcount = 0;

        try {
            conn = dbPool.getConnection();
        } catch (SQLException ex) {
            throw new ConnectionException(ex.getMessage());
        }

        if (conn == null) {
            throw new ConnectionException("can not Connect to DB");
        }

        try {
            stmt = conn.prepareStatement(SQL_STRING);
            rs = stmt.executeQuery();
            while (rs.next()) {
                cardcount = rs.getLong(1);
            }
            rs.close();
            stmt.close();
            return cardcount;
        } catch (Exception ex) {
            LoggerUtil.errorlog("countCardUserBind. ", ex);
            dbPool.closeBadConnection(conn);
            throw new StoragerException(ex.getMessage());
        } finally {
            try {
                if (rs != null)
                    rs.close();
            } catch (Exception e) {
            }
            try {
                if (stmt != null)
                    stmt.close();
            } catch (Exception e) {
            }
            try {
                if (conn != null)
                    conn.close();
            } catch (Exception ex1) {
            }
        }
    }

    /**
     * Same paging rules as getCardNASByPage(PageBean): ceiling page count, page clamped to
     * 1..totalPage with the upper bound applied last, and pageBean updated only after the fetch.
     */
    public CardUserBind[] getCardUserBindByPage(PageBean pageBean) throws StoragerException, ConnectionException {
        int currentPageNo = pageBean.getCurrentPageNo();
        int startNo = 0;
        int endNo = 0;
        int pageSize = pageBean.getPageSize();
        int totalPage;

        long longCount = countCardUserBind();

        // For example, 101 bindings with pageSize 20 gives (101 + 19) / 20 = 6 pages.
        totalPage = (int) (longCount + pageSize - 1) / pageSize;

        if (currentPageNo < 1) {
            currentPageNo = 1;
        }
        if (currentPageNo > totalPage) {
            currentPageNo = totalPage;
        }
        startNo = pageSize * (currentPageNo - 1) + 1;
        endNo = pageSize * currentPageNo;

        CardUserBind[] cardTask = getCardUserBind(startNo, endNo);

        pageBean.setTotalPage(totalPage);
        pageBean.setCurrentPageNo(currentPageNo);

        return cardTask;
    }

    /**
     * Returns bindings start..end, 1-based and inclusive, in USERID order.
     */
    public CardUserBind[] getCardUserBind(int start, int end) throws StoragerException, ConnectionException {
        // Sorting by USERID keeps the numbering the same across calls while the table is
        // unchanged.
        String SQL_STRING = " select USERID, CARDSN from USER_CARDBIND  order by USERID ";
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List list = new ArrayList();
        int queryCount = 0;
        try {
            conn = dbPool.getConnection();
        } catch (SQLException ex) {
            throw new ConnectionException(ex.getMessage());
        }

        if (conn == null) {
            throw new ConnectionException("can not Connect to DB");
        }

        try {
            stmt = conn.prepareStatement(SQL_STRING);
            // Limits the fetch to end rows. Rows before start are still read, then discarded by
            // the counter below.
            stmt.setMaxRows(end);
            rs = stmt.executeQuery();
            while (rs.next()) {
                queryCount++;

                // queryCount is 1-based. With start 11, rows 1..10 are skipped and row 11 is the
                // first one kept.
                if (queryCount < start) {
                    continue;
                }

                CardUserBind cub = new CardUserBind();
                cub.setUserID(rs.getString(1));
                // A NULL CARDSN throws here and ends the call in StoragerException.
                cub.setCardSN(rs.getBigDecimal(2).toBigInteger());
                list.add(cub);
            }
        } catch (Exception ex) {
            LoggerUtil.errorlog("getCardUserBind. ", ex);
            dbPool.closeBadConnection(conn);
            throw new StoragerException(ex.getMessage());
        } finally {
            try {
                if (rs != null)
                    rs.close();
            } catch (SQLException e4) {
            }
            try {
                if (stmt != null)
                    stmt.close();
            } catch (SQLException e4) {
            }
            try {
                if (conn != null)
                    conn.close();
            } catch (SQLException e4) {
            }
        }
        // Built after finally has released the connection. With no rows in range the result is an
        // empty array, never null.
        CardUserBind[] cubs = new CardUserBind[list.size()];
        list.toArray(cubs);
        return cubs;
    }

	public CardUserBind[] getCardUserBindByPageExt(DefaultStorager extentDataSource, String sql,int groupID, 
    			int bindType, PageBean pageBean) throws StoragerException,ConnectionException{
		// Page 0 is treated as page 1. Rows from start to end inclusive are kept, 1-based. For
		// example, pageSize 10 and page 3 give start 21 and end 30.
		int currentPageNo = pageBean.getCurrentPageNo();
		int start=0;
		int end=0;
		if(currentPageNo==0){
			currentPageNo = 1;
		}
		int pageSize = pageBean.getPageSize();
		start = pageSize *(currentPageNo -1)+1;
		end = (pageSize)*(currentPageNo);
		
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;		
		Connection connLocal = null;
		PreparedStatement stmtLocal = null;
		ResultSet rsLocal = null;						
		try{
			conn = extentDataSource.getPoolConnection();
			connLocal = dbPool.getConnection();
		}catch(SQLException ex){
			try {
				if (conn != null)
					conn.close();
			} catch (SQLException e) {
			}
			try {
				if (connLocal != null)
					connLocal.close();
			} catch (SQLException e) {
			}           
			throw new ConnectionException(ex.getMessage());
		}

		// Rows come from the query on extentDataSource. Bind data for each user is then looked up
		// through dbPool, with groupID used as APPID.
		if (conn != null && connLocal != null) {
			String SQL_STRING = sql;
			String SQL_STRING_LOCAL = "SELECT USERID, CARDSN, SHOULDER_SHA FROM USER_CARDBIND WHERE USERID = ? AND APPID = ?";
						
			int queryTotalCount = 0;
			List list = new ArrayList();
			try{
				stmt = conn.prepareStatement(SQL_STRING);
				rs=stmt.executeQuery();
				
				stmtLocal = connLocal.prepareStatement(SQL_STRING_LOCAL);
							 
               String userIDLocal = null;
               BigInteger cardSNLocal = null;			               
               String shoulder_shaLocal = null;						                                  
				while (rs.next()) {
					String userID = rs.getString(1);
					String userName = rs.getString(2);                   
					                    					
					String cardsn = null;
                   CardUserBind cub = new CardUserBind();
                   cub.setUserID(userID);
                   cub.setUserName(userName);
                   stmtLocal.setString(1, userID);
                   stmtLocal.setInt(2, groupID);
                   rsLocal = stmtLocal.executeQuery();
                   if(rsLocal.next()){
                       userIDLocal = rsLocal.getString(1);
                       cardSNLocal = rsLocal.getBigDecimal(2).toBigInteger();  					                       
                       shoulder_shaLocal = rsLocal.getString(3);						                                              
						
                       cub.setCardSN(cardSNLocal);
                       cub.setSHOULDER_SHA(shoulder_shaLocal);
                   }
                   // The local result is closed on every row before the next executeQuery reuses
                   // stmtLocal.
                   if(rsLocal != null){
                   	rsLocal.close();
                   }                   
                   // Bind type 2 counts only users with a bind, 3 counts only users without one,
                   // and any other value counts every row. Filtering happens here, so the whole
                   // result of sql is read on every call, whatever page is asked for.
                   switch (bindType) {
                       case 2:
                          if (cub.hasBind()){
                              queryTotalCount++;
                              if(queryTotalCount>=start&&queryTotalCount<=end){
                                  list.add(cub);
                              }                                                                       
                          }
                           break;

                       case 3:
                          if (!cub.hasBind()){
                              queryTotalCount++;
                              if(queryTotalCount>=start&&queryTotalCount<=end){
                                  list.add(cub);
                              }                                                                       
                          }    
                           break;

                       default:
                          queryTotalCount++;
                          if(queryTotalCount>=start&&queryTotalCount<=end){
                              list.add(cub);
                          }                             
                           break;
                   }                          
				}
			}catch(Exception ex){
				LoggerUtil.errorlog("getCardUserBind. ", ex);
				dbPool.closeBadConnection(conn);
				throw new StoragerException(ex.getMessage());
			}finally{
				try {
					if (rs != null)
						rs.close();
				} catch (SQLException e) {
				}
				
				try {
					if (stmt != null)
						stmt.close();
				} catch (SQLException e) {
				}
				
				try {
					if (conn != null)
						conn.close();
				} catch (SQLException e) {
				}
				try {
                   if (rsLocal != null)
                   	rsLocal.close();
               } catch (SQLException e) {
               }
				try {
                   if (stmtLocal != null)
                   	stmtLocal.close();
               } catch (SQLException e) {
               }
				try {
                   if (connLocal != null)
                   	connLocal.close();
               } catch (SQLException e) {
               }               
			}
			
			CardUserBind[] cubs = new CardUserBind[list.size()];
			list.toArray(cubs);
			long totalCount=queryTotalCount;
			// queryTotalCount counts every row that passes the bindType filter, not only the rows
			// kept for this page. Ceiling division gives the page count: 25 rows at pageSize 10
			// give 3 pages. With no matching rows, the page count is still 1.
			int totalPage = (int) (totalCount%pageSize==0?totalCount/pageSize:totalCount/pageSize+1);
			if(totalPage == 0){
				totalPage = 1;
			}
			pageBean.setTotalPage(totalPage);
			pageBean.setCurrentPageNo(currentPageNo);
			return cubs;
		}
		throw new ConnectionException("can not Connect to DB");
	}    
       /**
        * A null on either side returns -1. Otherwise strings are compared after trimming and
        * upper-casing, so " ab" equals "AB".
        */
       private int compareTo(final String s1, final String s2) {
          if ((s1 == null) || (s2 == null)) {
              return -1;
          }
          return s1.trim().toUpperCase().compareTo(s2.trim().toUpperCase());
      }
	
		/**
		 * In count mode, returns how many CARD_INFO rows are in range. Otherwise, moves each card
		 * in range with its use info and bind into the archive tables, and returns the number of
		 * cards moved.
		 */
		public int archCardInfo(boolean onlyCount,CardTask task,int type,BigInteger beginsn,BigInteger endsn)  throws StoragerException,ConnectionException{
		Connection conn = null;
		PreparedStatement stmt = null;
		PreparedStatement cardinfo_insert=null;
		PreparedStatement cardinfo_delete=null;
		PreparedStatement carduseinfo_insert=null;
		PreparedStatement carduseinfo_delete=null;
		PreparedStatement carduserbind_insert=null;
		PreparedStatement carduserbind_delete=null;
		ResultSet rs = null;
		
		String carduserbind_delete_sql = null;
		int finishNum=0;
		int finishComplete=0;
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}
		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}
		try {
			conn.setAutoCommit(false);	
			if(onlyCount){
				String SQL_STRING = " select count(*) from CARD_INFO c ";
				// Type 0 selects by CARDSN range and type 1 by GENERATETIME range. Both bounds are
				// inclusive and bound as BigDecimal.
				if(type==0){
					SQL_STRING+=" where c.CARDSN >= ? and c.CARDSN <= ? ";
				}
				if(type==1){
					SQL_STRING+=" where c.GENERATETIME >= ? and c.GENERATETIME <= ? ";
				}				
				stmt = conn.prepareStatement(SQL_STRING);
				stmt.setBigDecimal(1,new BigDecimal(beginsn));
				stmt.setBigDecimal(2,new BigDecimal(endsn));
				rs = stmt.executeQuery();
				int count = 0;
				if (rs.next()) {
					count = rs.getInt(1);
				}
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
				rs = null;
				stmt = null;
				return count;
			}else{
				String SQL_STRING="select c.CARDSN,c.PWDROWCOUNT,c.PWDCOLCOUNT,c.ROWTITLE,c.COLTITLE, "
						+" c.GENERATETIME,c.CARDSTATUS,c.REVOKEDTIME,c.CARDTYPE,c.CARDPWD, "
						+" c.KEYID,c.VERIFYCODE,c.SEED,c.BASETIME,u.CHALLENGESTR, "
						+" u.FIRSTUSETIME,u.LASTUSETIME,u.FAILEDTIME,u.DAYFAILEDTIMES, "
						+" u.TOTALFAILEDTIMES,u.NOTBEFORE,u.NOTAFTER,u.USEDCOUNT,u.USELIMIT, "
						+" u.CHALLENGEVALIDITY,u.CARDREMARK,u.PERVIOUSCHALLENGE,u.UNUSEDCODENUM, "
						+" u.OTPPWD,u.PREVOTPPWD,u.COUNTER,u.PREVCOUNTER,u.PWDVALIDITY, "
						+" u.DAY_GETCHALLENGETIMES,u.TOTAL_GETCHALLENGETIMES,u.GETCHALLENGETIME, "
						+" b.USERID,b.APPID,b.GENERATETIME,LOCKVALIDITY,b.STATUS,b.SHOULDER_SHA,b.SHOULDER_SHB,b.SHOULDER_SZA,b.SHOULDER_SZB from CARD_INFO c"
						+" left join CARD_USEINFO u on c.CARDSN = u.CARDSN"
						+" left join USER_CARDBIND b on c.CARDSN = b.CARDSN";
				if(type==0){
					SQL_STRING+=" where c.CARDSN >= ? and c.CARDSN <= ? ";
				}
				if(type==1){
					SQL_STRING+=" where c.GENERATETIME >= ? and c.GENERATETIME <= ? ";
				}
				//按照CARDSN排序
				SQL_STRING+=" order by c.CARDSN ";
				stmt = conn.prepareStatement(SQL_STRING);
				stmt.setBigDecimal(1,new BigDecimal(beginsn));
				stmt.setBigDecimal(2,new BigDecimal(endsn));
				rs = stmt.executeQuery();
				
				String cardinfo_insert_sql =" insert into CARD_ARCHINFO(CARDSN,PWDROWCOUNT,PWDCOLCOUNT,ROWTITLE,COLTITLE,"
							+"GENERATETIME,CARDSTATUS, "
							+"REVOKEDTIME,CARDTYPE,CARDPWD,KEYID,VERIFYCODE,SEED,BASETIME,LOCKVALIDITY)"
							+" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				cardinfo_insert = conn.prepareStatement(cardinfo_insert_sql);
					
				String cardinfo_delete_sql =" delete from CARD_INFO where CARDSN=? ";
				cardinfo_delete = conn.prepareStatement(cardinfo_delete_sql);
				
				String carduseinfo_insert_sql = " insert into CARD_ARCHUSEINFO(CARDSN,CHALLENGESTR,FIRSTUSETIME,LASTUSETIME,"
							+"FAILEDTIME,DAYFAILEDTIMES,TOTALFAILEDTIMES,"
							+" NOTBEFORE,NOTAFTER,USEDCOUNT,USELIMIT,CHALLENGEVALIDITY,CARDREMARK,"
							+"PERVIOUSCHALLENGE,UNUSEDCODENUM,OTPPWD,PREVOTPPWD,COUNTER,"
							+" PREVCOUNTER,PWDVALIDITY,DAY_GETCHALLENGETIMES,TOTAL_GETCHALLENGETIMES,GETCHALLENGETIME)"
							+" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				carduseinfo_insert = conn.prepareStatement(carduseinfo_insert_sql);

				String carduseinfo_delete_sql = " delete from CARD_USEINFO where CARDSN=? ";
				carduseinfo_delete = conn.prepareStatement(carduseinfo_delete_sql);

				String carduserbind_insert_sql = " insert into USER_ARCHCARDBIND(USERID,APPID,CARDSN,GENERATETIME,STATUS,SHOULDER_SHA,SHOULDER_SHB,SHOULDER_SZA,SHOULDER_SZB)"
						+" values(?,?,?,?,?,?,?,?,?)";
				carduserbind_insert = conn.prepareStatement(carduserbind_insert_sql);

				carduserbind_delete_sql = " delete from USER_CARDBIND where CARDSN=? ";
				carduserbind_delete = conn.prepareStatement(carduserbind_delete_sql);

				int archiveCount=0;
                //任务状态变为3时停止归档
                while (rs.next() && task.getTaskStatus() != 3) {
					BigInteger cardsn=rs.getBigDecimal(1).toBigInteger();
					int pwdrowcount=rs.getInt(2);
					int pwdcolcount=rs.getInt(3);
					String rowtitle=rs.getString(4);
					String coltitle=rs.getString(5);
					
					long generatetime=rs.getLong(6);
					int cardstatus=rs.getInt(7);
					
					long revokedtime=rs.getLong(8);
					int cardtype=rs.getInt(9);
					String cardpwd=rs.getString(10);
					int keyid=rs.getInt(11);
					String verifycode=rs.getString(12);
					String seed=rs.getString(13);
					long basetime=rs.getLong(14);
					
					String challengestr=rs.getString(15);
					long firstusetime=rs.getLong(16);
					long lastusetime=rs.getLong(17);
					long failedtime=rs.getLong(18);
					long dayfailedtimes=rs.getLong(19);
					long totalfailedtimes=rs.getLong(20);
					long notbefore=rs.getLong(21);
					long notafter=rs.getLong(22);
					long usedcount=rs.getLong(23);
					int uselimit=rs.getInt(24);
					long challengevalidity=rs.getLong(25);
					String cardremark=rs.getString(26);
					String ferviouschallenge=rs.getString(27);
					String unusedcodenum=rs.getString(28);
					String otppwd=rs.getString(29);
					String prevotppwd=rs.getString(30);
					int counter=rs.getInt(31);
					int prevounter=rs.getInt(32);
					long pwdvalidity=rs.getLong(33);
					int day_getchallengetimes=rs.getInt(34);
					int total_getchallengetimes=rs.getInt(35);
					long getchallengetime=rs.getLong(36);
					
					String userid=rs.getString(37);
					int appid=rs.getInt(38);
					long generatetimebind=rs.getLong(39);
					long lockvalidity=rs.getLong(40);
					int status=rs.getInt(41);
                    String sha = rs.getString(42);
                    String shb = rs.getString(43);
                    String sza = rs.getString(44);
                    String szb = rs.getString(45);
					// For each table the row is inserted into the archive table before the live
					// row is deleted, in the same transaction. A card is therefore never left only
					// deleted.
					cardinfo_insert.setBigDecimal(1, new BigDecimal(cardsn));
					cardinfo_insert.setInt(2, pwdrowcount);
					cardinfo_insert.setInt(3, pwdcolcount);
					cardinfo_insert.setString(4, rowtitle);
					cardinfo_insert.setString(5, coltitle);
					cardinfo_insert.setLong(6, generatetime);
					cardinfo_insert.setInt(7, cardstatus);
					cardinfo_insert.setLong(8, revokedtime);
					cardinfo_insert.setInt(9, cardtype);
					cardinfo_insert.setString(10, cardpwd);
					cardinfo_insert.setInt(11, keyid);
					cardinfo_insert.setString(12, verifycode);
					cardinfo_insert.setString(13, seed);
					cardinfo_insert.setLong(14, basetime);
					// LOCKVALIDITY comes from the bind table in the join but is archived into
					// CARD_ARCHINFO, not USER_ARCHCARDBIND.
					cardinfo_insert.setLong(15, lockvalidity);
					cardinfo_insert.execute();
					cardinfo_delete.setBigDecimal(1, new BigDecimal(cardsn));
					cardinfo_delete.execute();
					carduseinfo_insert.setBigDecimal(1, new BigDecimal(cardsn));
					carduseinfo_insert.setString(2, challengestr);
					carduseinfo_insert.setLong(3, firstusetime);
					carduseinfo_insert.setLong(4, lastusetime);
					carduseinfo_insert.setLong(5, failedtime);
					carduseinfo_insert.setLong(6, dayfailedtimes);
					carduseinfo_insert.setLong(7, totalfailedtimes);
					carduseinfo_insert.setLong(8, notbefore);
					carduseinfo_insert.setLong(9, notafter);
					carduseinfo_insert.setLong(10, usedcount);
					carduseinfo_insert.setLong(11, uselimit);
					carduseinfo_insert.setLong(12, challengevalidity);
					carduseinfo_insert.setString(13, cardremark);
					carduseinfo_insert.setString(14, ferviouschallenge);
					carduseinfo_insert.setString(15, unusedcodenum);
					carduseinfo_insert.setString(16, otppwd);
					carduseinfo_insert.setString(17, prevotppwd);
					carduseinfo_insert.setInt(18, counter);
					carduseinfo_insert.setInt(19, prevounter);
					carduseinfo_insert.setLong(20, pwdvalidity);
					carduseinfo_insert.setInt(21, day_getchallengetimes);
					carduseinfo_insert.setInt(22, total_getchallengetimes);
					carduseinfo_insert.setLong(23, getchallengetime);
					carduseinfo_insert.execute();
					carduseinfo_delete.setBigDecimal(1, new BigDecimal(cardsn));
					carduseinfo_delete.execute();
					// The left join gives a null USERID for cards with no bind. Blank values and
					// the literal text NULL are also treated as unbound, and no USER_ARCHCARDBIND
					// row is written for them.
					if (userid == null || "".equalsIgnoreCase(userid.trim()) || "NULL".equalsIgnoreCase(userid.trim())) {
						//没有绑定真实用户
					} else {
						carduserbind_insert.setString(1, userid);
						carduserbind_insert.setInt(2, appid);
						carduserbind_insert.setBigDecimal(3, new BigDecimal(cardsn));
						carduserbind_insert.setLong(4, generatetimebind);
						carduserbind_insert.setInt(5, status);
                        carduserbind_insert.setString(6, sha);
                        carduserbind_insert.setString(7, shb);
                        carduserbind_insert.setString(8, sza);
                        carduserbind_insert.setString(9, szb);
						carduserbind_insert.execute();
						carduserbind_delete.setBigDecimal(1, new BigDecimal(cardsn));
						carduserbind_delete.execute();
					}

					finishNum++;
					finishComplete++;
					// Progress is reported to the task after every card, including cards not yet
					// committed.
					task.setActFinNum(finishComplete);
					// The transaction is committed every 200 cards. A later failure rolls back
					// only the cards since the last commit, so earlier batches stay moved to the
					// archive tables.
					if (finishNum >= 200) {
						conn.commit();
						finishNum = 0;
					} 
					archiveCount++;
				}

                // Commits the final batch of fewer than 200 cards, or the batch cut short by the
                // stop status.
                if(finishNum>0){
					conn.commit();
				}
				
				return archiveCount;				
			}

		} catch (Exception ex) {
			try {
				conn.rollback();
			} catch (SQLException e1) {}			
			LoggerUtil.errorlog("archCardInfo. ", ex);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(ex.getMessage());
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (SQLException e) {
			}
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException e) {
			}
			try {
		        if (cardinfo_insert != null)
		            cardinfo_insert.close();
		    } catch (SQLException e) {
		    }
			try {
		        if (cardinfo_delete != null)
		            cardinfo_delete.close();
		    } catch (SQLException e) {
		    }
			
			try {
		        if (carduseinfo_insert != null)
		            carduseinfo_insert.close();
		    } catch (SQLException e) {
		    }
			try {
		        if (carduseinfo_delete != null)
		            carduseinfo_delete.close();
		    } catch (SQLException e) {
		    }
			try {
		        if (carduserbind_insert != null)
		            carduserbind_insert.close();
		    } catch (SQLException e) {
		    }
			try {
		        if (carduserbind_delete != null)
		            carduserbind_delete.close();
		    } catch (SQLException e) {
		    }	
			try {
				if (conn != null){
					// Auto-commit is restored before the connection goes back to the pool, so the
					// next user does not inherit manual-commit mode.
					conn.setAutoCommit(true);
					conn.close();
				}
			} catch (SQLException e) {
			}
		}
		}


        /**
     * 导入测试数据
     * @param list DML
     * @throws StoragerException
     * @throws DataException
     * @throws ConnectionException
     */
	public void importTestFile(List list) throws StoragerException,DataException,ConnectionException  {
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}
		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}
		String SQL_STRING = "";
		try {
			// All statements run in one transaction. Any failure rolls back every entry, and an
			// empty list commits nothing.
			conn.setAutoCommit(false);
			for(int i=0; i<list.size(); i++){			
				SQL_STRING = (String)list.get(i);
				
				// An entry with a '?' holds the SQL and one value split by '#'. For "delete from T
				// where ID=?#5", the string "5" is bound to the only placeholder. Entries without
				// '?' run as given.
				if(SQL_STRING.indexOf("?")!=-1){
					String[] temp = SQL_STRING.split("#");
					stmt = conn.prepareStatement(temp[0]);
					stmt.setString(1, temp[1]);
				}else{
					stmt = conn.prepareStatement(SQL_STRING);	
				}				
				stmt.execute();
				// Each statement is closed before the next one is assigned. The close in finally
				// covers a statement left open when execute fails.
				stmt.close();
			}
			conn.commit();
		} catch (Exception e) {
			try{
				conn.rollback();
			}catch(SQLException e1){}	
			
			LoggerUtil.errorlog("importTestFile. ", e);
			dbPool.closeBadConnection(conn);			
			throw new StoragerException(e.getMessage());
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException e) {
			}
			try {
				if (conn != null){
					conn.setAutoCommit(true);
					conn.close();
				}
			} catch (SQLException e) {
			}
		}
	}

    /*
     * Each method borrows one connection from dbPool and closes it in finally. Failing to get one
     * raises ConnectionException, and any later error raises StoragerException carrying only the
     * cause's message. dbPool starts null and must be assigned before any call.
     */
	/**
	  * 用于存储卡的统计数据
	  * @param stats 统计信息的数组
	  * @throws StoragerException 存储器异常
	  */
	public void saveCardStat(CARDSTAT[] stats) throws StoragerException, DataException, ConnectionException{
		Connection conn = null;
		PreparedStatement stmt = null;
		String SQL_STRING = "";
		try {
			// The connection is fetched outside the main try, so a failed connect never reaches
			// closeBadConnection with a null connection.
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}
		if (conn == null) throw new ConnectionException("can not Connect to DB");
		try {
			// The whole array goes in as one transaction: one bad element, such as a null record
			// time, rolls back every row. An empty array commits nothing.
			conn.setAutoCommit(false);
			SQL_STRING = " insert into CARD_STAT ( NYEAR, NMONTH, NDAY, OPTYPE, DATATYPE, " +
			"NCOUNT, SOURCEIP, RECORDTIME )  values(?,?,?,?, ?,?,?,?)";
			stmt = conn.prepareStatement(SQL_STRING);
			for (int i = 0; i < stats.length; i++) {
				CARDSTAT info = stats[i];
				stmt.setInt(1, info.getNYear());
				stmt.setInt(2, info.getNMonth());
				stmt.setInt(3, info.getNDay());
				stmt.setString(4, info.getOPTYPE());
				stmt.setInt(5, info.getDATATYPE());
				stmt.setInt(6, info.getNCount());
				stmt.setString(7, info.getSourceIP());
				stmt.setTimestamp(8, new Timestamp(info.getRecordTime().getTime()));
				stmt.addBatch();
			}
			// The batch runs once, after every element is bound, so the rows only reach the
			// database together at commit.
			stmt.executeBatch();
			conn.commit();
		} catch (Exception e) {
			try {conn.rollback();} catch (Exception e1) {}
			LoggerUtil.errorlog("saveCardStat. ", e);
			// Any failure marks the connection bad in the pool instead of reusing it as is.
			dbPool.closeBadConnection(conn);
			throw new StoragerException(e.getMessage());
		} finally {
			try {
				if (stmt != null) stmt.close();
			} catch (SQLException e) {}
			try {
				if (conn != null) {
					// Auto-commit is switched back on before the connection goes back to the pool,
					// so the next borrower gets the default mode.
					conn.setAutoCommit(true);
					conn.close();
				}
			} catch (SQLException e) {}
		}
	}

	/**
	 * 执行查询，返回前两列（名称与值）组成的数组
	 * @param sql 查询语句
	 * @throws StoragerException 存储器异常
	 */
	public String[][] queryData(String sql) throws StoragerException, ConnectionException{
		// The caller supplies the complete statement text. Nothing is bound to it.
		String SQL_STRING = sql;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<String> alName = new ArrayList<String>();
		ArrayList<String> alValue = new ArrayList<String>();
		boolean isexist = false;
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}
		if (conn == null) throw new ConnectionException("can not Connect to DB");
		try{
			stmt = conn.prepareStatement(SQL_STRING);
			rs = stmt.executeQuery();
			while (rs.next()){
				// The statement must return at least two columns. Fewer makes getString(2) throw,
				// which surfaces as StoragerException.
				String name = rs.getString(1);
				String value = rs.getString(2);
				alName.add(name);
				alValue.add(value);
				}
		}catch(Exception ex){
			LoggerUtil.errorlog("queryData. ", ex);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(ex.getMessage());
		} finally {
			try {
				if (rs != null) rs.close();
			} catch (SQLException e) {}
			try {
				if (stmt != null) stmt.close();
			} catch (SQLException e) {}
			try {
				if (conn != null) conn.close();
			} catch (SQLException e) {}
		}
		// Both lists grow once per row, so they stay the same length. No rows gives a zero-length
		// array, never null.
		String[][] arrNameAndValue=new String[alName.size()][2];
		for (int i=0;i<alName.size();i++){
			arrNameAndValue[i][0] = (String)alName.get(i);
			arrNameAndValue[i][1] = (String)alValue.get(i);
		}
		return arrNameAndValue;
	}

	public void addTemplate(BigInteger sn, String name, String title, String desc, String content) throws StoragerException, DataException, ConnectionException{
		Connection conn = null;
		PreparedStatement stmt = null;
		String SQL_STRING = "";
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}
		if (conn == null) throw new ConnectionException("can not Connect to DB");
		Date createDate = new Date((new java.util.Date()).getTime());
		try {
			SQL_STRING = " insert into STAT_TEMPLATE( ";
			// The description column is spelled DESCIRPTION here and in the update and select
			// statements. All of them must stay in step.
			SQL_STRING += " TEMPLATE_SN,NAME,TITLE,DESCIRPTION,CONTENT,CREATEDATE" +
					") values(?,?,?,?,?,?) ";
			stmt = conn.prepareStatement(SQL_STRING);
			// A null serial number fails here, inside the try, and surfaces as StoragerException.
			stmt.setBigDecimal(1, new BigDecimal(sn));
			stmt.setString(2, name);
			stmt.setString(3, title);
			stmt.setString(4, desc);
			// The text is encoded and decoded with the same platform default charset. The length
			// passed is the character count, matching what the reader yields.
			stmt.setCharacterStream(5, new InputStreamReader(new ByteArrayInputStream(content.getBytes())), content.length());
			stmt.setDate(6, createDate);
			stmt.execute();
		} catch (Exception e) {
			LoggerUtil.errorlog("addTemplate. ", e);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(e.getMessage());
		} finally {
			try {
				if (stmt != null) stmt.close();
			} catch (SQLException e) {}
			try {
				if (conn != null) conn.close();
			} catch (SQLException e) {}
		}
	}
	public void delTemplate(BigInteger sn) throws StoragerException, DataException, ConnectionException{
		Connection conn = null;
		PreparedStatement stmt = null;
		String SQL_STRING = "";
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}
		if (conn == null) throw new ConnectionException("can not Connect to DB");
		try {
			SQL_STRING = " delete from STAT_TEMPLATE where TEMPLATE_SN=? ";
			stmt = conn.prepareStatement(SQL_STRING);
			stmt.setBigDecimal(1, new BigDecimal(sn));
			stmt.execute();
		} catch (Exception e) {
			LoggerUtil.errorlog("delTemplate. ", e);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(e.getMessage());
		} finally {
			try {
				if (stmt != null) stmt.close();
			} catch (SQLException e) {}
			try {
				if (conn != null) conn.close();
			} catch (SQLException e) {}
		}
	}
	public void updateTemplate(BigInteger sn, String name, String title, String desc, String content) throws StoragerException, DataException, ConnectionException{
		Connection conn = null;
		PreparedStatement stmt = null;
		String SQL_STRING = "";
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}
		if (conn == null) throw new ConnectionException("can not Connect to DB");
		try {
			SQL_STRING = " update STAT_TEMPLATE set ";
			SQL_STRING += "NAME=?,TITLE=?,DESCIRPTION=?,CONTENT=?" +
					" where TEMPLATE_SN=?";
			stmt = conn.prepareStatement(SQL_STRING);
			stmt.setString(1, name);
			stmt.setString(2, title);
			stmt.setString(3, desc);
			// Content is bound as a character stream, the same way as in addTemplate.
			stmt.setCharacterStream(4, new InputStreamReader(new ByteArrayInputStream(content.getBytes())), content.length());
			stmt.setBigDecimal(5, new BigDecimal(sn));
			stmt.execute();
		} catch (Exception e) {
			LoggerUtil.errorlog("updateTemplate. ", e);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(e.getMessage());
		} finally {
			try {
				if (stmt != null) stmt.close();
			} catch (SQLException e) {}
			try {
				if (conn != null) conn.close();
			} catch (SQLException e) {}
		}
	}
	public Template[] getTemplate() throws StoragerException, ConnectionException{
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		java.util.Vector vector = new java.util.Vector();
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}
		if (conn == null) throw new ConnectionException("can not Connect to DB");
		String SQL_STRING = " select t.TEMPLATE_SN, t.NAME, t.TITLE, t.DESCIRPTION, t.CONTENT, t.CREATEDATE from STAT_TEMPLATE t ";
		try {
			stmt = conn.prepareStatement(SQL_STRING);
			rs = stmt.executeQuery();
			while (rs.next()) {
				Template t = new Template();
				// A row with a null TEMPLATE_SN makes this throw, and the whole listing fails with
				// StoragerException.
				t.setSn(rs.getBigDecimal(1).toBigInteger());
				t.setName(rs.getString(2));
				t.setTitle(rs.getString(3));
				t.setDesc(rs.getString(4));
				t.setContent(rs.getString(5));
				t.setCreateDate(rs.getDate(6));
				vector.add(t);
			}
		} catch (Exception ex) {
			LoggerUtil.errorlog("getTemplate. ", ex);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(ex.getMessage());
		} finally {
			try {
				if (rs != null) rs.close();
			} catch (SQLException e) {}
			try {
				if (stmt != null) stmt.close();
			} catch (SQLException e) {}
			try {
				if (conn != null) conn.close();
			} catch (SQLException e) {}
		}
		Template[] ts = new Template[vector.size()];
		vector.toArray(ts);
		return ts;
	}
	public Template getTemplate(BigInteger sn) throws StoragerException, ConnectionException{
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Template t = null;
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}
		if (conn == null) throw new ConnectionException("can not Connect to DB");
		String SQL_STRING = " select t.TEMPLATE_SN, t.NAME, t.TITLE, t.DESCIRPTION, t.CONTENT, t.CREATEDATE from STAT_TEMPLATE t where t.TEMPLATE_SN=? ";
		try {
			stmt = conn.prepareStatement(SQL_STRING);
			stmt.setBigDecimal(1, new BigDecimal(sn));
			rs = stmt.executeQuery();
			// At most one row is read. If no template has this serial number, the method returns
			// null.
			if (rs.next()) {
				t = new Template();
				t.setSn(rs.getBigDecimal(1).toBigInteger());
				t.setName(rs.getString(2));
				t.setTitle(rs.getString(3));
				t.setDesc(rs.getString(4));
				t.setContent(rs.getString(5));
				t.setCreateDate(rs.getDate(6));
			}
		} catch (Exception ex) {
			LoggerUtil.errorlog("getTemplate. ", ex);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(ex.getMessage());
		} finally {
			try {
				if (rs != null) rs.close();
			} catch (SQLException e) {}
			try {
				if (stmt != null) stmt.close();
			} catch (SQLException e) {}
			try {
				if (conn != null) conn.close();
			} catch (SQLException e) {}
		}
		return t;
	}

	public boolean executeSqL(String sql) throws StoragerException, DataException, ConnectionException{
		Connection conn = null;
		PreparedStatement stmt = null;
		String SQL_STRING = sql;
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}
		if (conn == null) throw new ConnectionException("can not Connect to DB");
		try {
			stmt = conn.prepareStatement(SQL_STRING);
			// The method returns true on every path that completes. Failures are reported only by
			// exception.
			stmt.execute();
		} catch (Exception e) {
			LoggerUtil.errorlog("executeSqL. "+sql+" ", e);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(e.getMessage());
		} finally {
			try {
				if (stmt != null) stmt.close();
			} catch (SQLException e) {}
			try {
				if (conn != null) conn.close();
			} catch (SQLException e) {}
		}
		return true;
	}

	public String getStoragerName() {
		return storagerName;
	}

	public void setStoragerName(String storagerName) {
		this.storagerName = storagerName;
	}
	
	public Hashtable statDataCardCount() throws StoragerException, ConnectionException {
		// The array index is the CARDSTATUS value. 0 is 未启用 and 3 is 冻结. Every label starts at 0,
		// so statuses with no cards still appear.
		String[] desc = {"未启用", "正常", "作废", "冻结"};
		String SQL_STRING = "select CARDSTATUS,  count(*) from CARD_INFO group by CARDSTATUS";
		Hashtable ht = new Hashtable();
		for (int i = 0; i < desc.length; i ++) {
			ht.put(desc[i], new Integer(0));
		}
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		java.util.Vector vector = new java.util.Vector();
		boolean isexist = false;
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}
		if (conn == null) throw new ConnectionException("can not Connect to DB");
		try {
			stmt = conn.prepareStatement(SQL_STRING);
			rs = stmt.executeQuery();
			while (rs.next()){
				int status = rs.getInt(1);
				int count = rs.getInt(2);
				// A status outside 0..3 throws ArrayIndexOutOfBoundsException and becomes
				// StoragerException.
				ht.put(desc[status], new Integer(count));
			}
			// Returning from inside the try still runs the finally block, which closes the result
			// set, statement and connection.
			return ht;
		} catch (Exception ex) {
			LoggerUtil.errorlog("statDataCardCount. ", ex);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(ex.getMessage());
		} finally {
			try {
				if (rs != null) rs.close();
			} catch (SQLException e) {}
			try {
				if (stmt != null) stmt.close();
			} catch (SQLException e) {}
			try {
				if (conn != null) conn.close();
			} catch (SQLException e) {}
		}
	}
	
	public Hashtable statDataCardCount(long begin, long finish) throws StoragerException, ConnectionException {
		Hashtable ht = new Hashtable();
		Hashtable ht_type_name = new Hashtable();
		// The card type list is read first, on its own connection, before this method takes one.
		CardTypeInfo[] ctis = this.getCardTypeInfo();
		for (int i = 0; i < ctis.length; i ++) {
			int cardtype = ctis[i].getCardType();
			String cardtypename = ctis[i].getCardTypeName();
			// The card type number is the key for finding a name. The result table is keyed by
			// that name, so two types with the same name share one count array.
			ht_type_name.put(cardtype, cardtypename);
			// Each array is indexed by CARDSTATUS, 0..3, and starts at zero. Example: type "A"
			// with 5 cards in status 1 gives {0,5,0,0}.
			ht.put(cardtypename, new int[4]);
		}
		// Both time bounds are inclusive and compared as long values against GENERATETIME.
		String SQL_STRING = "select t1.CARDTYPE, t1.CARDSTATUS, count(*) from CARD_INFO t1 where GENERATETIME >= ? and GENERATETIME <= ? group by t1.CARDTYPE, t1.CARDSTATUS";
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		java.util.Vector vector = new java.util.Vector();
		boolean isexist = false;
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}
		if (conn == null) throw new ConnectionException("can not Connect to DB");
		try {
			stmt = conn.prepareStatement(SQL_STRING);
			stmt.setLong(1, begin);
			stmt.setLong(2, finish);
			rs = stmt.executeQuery();
			while (rs.next()){
				int cardtype = rs.getInt(1);
				int status = rs.getInt(2);
				int count = rs.getInt(3);
				String cardtypename = (String)ht_type_name.get(cardtype);
				int[] statusCount = (int[])ht.get(cardtypename);
				// Rows for a card type missing from the type list are skipped. A status above 3
				// throws and fails the whole call.
				if (statusCount != null) statusCount[status] = count;
			}
			return ht;
		} catch (Exception ex) {
			LoggerUtil.errorlog("statDataCardCount. ", ex);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(ex.getMessage());
		} finally {
			try {
				if (rs != null) rs.close();
			} catch (SQLException e) {}
			try {
				if (stmt != null) stmt.close();
			} catch (SQLException e) {}
			try {
				if (conn != null) conn.close();
			} catch (SQLException e) {}
		}
	}
	
	/**
	 * 统计交易信息
	 * @param begin 开始时间
	 * @param finish 结束时间
	 * @return
	 * @throws StoragerException
	 * @throws ConnectionException
	 */
	public Hashtable statDataCardTransCount(long begin, long finish) throws StoragerException, ConnectionException {
		// Only these eight operation types are reported. Each starts at 0, so an operation with no
		// log rows still shows a zero.
		Hashtable<String,Integer> ht = new Hashtable<String,Integer>();
		ht.put("GETCARDINFO", new Integer(0));
		ht.put("VERIFYPASSWORD", new Integer(0));
		ht.put("SYNCHRONIZECARD", new Integer(0));
		ht.put("BIND", new Integer(0));
		ht.put("LOGOUT", new Integer(0));
		ht.put("LOCKCARD", new Integer(0));
		ht.put("UNLOCKCARD", new Integer(0));
		ht.put("REVOKECARD", new Integer(0));
		// Both bounds are inclusive and compared as long values against OPTIME.
		String SQL_STRING = "select OPTYPE, count(*) from CARD_USELOG where OPTIME >= ? and OPTIME <= ? group by OPTYPE";
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		java.util.Vector vector = new java.util.Vector();
		boolean isexist = false;
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}
		if (conn == null) throw new ConnectionException("can not Connect to DB");
		try {
			stmt = conn.prepareStatement(SQL_STRING);
			stmt.setLong(1, begin);
			stmt.setLong(2, finish);
			rs = stmt.executeQuery();
			while (rs.next()){
				// This value is the OPTYPE column. Rows whose OPTYPE is not one of the keys above
				// are ignored.
				String cardtypename = rs.getString(1);
				Object obj = ht.get(cardtypename);
				if (obj != null) {
					int count = rs.getInt(2);
					ht.put(cardtypename, new Integer(count));
				}
			}
			return ht;
		} catch (Exception ex) {
			LoggerUtil.errorlog("statDataCardCount. ", ex);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(ex.getMessage());
		} finally {
			try {
				if (rs != null) rs.close();
			} catch (SQLException e) {}
			try {
				if (stmt != null) stmt.close();
			} catch (SQLException e) {}
			try {
				if (conn != null) conn.close();
			} catch (SQLException e) {}
		}
	}
	/**
	 * 取得所支持的算法
	 */
	public CardAlgorithm[] getCardAlgorithm() throws ConnectionException, StoragerException {
		// The class name column is spelled CLASSNME and must match the table.
		String SQL_STRING = " select ALGID,ALGNAME,ALGDESC, CARDTYPE,CLASSNME from CARD_ALGORITHM ";
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List list = new ArrayList();
		CardAlgorithm[] algs = new CardAlgorithm[0];
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}
		if (conn == null) throw new ConnectionException("can not Connect to DB");
		try {
			stmt = conn.prepareStatement(SQL_STRING);
			rs = stmt.executeQuery();
			while (rs.next()) {
				CardAlgorithm alg = new CardAlgorithm();
				alg.setAlgID(rs.getInt(1));
				alg.setAlgName(rs.getString(2));
				alg.setAlgDesc(rs.getString(3));
				alg.setCardType(rs.getInt(4));
				alg.setClassName(rs.getString(5));
				list.add(alg);
			}
		} catch (Exception ex) {
			LoggerUtil.errorlog("getCardAlgorithm. ", ex);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(ex.getMessage());
		} finally {
			try {
				if (rs != null) rs.close();
			} catch (SQLException e) {}
			try {
				if (stmt != null) stmt.close();
			} catch (SQLException e) {}
			try {
				if (conn != null) conn.close();
			} catch (SQLException e) {}
		}
		algs = new CardAlgorithm[list.size()];
		list.toArray(algs);
		return algs;
	}
	/**
	 * 取得所支持的算法
	 */
	public CardAlgorithm getCardAlgorithm(int cardType) throws ConnectionException, StoragerException {
		// The argument is matched against ALGID, not CARDTYPE.
		String SQL_STRING = " select ALGID,ALGNAME,ALGDESC, CARDTYPE,CLASSNME from CARD_ALGORITHM where ALGID=?";
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List list = new ArrayList();
		CardAlgorithm alg = null;
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}
		if (conn == null) throw new ConnectionException("can not Connect to DB");
		try {
			stmt = conn.prepareStatement(SQL_STRING);
			stmt.setInt(1, cardType);
			rs = stmt.executeQuery();
			// If several rows match, the last one read is returned. If none match, the result is
			// null.
			while (rs.next()) {
				alg = new CardAlgorithm();
				alg.setAlgID(rs.getInt(1));
				alg.setAlgName(rs.getString(2));
				alg.setAlgDesc(rs.getString(3));
				alg.setCardType(rs.getInt(4));
				alg.setClassName(rs.getString(5));
				list.add(alg);
			}
		} catch (Exception ex) {
			LoggerUtil.errorlog("getCardAlgorithm. ", ex);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(ex.getMessage());
		} finally {
			try {
				if (rs != null) rs.close();
			} catch (SQLException e) {}
			try {
				if (stmt != null) stmt.close();
			} catch (SQLException e) {}
			try {
				if (conn != null) conn.close();
			} catch (SQLException e) {}
		}
		return alg;
	}

}
