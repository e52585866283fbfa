package cn.com.brivotia.IDCard.common.storager;

import cn.com.brivotia.IDCard.common.exceptions.ConnectionException;
import cn.com.brivotia.IDCard.common.exceptions.DataException;
import cn.com.brivotia.IDCard.common.exceptions.StoragerException;
import cn.com.brivotia.IDCard.common.storager.entity.CardConfig;
import cn.com.brivotia.IDCard.common.storager.entity.CardInfo;
import cn.com.brivotia.IDCard.common.storager.entity.CardSysManage;
import cn.com.brivotia.IDCard.common.storager.entity.CardSysManagePriv;
import cn.com.brivotia.IDCard.common.storager.entity.CardTask;
import cn.com.brivotia.IDCard.common.storager.entity.CardUseInfo;
import cn.com.brivotia.IDCard.common.util.LoggerUtil;
import cn.com.brivotia.IDCard.common.util.NewDBConnectionPool;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Data access for the card tables. Each method borrows one connection from dbPool and closes its
 * statements and connection in finally. On any failure it logs, hands the connection to
 * closeBadConnection and rethrows as StoragerException, keeping only the original message.
 */
public class DefaultStorager {
    /**
     * Null until assigned. Every method calls it first, so it must be set before any method is
     * used.
     */
    protected NewDBConnectionPool dbPool = null;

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
        CardSysManage[] result = (CardSysManage[]) null;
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
        CardSysManagePriv[] result = (CardSysManagePriv[]) null;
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
}
