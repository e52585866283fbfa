/*
 * Overrides DefaultStorager to read menus and card details from the database through the inherited
 * dbPool. Each public method takes its own pooled connection and runs a chain of queries in which
 * later SQL is built from values read earlier. It closes the statement and connection in finally.
 * A failure to obtain a connection, or a null connection, surfaces as ConnectionException. Any
 * later failure is logged, the connection goes to closeBadConnection, and the error is rethrown as
 * StoragerException. getMenu filters by service and by media separately, then relies on the
 * private getCrossList to keep only menus that pass both filters.
 */
package cn.com.brivotia.IDCard.common.storager;

import cn.com.brivotia.IDCard.common.exceptions.ConnectionException;
import cn.com.brivotia.IDCard.common.exceptions.DataException;
import cn.com.brivotia.IDCard.common.exceptions.StoragerException;
import cn.com.brivotia.IDCard.common.menu.Menu;
import cn.com.brivotia.IDCard.common.storager.entity.CardDetailInfo;
import cn.com.brivotia.IDCard.common.storager.entity.CardPlanRevoke;
import cn.com.brivotia.IDCard.common.storager.entity.CardUserBind;
import cn.com.brivotia.IDCard.common.util.LoggerUtil;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DB2Storager extends DefaultStorager {

    /**
     * Builds a two-level menu list in which each top-level row is followed directly by its own
     * children, ordered by id. It then filters that list by service and by media and returns the
     * intersection in the same order. An empty service or media array yields an empty result. A
     * null array, or a null SERVICE or MEDIA column met during a check, throws inside the try and
     * comes back as StoragerException.
     */
    @Override
    public List getMenu(String[] service, String[] media) throws StoragerException,
            DataException, ConnectionException {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String SQL_STRING = "";
        List listPid = new ArrayList();
        List listMenu = new ArrayList();
        List tmp1 = new ArrayList();
        List tmp2 = new ArrayList();

        try {
            conn = dbPool.getConnection();
        } catch (SQLException ex) {
            throw new ConnectionException(ex.getMessage());
        }

        if (conn == null) {
            throw new ConnectionException("can not Connect to DB");
        }

        try {

            // Roots are the rows with pid 0, and only their direct children are fetched below, so
            // deeper levels never appear.
            SQL_STRING = "select m.id,m.pid,m.name,m.url,m.service,m.media from MENU_INFO m where m.pid=0 order by m.id";
            stmt = conn.prepareStatement(SQL_STRING);
            rs = stmt.executeQuery();

            Menu r = null;

            while (rs.next()) {
                r = new Menu();
                r.setID(rs.getInt(1));
                r.setPID(rs.getInt(2));
                r.setName(rs.getString(3));
                r.setUrl(rs.getString(4));
                r.setService(rs.getString(5));
                r.setMedia(rs.getString(6));

                listPid.add(r);
            }

            // These are closed before the loop reassigns stmt and rs for each root's child query.
            rs.close();
            stmt.close();

            for (int i = 0; i < listPid.size(); i++) {
                Menu m = (Menu) listPid.get(i);
                listMenu.add(m);
                // The root's int id is appended into the SQL text, for example id 3 gives "where
                // m.pid=3 order by m.id".
                SQL_STRING = new StringBuilder(
                        "select m.id,m.pid,m.name,m.url,m.service,m.media from MENU_INFO m where m.pid=").append(m.getID()).append(" order by m.id").toString();
                stmt = conn.prepareStatement(SQL_STRING);
                rs = stmt.executeQuery();

                while (rs.next()) {
                    r = new Menu();
                    r.setID(rs.getInt(1));
                    r.setPID(rs.getInt(2));
                    r.setName(rs.getString(3));
                    r.setUrl(rs.getString(4));
                    r.setService(rs.getString(5));
                    r.setMedia(rs.getString(6));
                    listMenu.add(r);
                }

                rs.close();
                stmt.close();
            }

            for (int i = 0; i < listMenu.size(); i++) {
                Menu m = (Menu) listMenu.get(i);

                String menuServ = m.getService();
                String menuMedi = m.getMedia();

                for (int j = 0; j < service.length; j++) {
                    String serv = service[j];

                    // The match is "ALL" in any case, or a plain substring test. For example,
                    // service "A" matches a menu whose service is "AB,C", and an empty requested
                    // string matches every non-null value. The break adds each menu at most once
                    // per filter.
                    if (("ALL".equalsIgnoreCase(menuServ)) || (menuServ.indexOf(serv) != -1)) {
                        tmp1.add(m);
                        break;
                    }
                }

                for (int j = 0; j < media.length; j++) {
                    String medi = media[j];

                    if (("ALL".equalsIgnoreCase(menuMedi)) || (menuMedi.indexOf(medi) != -1)) {
                        tmp2.add(m);
                        break;
                    }
                }
            }

            // A menu is returned only if it passed both the service filter and the media filter.
            return getCrossList(tmp1, tmp2);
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
     * Resolves the admin id to role ids, the role ids to menu ids, and the menu ids to menu rows.
     * Each step splices the previous result into an IN (...) list, so stored roleid and menu_id
     * values are treated as comma-separated id lists. The menus carry only id, pid, name and url,
     * and the query imposes no order.
     */
    @Override
    public List getMenuByUserID(int ID) throws StoragerException,
            DataException, ConnectionException {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String SQL_STRING = "";
        // The string "null" is a sentinel: "IN (null)" is valid SQL and matches no rows, so a
        // missing link in the chain gives an empty list instead of a syntax error.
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

        try {

            SQL_STRING = " select roleid from CARD_SYSADMIN where id = ? ";
            stmt = conn.prepareStatement(SQL_STRING);
            stmt.setInt(1, ID);
            rs = stmt.executeQuery();

            // If several rows match, the last one's roleid is used. If none match, roleID stays
            // "null".
            while (rs.next()) {
                roleID = rs.getString(1);
            }

            // A blank column becomes "null". A SQL NULL column makes roleID a Java null, and
            // StringBuilder.append(null) writes "null", which gives the same empty match.
            if ((roleID != null) && ("".equals(roleID.trim()))) {
                roleID = "null";
            }

            if (rs != null) {
                rs.close();
            }

            if (stmt != null) {
                stmt.close();
            }

            rs = null;
            stmt = null;

            SQL_STRING = new StringBuilder(
                    " select r.id,r.menu_id,r.name,r.cname from ROLE_INFO r where r.id in (").append(roleID).append(
                    ") ").toString();
            stmt = conn.prepareStatement(SQL_STRING);
            rs = stmt.executeQuery();

            // Concatenates menu_id across all matched roles. For example, roles holding "1,2" and
            // "5" give "1,2,5". The first row replaces the "null" sentinel with "" so that no
            // leading comma is written. Repeated ids are harmless inside IN.
            while (rs.next()) {
                if ("null".equals(menuID)) {
                    menuID = "";
                }

                if ("".equals(menuID)) {
                    menuID = new StringBuilder(String.valueOf(menuID)).append(rs.getString(2)).toString();
                } else {
                    menuID = new StringBuilder(String.valueOf(menuID)).append(",").append(rs.getString(2)).toString();
                }
            }

            // No role rows leaves menuID as "null". A role whose menu_id is blank also falls back
            // to "null" here.
            if ((menuID != null) && ("".equals(menuID.trim()))) {
                menuID = "null";
            }

            if (rs != null) {
                rs.close();
            }

            if (stmt != null) {
                stmt.close();
            }

            rs = null;
            stmt = null;

            // Only id, pid, name and url are read, so service and media stay unset on these Menu
            // objects.
            SQL_STRING = new StringBuilder(
                    " select * from ( select m.id,m.pid,m.name,m.url from MENU_INFO m  ) where id in (").append(menuID).append(
                    ") ").toString();
            stmt = conn.prepareStatement(SQL_STRING);
            rs = stmt.executeQuery();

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
     * Same as the second and third steps of getMenuByUserID, starting from one role id appended
     * into the SQL text. It returns an empty list when the role is missing or its menu_id is
     * blank.
     */
    @Override
    public List getMenuByRoleID(int roleID) throws StoragerException,
            DataException, ConnectionException {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String SQL_STRING = "";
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

        try {
            SQL_STRING = new StringBuilder(" select r.id,r.menu_id,r.name,r.cname from ROLE_INFO r where r.id = ").append(roleID).toString();
            stmt = conn.prepareStatement(SQL_STRING);
            rs = stmt.executeQuery();

            // Every matched row's menu_id is joined with commas, and "null" remains when there are
            // no rows.
            while (rs.next()) {
                if ("null".equals(menuID)) {
                    menuID = "";
                }

                if ("".equals(menuID)) {
                    menuID = new StringBuilder(String.valueOf(menuID)).append(rs.getString(2)).toString();
                } else {
                    menuID = new StringBuilder(String.valueOf(menuID)).append(",").append(rs.getString(2)).toString();
                }
            }

            if ((menuID != null) && ("".equals(menuID.trim()))) {
                menuID = "null";
            }

            if (rs != null) {
                rs.close();
            }

            if (stmt != null) {
                stmt.close();
            }

            rs = null;
            stmt = null;

            SQL_STRING = new StringBuilder(
                    " select * from ( select m.id,m.pid,m.name,m.url from MENU_INFO m ) where id in (").append(menuID).append(
                    ") ").toString();
            stmt = conn.prepareStatement(SQL_STRING);
            rs = stmt.executeQuery();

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
     * Keeps each element of tmp1 that tmp2 contains by equals, in tmp1's order. Duplicates in tmp1
     * are kept, and the cost is one contains scan of tmp2 per element.
     */
    private List getCrossList(List tmp1, List tmp2) {
        List temp = new ArrayList();

        for (int i = 0; i < tmp1.size(); i++) {
            Menu m = (Menu) tmp1.get(i);

            if (tmp2.contains(m)) {
                temp.add(m);
            }
        }

        return temp;
    }

    /**
     * Returns null when USER_CARDBIND has no row for this appid and userid. Otherwise it returns
     * the binding plus card fields from a CARD_INFO/CARD_USEINFO join on the card serial. If that
     * join finds nothing, only cardSN and the binding are set and the other fields keep their
     * defaults. Only the first matching binding row is used.
     */
    @Override
    public CardDetailInfo getCardDetailInfo(String userID, int groupid, boolean isRevokePlan) throws StoragerException, ConnectionException {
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
        java.sql.ResultSet rs = null;
        CardDetailInfo c1 = null;
        String SQL_STRING = "SELECT USERID,APPID,CARDSN,GENERATETIME,SHOULDER_SHA,SHOULDER_SHB,SHOULDER_SZA,SHOULDER_SZB FROM USER_CARDBIND WHERE APPID=? AND USERID=?";

        try {
            stmt = conn.prepareStatement(SQL_STRING);
            stmt.setInt(1, groupid);
            stmt.setString(2, userID);

            rs = stmt.executeQuery();

            if (rs.next()) {
                c1 = new CardDetailInfo();
                // CARDSN is read as BigDecimal and truncated to BigInteger. A NULL serial throws,
                // and the error is reported as StoragerException.
                BigInteger cardSN = rs.getBigDecimal(3).toBigInteger();
                c1.setCardSN(cardSN);
                CardUserBind cub = new CardUserBind();
                cub.setGenerateTime(rs.getLong(4));
                cub.setCardSN(cardSN);
                cub.setUserID(rs.getString(1));
                cub.setAppID(rs.getInt(2));
                cub.setSHOULDER_SHA(rs.getString(5));
                cub.setSHOULDER_SHB(rs.getString(6));
                cub.setSHOULDER_SZA(rs.getString(7));
                cub.setSHOULDER_SZB(rs.getString(8));
                c1.setCardUserBind(cub);

                // The first statement is closed here because stmt and rs are reassigned for the
                // join query. The finally block closes only the last ones.
                if (rs != null) {
                    rs.close();
                }

                if (stmt != null) {
                    stmt.close();
                }

                SQL_STRING = "SELECT PWDROWCOUNT ,PWDCOLCOUNT,ROWTITLE,COLTITLE,GENERATETIME,CARDSTATUS,REVOKEDTIME,CARDTYPE, CARDPWD,KEYID,CHALLENGESTR ,FIRSTUSETIME,LASTUSETIME,  FAILEDTIME,DAYFAILEDTIMES,TOTALFAILEDTIMES,NOTBEFORE,NOTAFTER,USEDCOUNT,USELIMIT,CHALLENGEVALIDITY,CARDREMARK,VERIFYCODE,UNUSEDCODENUM,PERVIOUSCHALLENGE, SEED,BASETIME,OTPPWD,COUNTER,PREVOTPPWD,PREVCOUNTER,PWDVALIDITY,DAY_GETCHALLENGETIMES,TOTAL_GETCHALLENGETIMES,GETCHALLENGETIME,LOCKVALIDITY  FROM CARD_INFO C1 INNER JOIN CARD_USEINFO C2 ON C1.CARDSN=C2.CARDSN  WHERE C1.CARDSN=?";

                stmt = conn.prepareStatement(SQL_STRING);
                // The serial is converted back to BigDecimal for binding, matching how it was
                // read.
                stmt.setBigDecimal(1, new BigDecimal(cardSN));

                rs = stmt.executeQuery();

                // Setter order follows the SELECT list positions 1 to 36, so adding or removing a
                // column means renumbering every later index.
                if (rs.next()) {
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
                    c1.setLockValidity(rs.getLong(36));
                }

                // The flag is cleared first, so it stays false unless a plan matches.
                // getCardPlanRevoke reuses this same connection. The first plan whose status is
                // not 4 and whose containCard accepts this card sets the flag, type and time, and
                // the break makes later plans irrelevant. A null array skips the loop.
                if (isRevokePlan) {
                    c1.setPlanRevoked(false);

                    CardPlanRevoke[] cprs = getCardPlanRevoke(conn);

                    for (int i = 0; (cprs != null) && (i < cprs.length); i++) {
                        if ((cprs[i].getPlanStatus() == 4) || (!cprs[i].containCard(c1))) {
                            continue;
                        }

                        c1.setPlanRevoked(true);
                        c1.setPlanRevokeType(cprs[i].getPlanType());
                        c1.setPlanRevokeTime(cprs[i].getPlanTime());

                        break;
                    }
                }

            }

        } catch (Throwable ex) {
            // Throwable is caught, so Errors as well as exceptions are logged and wrapped as
            // StoragerException.
            LoggerUtil.errorlog("getCardDetailInfo. ", ex);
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

        // This is null exactly when no binding row was found.
        return c1;
    }
}
