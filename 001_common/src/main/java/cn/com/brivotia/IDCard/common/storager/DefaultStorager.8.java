package cn.com.brivotia.IDCard.common.storager;
import cn.com.brivotia.IDCard.common.exceptions.ConnectionException;
import cn.com.brivotia.IDCard.common.exceptions.DataException;
import cn.com.brivotia.IDCard.common.exceptions.StoragerException;
import cn.com.brivotia.IDCard.common.storager.entity.CardPrinterInfo;
import cn.com.brivotia.IDCard.common.storager.entity.CardServer;
import cn.com.brivotia.IDCard.common.storager.entity.CardServerKey;
import cn.com.brivotia.IDCard.common.util.LoggerUtil;
import cn.com.brivotia.IDCard.common.util.NewDBConnectionPool;
import cn.com.brivotia.IDCard.common.util.page.PageBean;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * JDBC storage for printer info, card servers and card server keys. Each method takes its own
 * connection from dbPool and closes it in a finally block. SQL failures are logged and rethrown as
 * StoragerException carrying only the message.
 */
public class DefaultStorager {

    /**
     * Must be set before any method is called. Every method calls getConnection on it directly.
     */
    protected NewDBConnectionPool dbPool = null;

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

}
