package cn.com.brivotia.IDCard.common.storager;

import cn.com.brivotia.IDCard.common.base.BlockInfo;
import cn.com.brivotia.IDCard.common.exceptions.ConnectionException;
import cn.com.brivotia.IDCard.common.exceptions.DataException;
import cn.com.brivotia.IDCard.common.exceptions.StoragerException;
import cn.com.brivotia.IDCard.common.storager.entity.CardAppAdmin;
import cn.com.brivotia.IDCard.common.storager.entity.CardManageLog;
import cn.com.brivotia.IDCard.common.storager.entity.CardUseLog;
import cn.com.brivotia.IDCard.common.util.FileUtil;
import cn.com.brivotia.IDCard.common.util.LoggerUtil;
import cn.com.brivotia.IDCard.common.util.NewDBConnectionPool;
import cn.com.brivotia.IDCard.common.util.page.PageBean;
import java.io.File;
import java.io.FileFilter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Storage access for the CARD_APPADMIN, CARD_USELOG and CARD_MANAGELOG tables and for the error
 * log files. Each database method takes its own connection from dbPool and closes it in its
 * finally block, so no connection is held between calls.
 */
public class DefaultStorager {
    /**
     * Nothing in this class assigns the pool, so it must be set before any database method is
     * called.
     */
    protected NewDBConnectionPool dbPool = null;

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

}
