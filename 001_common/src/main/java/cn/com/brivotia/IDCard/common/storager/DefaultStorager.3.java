package cn.com.brivotia.IDCard.common.storager;
import cn.com.brivotia.IDCard.common.exceptions.ConnectionException;
import cn.com.brivotia.IDCard.common.exceptions.DataException;
import cn.com.brivotia.IDCard.common.exceptions.StoragerException;
import cn.com.brivotia.IDCard.common.storager.entity.CardTypeInfo;
import cn.com.brivotia.IDCard.common.storager.entity.PolicyInfo;
import cn.com.brivotia.IDCard.common.util.LoggerUtil;
import cn.com.brivotia.IDCard.common.util.NewDBConnectionPool;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads and writes rows of CARD_TYPEINFO and CARD_POLICY through pooled JDBC connections. Every
 * public method takes one connection from dbPool and closes it before returning, on success and on
 * failure.
 */
public class DefaultStorager {

    /**
     * Must be assigned before any method is called. Every method dereferences it first, so leaving
     * it null raises NullPointerException instead of ConnectionException.
     */
    protected NewDBConnectionPool dbPool = null;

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

}
