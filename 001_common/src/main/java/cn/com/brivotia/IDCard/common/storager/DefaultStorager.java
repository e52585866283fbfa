package cn.com.brivotia.IDCard.common.storager;
import cn.com.brivotia.IDCard.common.exceptions.ConnectionException;
import cn.com.brivotia.IDCard.common.exceptions.StoragerException;
import cn.com.brivotia.IDCard.common.storager.entity.CardDetailInfo;
import cn.com.brivotia.IDCard.common.storager.entity.CardPlanRevoke;
import cn.com.brivotia.IDCard.common.storager.entity.CardTypeInfo;
import cn.com.brivotia.IDCard.common.util.LoggerUtil;
import cn.com.brivotia.IDCard.common.util.NewDBConnectionPool;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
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

    protected NewDBConnectionPool dbPool = null;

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
        CardTypeInfo[] result = (CardTypeInfo[]) null;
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

}
