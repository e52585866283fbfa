package cn.com.brivotia.IDCard.common.storager;

import cn.com.brivotia.IDCard.common.exceptions.ConnectionException;
import cn.com.brivotia.IDCard.common.exceptions.DataException;
import cn.com.brivotia.IDCard.common.exceptions.StoragerException;
import cn.com.brivotia.IDCard.common.storager.entity.CardNAS;
import cn.com.brivotia.IDCard.common.storager.entity.CardUserBind;
import cn.com.brivotia.IDCard.common.storager.entity.CardUserGroup;
import cn.com.brivotia.IDCard.common.util.LoggerUtil;
import cn.com.brivotia.IDCard.common.util.NewDBConnectionPool;
import cn.com.brivotia.IDCard.common.util.page.PageBean;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Data access for card user groups, NAS entries and user-card bindings. Each call takes its own
 * connection from dbPool and gives it back in finally. A failure to get a connection is thrown as
 * ConnectionException. Any failure after that is logged and rethrown as StoragerException,
 * carrying only the message.
 */
public class DefaultStorager {

    /**
     * Must be set before any method is called. It starts null, so getConnection would throw
     * NullPointerException, which is not caught here.
     */
    protected NewDBConnectionPool dbPool = null;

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

}
